package net.zenremex.candidato;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home de la fachada de candidatos.
 */
public interface FachadaCandidatoHome extends EJBHome {

    FachadaCandidato create() throws CreateException, RemoteException;
}
