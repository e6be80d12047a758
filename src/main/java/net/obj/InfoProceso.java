package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entrada y salida de un proceso de servidor: una lista de datos por posicion y los mensajes de
 * error por codigo.
 */
public class InfoProceso implements Serializable {

    private String idProceso;
    private List datos = new ArrayList();
    private Map mapaMsgErrores = new HashMap();

    public InfoProceso(String idProceso) {
        this.idProceso = idProceso;
    }

    public List getDatos() {
        return datos;
    }

    public void addDatos(Object dato) {
        datos.add(dato);
    }

    public Map getMapaMsgErrores() {
        return mapaMsgErrores;
    }
}
