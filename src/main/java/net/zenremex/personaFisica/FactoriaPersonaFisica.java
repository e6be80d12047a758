/*
 * Looks up the person-facade home through JNDI once, caches it, and creates a new facade from it
 * on each call, turning any failure into a SicasException.
 */
package net.zenremex.personaFisica;

import javax.naming.Context;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Factoria de acceso a la fachada de personas fisicas
 *
 */

public final class FactoriaPersonaFisica
{
 /**
  * Stays null until the first successful lookup, and after that is shared by every call.
  */
 static EJBFachadaPersonaFisicaHome home = null;

  protected FactoriaPersonaFisica() {
  }

  public static EJBFachadaPersonaFisica getFachadaPfs() throws SicasException
  {
    try
    {
      Context ctx = FactoriaConexiones.getInitialContext();

      if ( home == null ) {

        Object o = ctx.lookup("SICAS/EJB/BSE/EJBFachadaPersonaFisica");
        home = (EJBFachadaPersonaFisicaHome) o;
      }

      return home.create();
    }
    catch(Exception e)
    {
      Debug.error(e);
      // The cause is only logged and not chained, so callers get just this message.
      throw new SicasException("Error en FactoriaPersonaFisica.getFachadaPfs()");
    }
  }
}
