package net.zenremex.clases;

/**
 * Error de acceso a datos, con su codigo de mensaje.
 */
public class DatosException extends Exception {

    private String mensaje;

    public DatosException(String mensaje) {
        super(mensaje);
        this.mensaje = mensaje;
    }

    public DatosException(String mensaje, Throwable causa) {
        super(mensaje, causa);
        this.mensaje = mensaje;
    }

    public String getMensaje() {
        return mensaje;
    }
}
