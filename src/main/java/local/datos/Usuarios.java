/*
 * Looks up one user by id in SEG_USUA on its own autocommit connection and returns the row as a
 * map under CAM_SEG_USR_* keys, plus CAM_SEG_ETG_ID for the user's managing entity. A missing user
 * raises DatosException.
 */
package local.datos;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import local.util.FactoriaConexiones;
import net.zenremex.clases.DatosException;

/**
 * Lecturas de los usuarios (SEG_USUA).
 */
public class Usuarios {

    /** Datos del usuario (CAM_SEG_USR_*); DatosException si no existe. */
    public Map getInfoUsuario(BigDecimal idUsuario) throws Exception {
        Connection conn = FactoriaConexiones.getConnection(true);
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT USR_ID, USR_NOM, USR_APE_1, USR_APE_2, ETG_ID FROM SEG_USUA WHERE USR_ID = ?");
            ps.setBigDecimal(1, idUsuario);
            ResultSet rs = ps.executeQuery();
            // No row means an exception rather than an empty map.
            if (!rs.next()) {
                throw new DatosException("Usuario no encontrado: " + idUsuario);
            }
            Map info = new HashMap();
            // Each column is read as a String, including the numeric id.
            info.put("CAM_SEG_USR_ID", rs.getString(1));
            info.put("CAM_SEG_USR_NOM", rs.getString(2));
            info.put("CAM_SEG_USR_APE_1", rs.getString(3));
            info.put("CAM_SEG_USR_APE_2", rs.getString(4));
            info.put("CAM_SEG_ETG_ID", rs.getString(5));
            ps.close();
            return info;
        } finally {
            // This also runs on the exception path, so the connection is closed whether or not the
            // user exists.
            conn.close();
        }
    }
}
