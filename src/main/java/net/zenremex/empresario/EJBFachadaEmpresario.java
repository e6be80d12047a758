package net.zenremex.empresario;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

/**
 * Interfaz remota de la fachada de empresarios (SICAS/EJB/BSE/EJBFachadaEmpresario).
 */
public interface EJBFachadaEmpresario extends EJBObject {

    /** Datos propios (CAM_EPR_*, entre ellos CAM_EPR_IDI_COM) del empresario con ese NIF. */
    InfoEpr consultaDatosPropios(InterfaceSesionUsuario isu, String nif) throws DatosException, RemoteException;
}
