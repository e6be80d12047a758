package net.zenremex.empleador;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoEpl;
import net.zenremex.clases.DatosException;

/**
 * Interfaz remota de la fachada de empleadores (SICAS/EJB/BSE/EJBFachadaEmpleador).
 */
public interface EJBFachadaEmpleador extends EJBObject {

    /**
     * Datos propios (CAM_EPL_*, entre ellos CAM_EPL_IDI_COM) del empleador por su codigo de cuenta
     * de cotizacion: regimen, provincia y numero.
     */
    InfoEpl consultaDatosPropios(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot)
            throws DatosException, RemoteException;
}
