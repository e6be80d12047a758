package net.zenremex.empresario;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoEpr;
import net.util.datos.BeanDatos;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

/**
 * Fachada de empresarios (SICAS/EJB/BSE/EJBFachadaEmpresario) sobre EPR_EMPRESARIOS.
 */
public class EJBFachadaEmpresarioEJB extends BeanDatos {

    /** Columnas EPR_XXX del empresario como CAM_EPR_XXX; vacio si no existe. */
    public InfoEpr consultaDatosPropios(InterfaceSesionUsuario isu, String nif) throws DatosException {
        InfoEpr epr = new InfoEpr();
        List filas = UtilidadesDatos.filas("SELECT * FROM EPR_EMPRESARIOS WHERE EPR_IDE = ?", new Object[] {nif}, "CAM_");
        if (!filas.isEmpty())
            epr.putAll((Map) filas.get(0));
        return epr;
    }
}
