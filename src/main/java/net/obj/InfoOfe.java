package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Datos de una oferta (CAM_OFE_*) y los errores que devuelve el servicio que la obtiene.
 */
public class InfoOfe extends HashMap {

    private List errores = new ArrayList();

    public List getErrores() {
        return errores;
    }

    public void addError(String codigo) {
        errores.add(codigo);
    }
}
