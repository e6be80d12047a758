package local.seguridad;

import java.util.List;
import java.util.Map;

/**
 * Datos de la sesion del usuario que viajan con cada llamada a los servicios.
 */
public interface InterfaceSesionUsuario {

    String getIdUsuario();

    String getIdEntidadGestora();

    String getCodigoEntidadGestora();

    String getIdEntidadGestoraGenerica();

    String getCodigoMunicipioEntidad();

    Map getDatosEntidadGestoraUsuario();

    List getEntidadesAccesibles();

    int getCodigoIdioma();

    String getModulo();

    String getProceso();

    /** Valor de sesion (parametro de configuracion) por su clave. */
    String getValor(String clave);

    /** Elementos de una tabla de valores (codigo -> descripcion) cuyo codigo empieza por prefijo. */
    Map getElementos(String tabla, String prefijo);

    /** Descripcion de un codigo de una tabla de valores, o porDefecto si no existe. */
    String getElemento(String tabla, String codigo, String porDefecto);
}
