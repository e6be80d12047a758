/*
 * Test-data helper. ejecuta and columna each open their own connection from FactoriaConexiones,
 * bind the varargs as positional parameters and close everything through try-with-resources. Test
 * classes use them to seed rows and to read back what the agenda stored, without sharing any
 * state.
 */
package net.zenremex.agenda;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import local.util.FactoriaConexiones;

/**
 * Datos de prueba que mantienen otros modulos (entidades, usuarios) y lecturas directas de las
 * tablas para comprobar lo que la agenda ha guardado.
 */
final class Datos {

    private Datos() {
    }

    /**
     * Parameters bind in order starting at index 1, so the number of ? in sql must match
     * parametros.length.
     */
    static void ejecuta(String sql, Object... parametros) throws Exception {
        try (Connection conn = FactoriaConexiones.getConnection(true); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ps.executeUpdate();
        }
    }

    /** La primera columna de cada fila, como texto. */
    static List<String> columna(String sql, Object... parametros) throws Exception {
        try (Connection conn = FactoriaConexiones.getConnection(true); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<String> valores = new ArrayList<>();
            while (rs.next()) {
                // Values are read with getString, so numeric columns come back as text; that is
                // why callers compare against strings such as "301".
                valores.add(rs.getString(1));
            }
            return valores;
        }
    }

    static void entidad(int id, String nombre, String tipo, String subtipoFuncional, String subtipoInformativo) throws Exception {
        // MERGE ... KEY (ETG_ID) inserts or updates, so rerunning setup reuses the row. For
        // example, entidad(301, "Oficina uno", ...) writes code C301 and company name "Oficina uno
        // S.A.".
        ejecuta("MERGE INTO SEG_ENTI_GEST (ETG_ID, ETG_COD, ETG_NOM_COM, ETG_RAZ_SOC, EGG_COD, ETG_SUB_TIP_FUN, ETG_SUB_TIP_INF) "
                + "KEY (ETG_ID) VALUES (?,?,?,?,?,?,?)", id, "C" + id, nombre, nombre + " S.A.", tipo, subtipoFuncional, subtipoInformativo);
    }
}
