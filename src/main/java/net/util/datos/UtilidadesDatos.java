package net.util.datos;

import java.sql.Connection;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;

/**
 * Utilidades de acceso a datos de un modulo.
 */
public class UtilidadesDatos {

    private final String modulo;

    public UtilidadesDatos(String modulo) {
        this.modulo = modulo;
    }

    /** Devuelve la conexion al pool; una conexion nula no hace nada. */
    public void closeConnection(Connection conn, InterfaceSesionUsuario isu) throws DatosException {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch (Exception e) {
            throw new DatosException(modulo + ": error al cerrar la conexion", e);
        }
    }
}
