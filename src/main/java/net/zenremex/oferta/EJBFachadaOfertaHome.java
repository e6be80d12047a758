package net.zenremex.oferta;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home de la fachada de ofertas.
 */
public interface EJBFachadaOfertaHome extends EJBHome {

    EJBFachadaOferta create() throws CreateException, RemoteException;
}
