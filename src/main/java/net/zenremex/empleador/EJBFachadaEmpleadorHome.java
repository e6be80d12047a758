package net.zenremex.empleador;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home de la fachada de empleadores.
 */
public interface EJBFachadaEmpleadorHome extends EJBHome {

    EJBFachadaEmpleador create() throws CreateException, RemoteException;
}
