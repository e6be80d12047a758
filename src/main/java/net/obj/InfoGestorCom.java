package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Resultado de rellenar un informe para el gestor de comunicaciones: los datos producidos (ruta
 * del fichero exportado o el informe relleno) y los codigos de error.
 */
public class InfoGestorCom implements Serializable {

    private List datos = new ArrayList();
    private List errores = new ArrayList();

    public List getDatos() {
        return datos;
    }

    public void addDatos(Object dato) {
        datos.add(dato);
    }

    public List getErrores() {
        return errores;
    }

    public void addError(String codigo) {
        errores.add(codigo);
    }
}
