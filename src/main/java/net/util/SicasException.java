package net.util;

/**
 * Excepcion de negocio de la aplicacion.
 */
public class SicasException extends Exception {

    public SicasException(String mensaje) {
        super(mensaje);
    }

    public SicasException(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
