package net.zenremex.agenda.util;

import javax.ejb.EJBException;

public class EJBAgendaException extends EJBException {

	private String ms;
	
	public EJBAgendaException(){
		ms = "";
	}
	
	public EJBAgendaException(String msg) {
		super(msg);
		ms = msg;
	}
	/**
	 * Returns the stored text, so the no-argument form yields "" rather than null.
	 */
	@Override
	public String getMessage(){
		return ms;
	}
}
