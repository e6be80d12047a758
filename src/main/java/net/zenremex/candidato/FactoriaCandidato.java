/*
 * Gives callers a remote candidate facade. The JNDI home is looked up once and kept in a static
 * field, and each call creates a new bean from it.
 */
package net.zenremex.candidato;

import javax.naming.Context;

import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Factoria de acceso a la fachada de candidatos
 *
 */

public final class FactoriaCandidato
{
 static FachadaCandidatoHome home = null;

  protected FactoriaCandidato() {
  }

  public static FachadaCandidato getFachadaCandidato() throws SicasException
  {
    try
    {
      Context ctx = FactoriaConexiones.getInitialContext();

      // A failed lookup leaves home null, so the next call tries the lookup again.
      if ( home == null ) {

        Object o = ctx.lookup("SICAS/EJB/BSE/EJBFachadaCandidato");
        home = (FachadaCandidatoHome) o;
      }

      return home.create();
    }
    catch(Exception e)
    {
      Debug.error(e);
      throw new SicasException("Error en FactoriaCandidato.getFachadaCandidato()");
    }
  }
}
