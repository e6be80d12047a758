/*
 * Holds the connected user's session state. The constructor fixes the user and managing entity
 * ids, and setters fill the rest later: code, generic entity, municipality, language, process,
 * accessible entities, session values and value tables. Lookups of values and tables read the two
 * internal maps and fall back to null, an empty map or a caller default when nothing was
 * registered.
 */
package local.seguridad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sesion del usuario conectado. Viaja por valor a los EJB, por eso es serializable. La rellena
 * quien abre la sesion: usuario, entidad gestora, idioma, entidades accesibles, valores de sesion y
 * tablas de valores (tabla -> codigo -> descripcion).
 */
public class SesionUsuario implements InterfaceSesionUsuario, Serializable {

    private String idUsuario;
    private String idEntidadGestora;
    private String codigoEntidadGestora;
    private String idEntidadGestoraGenerica;
    private String codigoMunicipioEntidad;
    /**
     * Starts empty so the getter returns a map before any setter runs, and the setter stores the
     * given reference as it is.
     */
    private Map datosEntidadGestoraUsuario = new HashMap();
    private List entidadesAccesibles = new ArrayList();
    private int codigoIdioma;
    /**
     * Defaults to "AGE" and has no setter, so every session reports that module.
     */
    private String modulo = "AGE";
    private String proceso;
    private Map valores = new HashMap();
    /**
     * Maps a table name to a Map of code to description. setTablaValores fills it, and
     * getElementos and getElemento read it.
     */
    private Map tablasValor = new HashMap();

    public SesionUsuario(String idUsuario, String idEntidadGestora) {
        this.idUsuario = idUsuario;
        this.idEntidadGestora = idEntidadGestora;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public String getIdEntidadGestora() {
        return idEntidadGestora;
    }

    public String getCodigoEntidadGestora() {
        return codigoEntidadGestora;
    }

    public void setCodigoEntidadGestora(String codigo) {
        this.codigoEntidadGestora = codigo;
    }

    public String getIdEntidadGestoraGenerica() {
        return idEntidadGestoraGenerica;
    }

    public void setIdEntidadGestoraGenerica(String id) {
        this.idEntidadGestoraGenerica = id;
    }

    public String getCodigoMunicipioEntidad() {
        return codigoMunicipioEntidad;
    }

    public void setCodigoMunicipioEntidad(String codigo) {
        this.codigoMunicipioEntidad = codigo;
    }

    public Map getDatosEntidadGestoraUsuario() {
        return datosEntidadGestoraUsuario;
    }

    public void setDatosEntidadGestoraUsuario(Map datos) {
        this.datosEntidadGestoraUsuario = datos;
    }

    public List getEntidadesAccesibles() {
        return entidadesAccesibles;
    }

    public void setEntidadesAccesibles(List entidades) {
        this.entidadesAccesibles = entidades;
    }

    public int getCodigoIdioma() {
        return codigoIdioma;
    }

    public void setCodigoIdioma(int codigo) {
        this.codigoIdioma = codigo;
    }

    public String getModulo() {
        return modulo;
    }

    public String getProceso() {
        return proceso;
    }

    public void setProceso(String proceso) {
        this.proceso = proceso;
    }

    public String getValor(String clave) {
        return (String) valores.get(clave);
    }

    public void setValor(String clave, String valor) {
        valores.put(clave, valor);
    }

    /** Registra una tabla de valores: codigo -> descripcion. */
    public void setTablaValores(String tabla, Map elementos) {
        // Keeps the caller's map itself and replaces any earlier table of the same name.
        tablasValor.put(tabla, elementos);
    }

    /**
     * Elementos de la tabla cuyo codigo empieza por el prefijo dado; todos si el prefijo es nulo o
     * vacio.
     */
    public Map getElementos(String tabla, String prefijo) {
        // Builds a fresh map on each call, so changing the result leaves the stored table
        // untouched.
        Map resultado = new HashMap();
        Map elementos = (Map) tablasValor.get(tabla);
        if (elementos != null) {
            for (Iterator it = elementos.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Codes are cast to String, so a non-String key throws ClassCastException. With
                // prefix "01", codes "010" and "011" are kept and "10" is not.
                if (prefijo == null || ((String) e.getKey()).startsWith(prefijo)) {
                    resultado.put(e.getKey(), e.getValue());
                }
            }
        }
        return resultado;
    }

    public String getElemento(String tabla, String codigo, String porDefecto) {
        Map elementos = (Map) tablasValor.get(tabla);
        // An unknown table, an unknown code and a code mapped to null all yield porDefecto.
        Object desc = elementos == null ? null : elementos.get(codigo);
        return desc == null ? porDefecto : (String) desc;
    }
}
