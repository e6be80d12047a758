/*
 * An EJBException whose getMessage returns the stored constructor text, or an empty string for the
 * no-argument constructor.
 */
package net.zenremex.agenda.util;

import javax.ejb.EJBException;

public class EJBAgendaException extends EJBException {

	private String mensaje;
	
	public EJBAgendaException(){
		mensaje = "";
	}
	
	public EJBAgendaException(String msg) {
		super(msg);
		mensaje = msg;
	}
	@Override
	public String getMessage(){
		return mensaje;
	}
}
