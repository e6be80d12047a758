/*
 * Specialises the mail facade for SMS: the inherited session is swapped for an SMS one when SMS
 * redirection is set to "mail", and notificarListener hands a message to a Notificador class
 * loaded by name.
 */
package net.zenremex.agenda;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;

import net.obj.InfoMensaje;
import net.util.SicasException;

import org.apache.log4j.Logger;

public class FachadaSms extends FachadaMail
{
  Logger myLog;

  /**
   * The superclass constructor runs first and already builds the ordinary mail session, including
   * mail_from, which stays in use after the swap.
   */
  public FachadaSms()
  {
    myLog = Logger.getLogger(getClass());
    String meca = System.getProperty("sicas.sms.meca.redir");
    if (meca.equals("mail"))
    {
      this.session = getSMSSessionInstance();
    }
  }

  /**
   * Tries SICAS_SMS_SESSION, then SICAS_MAIL_SESSION, then the property-based session; it returns
   * null if the initial context cannot be obtained.
   */
  private Session getSMSSessionInstance()
  {
    Session session = null;
    try
    {
      Context ctx = FactoriaConexiones.getInitialContext();
      try
      {
        session = (Session) ctx.lookup("SICAS_SMS_SESSION");
      }
      catch (NamingException ne)
      {
        this.myLog.error(ne);
        // Sin sesion SMS: se usa la sesion de mail JNDI o, en su defecto, la configurada por propiedades
        try
        {
          session = (Session) ctx.lookup("SICAS_MAIL_SESSION");
        }
        catch (Exception e)
        {
          session = getSessionInstance();
        }
      }
    }
    catch (Exception e)
    {
      this.myLog.error(e);
    }
    return session;
  }

  public boolean notificarListener(String className, InfoMensaje im, InterfaceSesionUsuario isu)
  {
    this.myLog.info("Notificando a listener " + className);
    Object listenerInstance = null;
    try
    {
      // The class needs a public no-argument constructor and must implement Notificador; any
      // failure, a failed cast included, is logged and yields false.
      listenerInstance = Class.forName(className).newInstance();
      if (listenerInstance == null) {
        throw new SicasException("No se ha instanciado el listener");
      }
      Notificador noti = (Notificador) listenerInstance;
      return noti.procesaComunicado(im, isu.getIdUsuario());
    }
    catch (Throwable th)
    {
      this.myLog.error("Error instanciando el listener " + className);
    }
    return false;
  }
}
