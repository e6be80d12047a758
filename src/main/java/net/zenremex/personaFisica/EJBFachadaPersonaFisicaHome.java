package net.zenremex.personaFisica;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home de la fachada de personas fisicas.
 */
public interface EJBFachadaPersonaFisicaHome extends EJBHome {

    EJBFachadaPersonaFisica create() throws CreateException, RemoteException;
}
