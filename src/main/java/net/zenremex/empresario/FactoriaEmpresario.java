/*
 * Returns a new EJBFachadaEmpresario remote facade on every call. After the first successful
 * lookup, it reuses the JNDI home cached in the static field.
 */
package net.zenremex.empresario;

import javax.naming.Context;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Factoria de acceso a la fachada de empresarios
 *
 */

public final class FactoriaEmpresario
{
 static EJBFachadaEmpresarioHome home = null;

  protected FactoriaEmpresario() {
  }

  public static EJBFachadaEmpresario getFachadaEmpresario() throws SicasException
  {
    try
    {
      // The initial context is fetched on every call, even when home is already cached; only the
      // lookup is skipped.
      Context ctx = FactoriaConexiones.getInitialContext();

      if ( home == null ) {

        Object o = ctx.lookup("SICAS/EJB/BSE/EJBFachadaEmpresario");
        home = (EJBFachadaEmpresarioHome) o;
      }

      return home.create();
    }
    catch(Exception e)
    {
      Debug.error(e);
      throw new SicasException("Error en FactoriaEmpresario.getFachadaEmpresario()");
    }
  }
}
