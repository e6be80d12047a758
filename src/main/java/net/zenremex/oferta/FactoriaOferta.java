/*
 * Supplies the remote offer facade by creating a bean from a JNDI home that is looked up once and
 * then reused from the static field.
 */
package net.zenremex.oferta;

import javax.naming.Context;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Factoria de acceso a la fachada de ofertas
 *
 */

public final class FactoriaOferta
{
 static EJBFachadaOfertaHome home = null;

  protected FactoriaOferta() {
  }

  public static EJBFachadaOferta getFachadaOferta() throws SicasException
  {
    try
    {
      Context ctx = FactoriaConexiones.getInitialContext();

      if ( home == null ) {

        Object o = ctx.lookup("SICAS/EJB/BSE/EJBFachadaOferta");
        home = (EJBFachadaOfertaHome) o;
      }

      // If create fails, the cached home is kept, so later calls reuse it without another lookup.
      return home.create();
    }
    catch(Exception e)
    {
      Debug.error(e);
      throw new SicasException("Error en FactoriaOferta.getFachadaOferta()");
    }
  }
}
