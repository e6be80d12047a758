/*
 * Hands out a fresh Agenda session bean on each call, looking up its home through JNDI only the
 * first time and reusing it afterwards; FachadaAgenda removes each bean once its call returns.
 */
package net.zenremex.agenda;

import javax.naming.Context;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import net.zenremex.agenda.EJBAgenda.EJBAgendaHome;
import net.util.SicasException;

/**
 * Factoria de acceso a la Agenda de entidad
 *
 */

public final class FactoriaAgenda
{
 static EJBAgendaHome home = null;

  protected FactoriaAgenda() {
  }
  
  public static EJBAgenda getAgendaEntidad() throws SicasException
  {
    try
    {
      Context ctx = FactoriaConexiones.getInitialContext();
      
      if ( home == null ) {
        
        home = (EJBAgendaHome) ctx.lookup("SICAS/EJB/BSE/EJBAgenda");
      }
     
      return home.create();
    }
    catch(Exception e)
    {
      // Any failure is logged and rethrown as a SicasException with a fixed message.
      Debug.error(e);
      throw new SicasException("Error en FactoriaAgenda.getAgendaEntidad()");
    }
  }
}
