package net.zenremex.empresario;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home de la fachada de empresarios.
 */
public interface EJBFachadaEmpresarioHome extends EJBHome {

    EJBFachadaEmpresario create() throws CreateException, RemoteException;
}
