package net.servidor.util;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.util.T3Util;

/**
 * Utilidades de servidor: relleno de parametros de textos, listas de valores para filtros SQL y
 * escritura de ficheros en las areas.
 */
public final class UtilsServidor {

    private UtilsServidor() {
    }

    /**
     * Sustituye en el contenido cada parametro ${CLAVE} por el valor de CLAVE en el mapa; los
     * parametros sin valor se dejan como estan.
     */
    public static byte[] filtraContenido(byte[] contenido, Map parametros) {
        String texto = new String(contenido);
        if (parametros != null) {
            for (Iterator it = parametros.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue() != null) {
                    texto = texto.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
                }
            }
        }
        return texto.getBytes();
    }

    /** Los valores separados por comas: 1,2,3 */
    public static String arrayList2csv(List valores) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valores.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(valores.get(i));
        }
        return sb.toString();
    }

    /** Los valores como literales de texto separados por comas: 'a','b' */
    public static String arrayList2csvString(List valores) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valores.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('\'').append(String.valueOf(valores.get(i)).replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /**
     * Valor de filtro " IN (...)" sobre la columna con los valores de la lista; una lista vacia no
     * deja pasar ninguna fila.
     */
    public static String arrayList2orIncsv(List valores, String columna) {
        return valores.isEmpty() ? " IN (NULL)" : " IN (" + arrayList2csv(valores) + ")";
    }

    public static void guardarFichero(String area, byte[] datos, String ruta) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(datos);
        T3Util.guardaFichero(area, ruta, bos, false);
    }
}
