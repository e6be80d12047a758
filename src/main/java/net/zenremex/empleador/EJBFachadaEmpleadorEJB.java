package net.zenremex.empleador;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoEpl;
import net.util.datos.BeanDatos;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

/**
 * Fachada de empleadores (SICAS/EJB/BSE/EJBFachadaEmpleador) sobre EPL_EMPLEADORES.
 */
public class EJBFachadaEmpleadorEJB extends BeanDatos {

    /** Columnas EPL_XXX del empleador de esa cuenta de cotizacion como CAM_EPL_XXX; vacio si no existe. */
    public InfoEpl consultaDatosPropios(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot)
            throws DatosException {
        InfoEpl epl = new InfoEpl();
        List filas = UtilidadesDatos.filas("SELECT * FROM EPL_EMPLEADORES WHERE EPL_REG_COT = ? AND EPL_PRO_COT = ? AND EPL_NUM_SEC = ?",
                new Object[] {regCot, provCot, numCot}, "CAM_");
        if (!filas.isEmpty())
            epl.putAll((Map) filas.get(0));
        return epl;
    }
}
