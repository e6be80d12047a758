/*
 * Hands out remote employer facades. The JNDI home is cached in a static field shared by all
 * callers, and every call creates a new bean.
 */
package net.zenremex.empleador;

import javax.naming.Context;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Factoria de acceso a la fachada de empleadores
 *
 */

public final class FactoriaEmpleador
{
 static EJBFachadaEmpleadorHome home = null;

  protected FactoriaEmpleador() {
  }

  public static EJBFachadaEmpleador getFachadaEmpleador() throws SicasException
  {
    try
    {
      Context ctx = FactoriaConexiones.getInitialContext();

      if ( home == null ) {

        Object o = ctx.lookup("SICAS/EJB/BSE/EJBFachadaEmpleador");
        home = (EJBFachadaEmpleadorHome) o;
      }

      return home.create();
    }
    catch(Exception e)
    {
      Debug.error(e);
      // Lookup, cast and create failures are logged here, then rethrown with this fixed message
      // and no cause.
      throw new SicasException("Error en FactoriaEmpleador.getFachadaEmpleador()");
    }
  }
}
