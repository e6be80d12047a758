/*
 * Runs data access for a module: closes pooled connections, and turns a parameterized query into a
 * list of row maps keyed by a prefix plus the column label, holding text values.
 */
package net.util.datos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import net.zenremex.clases.DatosException;

/**
 * Utilidades de acceso a datos de un modulo.
 */
public class UtilidadesDatos {

    /**
     * Only used to prefix the error message when closing a connection fails.
     */
    private final String modulo;

    public UtilidadesDatos(String modulo) {
        this.modulo = modulo;
    }

    /** Devuelve la conexion al pool; una conexion nula no hace nada. */
    public void closeConnection(Connection conn, InterfaceSesionUsuario isu) throws DatosException {
        try {
            // The isClosed check lets an already closed connection pass without error; any failure
            // is wrapped in DatosException.
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch (Exception e) {
            throw new DatosException(modulo + ": error al cerrar la conexion", e);
        }
    }

    /**
     * Filas de la consulta: cada una un Map de prefijo + nombre de columna -> valor como texto
     * (null si es nulo).
     */
    public static ArrayList filas(String sql, Object[] parametros, String prefijo) throws DatosException {
        Connection conn = null;
        try {
            // Each call opens its own connection and closes it in the finally block, so no
            // connection outlives the query.
            conn = FactoriaConexiones.getConnection(true);
            PreparedStatement ps = conn.prepareStatement(sql);
            // Parameters are bound by position from 1, so the array order must match the order of
            // the ? marks.
            for (int i = 0; i < parametros.length; i++)
                ps.setObject(i + 1, parametros[i]);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            ArrayList filas = new ArrayList();
            while (rs.next()) {
                Map fila = new HashMap();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    Object valor = rs.getObject(c);
                    // The column label is used, so SQL aliases become keys; with prefijo "CAM_"
                    // and a column OFE_ID the key is "CAM_OFE_ID". Every non-null value, numbers
                    // and dates included, is stored as its toString text.
                    fila.put(prefijo + md.getColumnLabel(c), valor == null ? null : valor.toString());
                }
                filas.add(fila);
            }
            ps.close();
            return filas;
        } catch (Exception e) {
            // Any failure, from SQL or a value conversion, is rethrown as DatosException, with the
            // driver message appended to the text.
            throw new DatosException("Error de acceso a datos: " + e.getMessage(), e);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
    }
}
