package net.zenremex.personaFisica;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

/**
 * Interfaz remota de la fachada de personas fisicas (SICAS/EJB/BSE/EJBFachadaPersonaFisica).
 */
public interface EJBFachadaPersonaFisica extends EJBObject {

    /**
     * Datos del documento de demanda (DARDE) de cada persona de la lista (un Map con sus datos
     * identificativos); devuelve los mismos Map, en el mismo orden, completados con los CAM_PFS_*
     * (entre ellos CAM_PFS_IDI_COM).
     */
    List emitirDarde(InterfaceSesionUsuario isu, ArrayList datos) throws DatosException, RemoteException;
}
