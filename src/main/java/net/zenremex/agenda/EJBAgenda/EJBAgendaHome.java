/*
 * Home interface whose create() returns the EJBAgenda remote reference.
 */
package net.zenremex.agenda.EJBAgenda;

public interface EJBAgendaHome
    extends javax.ejb.EJBHome
{
    public EJBAgenda create()
        throws javax.ejb.CreateException, java.rmi.RemoteException;
}
