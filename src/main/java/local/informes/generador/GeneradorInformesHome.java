/*
 * Home interface of the report generator bean, whose create() returns the remote GeneradorInformes
 * that generaInformes is called on.
 */
package local.informes.generador;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home del generador de informes.
 */
public interface GeneradorInformesHome extends EJBHome {

    GeneradorInformes create() throws CreateException, RemoteException;
}
