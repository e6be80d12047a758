package net.zenremex.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Tablas de valores (codigo -> descripcion por idioma) leidas de TABLAS_VALOR (TAB_NOM, TAB_COD,
 * TAB_IDI, TAB_DES) y guardadas en memoria por nombre de tabla hasta que se descargan.
 */
public final class TablasValorVO {

    private static final String SQL_TABLA =
            "SELECT TAB_COD, TAB_IDI, TAB_DES FROM TABLAS_VALOR WHERE TAB_NOM = ? ORDER BY TAB_COD, TAB_IDI";

    private static final TablasValorVO instancia = new TablasValorVO();

    /** nombre de tabla -> (codigo -> (idioma -> descripcion)), codigos en orden. */
    private final Map tablas = new HashMap();

    private TablasValorVO() {
    }

    public static TablasValorVO getInstancia() {
        return instancia;
    }

    /** Descarga la tabla de memoria, de modo que la siguiente consulta la vuelve a leer. */
    public synchronized void descargaDefcod(String tabla) {
        tablas.remove(tabla);
    }

    /**
     * Todos los codigos de la tabla con su descripcion en ese idioma; un codigo sin descripcion en
     * ese idioma aparece con valor null. Devuelve una copia nueva, ordenada por codigo.
     */
    public Map getElementos(String tabla, Integer idioma) throws SicasException {
        Map resultado = new LinkedHashMap();
        Iterator it = getTabla(tabla).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            resultado.put(e.getKey(), (idioma == null) ? null : ((Map) e.getValue()).get(idioma));
        }
        return resultado;
    }

    /**
     * Los codigos de la tabla que empiezan por prefijo (todos si es null), con la descripcion del
     * menor idioma que la tenga. Devuelve una copia nueva, ordenada por codigo.
     */
    public Map getElementos(String tabla, String prefijo) throws SicasException {
        Map resultado = new LinkedHashMap();
        Iterator it = getTabla(tabla).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String codigo = (String) e.getKey();
            if (prefijo == null || codigo.startsWith(prefijo)) {
                Map descripciones = (Map) e.getValue();
                resultado.put(codigo, descripciones.isEmpty() ? null : descripciones.values().iterator().next());
            }
        }
        return resultado;
    }

    private synchronized Map getTabla(String tabla) throws SicasException {
        Map t = (Map) tablas.get(tabla);
        if (t == null) {
            t = leeTabla(tabla);
            tablas.put(tabla, t);
        }
        return t;
    }

    private static Map leeTabla(String tabla) throws SicasException {
        Map t = new TreeMap();
        Connection conn = null;
        try {
            conn = FactoriaConexiones.getConnection(false);
            PreparedStatement ps = conn.prepareStatement(SQL_TABLA);
            ps.setString(1, tabla);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String codigo = rs.getString(1);
                int idioma = rs.getInt(2);
                boolean sinIdioma = rs.wasNull();
                Map descripciones = (Map) t.get(codigo);
                if (descripciones == null) {
                    descripciones = new TreeMap();
                    t.put(codigo, descripciones);
                }
                if (!sinIdioma)
                    descripciones.put(new Integer(idioma), rs.getString(3));
            }
            rs.close();
            ps.close();
            return t;
        } catch (Exception e) {
            Debug.error(e);
            throw new SicasException("Error al leer la tabla de valores " + tabla, e);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
    }
}
