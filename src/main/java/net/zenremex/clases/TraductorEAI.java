package net.zenremex.clases;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Traduce los errores que devuelven los servicios de datos de otros modulos (codigos, mensajes de
 * la base de datos como "ORA-20001: EROFE0063 ...", excepciones o Map con CODIGO/MENSAJE) a los
 * codigos de error de la aplicacion (ERxxxnnnn) que se muestran al usuario.
 */
public final class TraductorEAI {

    private static final Logger logger = Logger.getLogger(TraductorEAI.class.getName());

    /** Codigo de error de la aplicacion: ER, tres letras de modulo y cuatro cifras. */
    private static final Pattern CODIGO_APLICACION = Pattern.compile("ER[A-Z]{3}[0-9]{4}");

    private static final TraductorEAI instancia = new TraductorEAI();

    private TraductorEAI() {
    }

    public static TraductorEAI getInstancia() {
        return instancia;
    }

    /**
     * Traduce cada error de la capa de datos a un codigo de reglas. Por cada error se toma su texto
     * (String; Map con CODIGO, COD_ERROR o MENSAJE; DatosException.getMensaje(); mensaje de otra
     * excepcion) y se traduce, en este orden: por equivalencias (texto -> codigo), si se dan; por
     * el codigo de aplicacion que contenga el texto; por codigoDefecto, si se da; si no, queda el
     * texto tal cual. Se omiten los errores vacios y los repetidos, conservando el orden.
     *
     * @param errores lista de errores tal como los devuelve el servicio
     * @param modulo modulo que los produjo (p. ej. "OFE"), para las trazas
     * @param proceso proceso en el que se produjeron, para las trazas
     * @param equivalencias traducciones propias del llamante, o null
     * @param codigoDefecto codigo para los errores sin traduccion, o null para dejarlos como vienen
     * @return lista de String, nunca null
     */
    public List traduceListaErroresDatosAReglas(List errores, String modulo, String proceso,
            Map equivalencias, String codigoDefecto) {
        List traducidos = new ArrayList();
        if (errores == null)
            return traducidos;
        for (Iterator it = errores.iterator(); it.hasNext();) {
            String texto = textoError(it.next());
            if (texto == null || texto.trim().length() == 0)
                continue;
            texto = texto.trim();
            String codigo = null;
            if (equivalencias != null && equivalencias.get(texto) != null)
                codigo = String.valueOf(equivalencias.get(texto));
            if (codigo == null) {
                Matcher m = CODIGO_APLICACION.matcher(texto);
                if (m.find())
                    codigo = m.group();
            }
            if (codigo == null)
                codigo = (codigoDefecto != null) ? codigoDefecto : texto;
            if (logger.isDebugEnabled())
                logger.debug(modulo + "/" + proceso + ": " + texto + " -> " + codigo);
            if (!traducidos.contains(codigo))
                traducidos.add(codigo);
        }
        return traducidos;
    }

    private static String textoError(Object error) {
        if (error == null)
            return null;
        if (error instanceof DatosException)
            return ((DatosException) error).getMensaje();
        if (error instanceof Throwable)
            return ((Throwable) error).getMessage();
        if (error instanceof Map) {
            Map m = (Map) error;
            Object t = m.get("CODIGO");
            if (t == null)
                t = m.get("COD_ERROR");
            if (t == null)
                t = m.get("MENSAJE");
            return (t == null) ? null : t.toString();
        }
        return error.toString();
    }
}
