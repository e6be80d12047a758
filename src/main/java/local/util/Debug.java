/*
 * Thin static layer over log4j that writes messages at debug level and errors at error level. It
 * uses the logger of the emitter's class when an origin object is given, and the Debug class
 * logger otherwise.
 */
package local.util;

import org.apache.log4j.Logger;

/**
 * Trazas de la aplicacion sobre log4j: cada mensaje va al logger de la clase que lo emite.
 */
public final class Debug {

    private static final Logger LOG = Logger.getLogger(Debug.class);

    private Debug() {
    }

    private static Logger logger(Object origen) {
        // A null origin falls back to the shared logger instead of failing.
        return origen == null ? LOG : Logger.getLogger(origen.getClass());
    }

    public static boolean isMensajeEnabled() {
        return LOG.isDebugEnabled();
    }

    public static void mensaje(String texto) {
        LOG.debug(texto);
    }

    public static void mensaje(Object origen, String texto) {
        logger(origen).debug(texto);
    }

    public static void mensaje(Object origen, String texto, Object valor) {
        logger(origen).debug(texto + valor);
    }

    public static void error(Throwable t) {
        LOG.error(t.getMessage(), t);
    }

    public static void error(Object origen, Throwable t) {
        logger(origen).error(t.getMessage(), t);
    }
}
