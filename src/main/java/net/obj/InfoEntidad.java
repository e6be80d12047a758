package net.obj;

import java.util.HashMap;

/**
 * Datos de una entidad gestora (CAM_SEG_ETG_*).
 */
public class InfoEntidad extends HashMap {

    public InfoEntidad(String idEntidad) {
        put("CAM_SEG_ETG_ID", idEntidad);
    }
}
