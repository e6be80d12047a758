/*
 * Builds and sends an e-mail over SMTP from an InfoMensaje: an HTML body with a predefined notice
 * appended, attachments taken from in-memory content or from files under a storage root, and one
 * TO recipient per address. The constructor resolves the mail Session once, from system properties
 * or from a JNDI-bound session, and stores the host, credentials and sender in fields that
 * enviarMail later reads when connecting. Failures while sending are logged and reported as false
 * rather than thrown.
 */
package net.zenremex.agenda;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.Context;
import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import local.util.T3Util;

import net.obj.InfoMensaje;
import net.util.StringUtils;
import net.zenremex.agenda.util.CtesTablasAgenda;

import org.apache.log4j.Logger;

public class FachadaMail{
  private static final String SMTP_MAIL = "smtp";
  /**
   * Shared with FachadaSms, which may replace it after this constructor has run.
   */
  protected Session session = null;
  String mail_host = null;
  String mail_from = null;
  String user_host = null;
  String pass_host = null;
  String port_host = null;
  /**
   * Root name under which path attachments are resolved and confined; changed through setMAILT3.
   */
  private String MAIL_T3 = "usuarios";

  Logger myLog = Logger.getLogger(this.getClass());
  
  public FachadaMail(){
    session = getSessionInstance();
  }

  public boolean enviarMail(InfoMensaje infoMensaje, InterfaceSesionUsuario isu) {
    
    try {
      BodyPart mensajeBodyPart = new MimeBodyPart();
      MimeMultipart multipart = new MimeMultipart();
      MimeMessage mensaje  = new MimeMessage(session);
      
      String texto = infoMensaje.getTexto();
      Map mMissatgeLOPD = null;
      Map mParametrosTexto = infoMensaje.getParametrosTexto();
      
      //taula parametres
      String szIdiomaComunicacion = (String)mParametrosTexto.get("CAM_PFS_IDI_COM");    
      // The language code comes from the text parameters map, so that map must be present; if no
      // notice is found the body is left unchanged.
      mMissatgeLOPD = getMissatgeLOPD(isu,szIdiomaComunicacion);
      if (mMissatgeLOPD != null) {
        
        texto = texto + "\n\r\n\r"+ mMissatgeLOPD.get(CtesTablasAgenda.TEXT_MENS_PRED);
      }
      
      String asunto = infoMensaje.getAsunto();
      ArrayList destinatarios = (ArrayList)infoMensaje.getCorreosDestinatarios();
      ArrayList ficheros_adjuntos = (ArrayList)infoMensaje.getFicherosAdjuntos();
      ArrayList ficheros_adjuntos_path = (ArrayList)infoMensaje.getFicherosAdjuntosPath();
      ArrayList nom_ficheros_adjuntos = (ArrayList)infoMensaje.getNomFicherosAdjuntosPath();
      
      
      mensaje.setFrom(new InternetAddress(mail_from));
      mensaje.setSubject(asunto);
      mensaje.setSentDate(new Date());  
      
      // Only \n is replaced, so the "\n\r" separators become "<br>\r"; for example "Hola\nAdios"
      // becomes "Hola<br>Adios".
      String textoMail = texto.replaceAll("\n","<br>");
      
      mensajeBodyPart.setContent(textoMail, "text/html; charset=UTF-8");
      
       multipart.addBodyPart(mensajeBodyPart);
       
      // Each in-memory attachment is a map whose "ADJUNTO" entry is the file name and whose
      // "FICHERO" entry is the content, sent as application/octet-stream.
      for (int contador=0;contador<ficheros_adjuntos.size();contador++)
      {
        Map adjunto = (HashMap)ficheros_adjuntos.get(contador);
        mensajeBodyPart = new MimeBodyPart();
        mensajeBodyPart.setFileName((String)adjunto.get("ADJUNTO"));
        mensajeBodyPart.setDataHandler(new DataHandler(adjunto.get("FICHERO"), "application/octet-stream"));
        multipart.addBodyPart(mensajeBodyPart);
      }
      
      for (int contador=0;contador<ficheros_adjuntos_path.size();contador++)
      {
        mensajeBodyPart = new MimeBodyPart();
        String path_fichero  = (String) ficheros_adjuntos_path.get(contador);
        // When display names are supplied they are read at the same index as the paths, so that
        // list needs at least as many entries; otherwise the raw relative path is used as the
        // name.
        if (nom_ficheros_adjuntos.size() > 0) {
          mensajeBodyPart.setFileName((String)nom_ficheros_adjuntos.get(contador));
        }else {
          mensajeBodyPart.setFileName(path_fichero);
        }
        // The path is made absolute under MAIL_T3 before the containment check, so a relative path
        // that leads out of the root is rejected with an IOException and the whole send returns
        // false.
        path_fichero = T3Util.getPathAbsoluto(MAIL_T3,path_fichero);
        if (!T3Util.estaDentroDe(T3Util.getPathAbsoluto(MAIL_T3, ""), path_fichero)) {
          throw new IOException("Fichero adjunto fuera del directorio " + MAIL_T3 + ": " + ficheros_adjuntos_path.get(contador));
        }
        
        DataSource source = new FileDataSource(path_fichero);
        mensajeBodyPart.setDataHandler(new DataHandler(source));
        
        multipart.addBodyPart(mensajeBodyPart);
      }      
      
      mensaje.setContent(multipart);
      
      // Every address becomes a TO recipient; no CC or BCC entries are added.
      for (int contador=0;contador<destinatarios.size();contador++)
      {
        String cuenta = (String) destinatarios.get(contador);
        if (myLog.isInfoEnabled())
          myLog.info("Enviando mail a la cuenta "+cuenta);
          // Each address is parsed as given: quoting it whole would make it a bare local part.
          mensaje.addRecipient(Message.RecipientType.TO,new InternetAddress(cuenta));
      }
       
      Transport transport =session.getTransport (SMTP_MAIL);
      
      try {
        // A non-blank user selects an authenticated connection, which also trims the password and
        // so needs sicas.mail.host.clave set; otherwise the connection is made without
        // credentials.
        if ((user_host != null) && (user_host.trim().length() > 0)) {
            if (myLog.isDebugEnabled())
              myLog.debug("Enviando correo a :" + mail_host +":user:" + user_host);
            transport.connect (mail_host,user_host.trim(),pass_host.trim()); 
        }else {
          transport.connect (mail_host,null,null); 
        }  
        // saveChanges updates the MIME headers before the message is handed to the transport.
        mensaje.saveChanges ();
        transport.sendMessage (mensaje, mensaje.getAllRecipients());
      } finally {
        // Closing in finally releases the connection even when sendMessage throws.
        transport.close ();  
      }
      
      if (myLog.isInfoEnabled())
        myLog.info("Mensaje Enviado");
      return true;
    } catch (Exception e) {
      myLog.error("enviarMail",e);
      return false;
    } 
  }

  /**
   * Host, user, password and port are read from system properties on every path, so they drive
   * enviarMail's connect even when the session itself comes from JNDI.
   */
  protected Session getSessionInstance(){
    
    Session session = null;
    mail_host = System.getProperty("sicas.mail.host");
    user_host = System.getProperty("sicas.mail.host.usuario");
    pass_host = System.getProperty("sicas.mail.host.clave");
    port_host = System.getProperty("sicas.mail.host.port");
    
    //La autenticacion SMTP se activa segun la propiedad sicas.mail.smtp.auth
    boolean auth = new Boolean(System.getProperty("sicas.mail.smtp.auth").trim()).booleanValue();
    
    // A set sicas.mail.host selects a session built from properties; an empty or absent one falls
    // back to the container session bound as SICAS_MAIL_SESSION, whose mail.from property becomes
    // the sender.
    if (!"".equals(mail_host) && mail_host != null) {
      try{
        
        // Read promptly the e-mail Session parameters.
        String transport_protocol = System.getProperty("sicas.mail.transport.protocol");
        String store_protocol = System.getProperty("sicas.mail.store.protocol");
        mail_from = System.getProperty("sicas.mail.from");
        
        // Create the mail Properties.
        Properties props = new Properties();

        props.put("mail.host", mail_host);
        props.put("mail.smtp.host", mail_host);
        if(auth)
          props.put("mail.smtp.auth", "true");
        
        // Missing transport, store or sender entries are only logged at debug level, and the
        // session is still created without them.
        if(null != transport_protocol && !"".equals(transport_protocol)){
          props.put("mail.transport.protocol", transport_protocol);
        }else{
          myLog.debug("La entrada mail.transport.protocol debe estar definida en la configuracion");
        }
        
        if(null != store_protocol && !"".equals(store_protocol)){
          props.put("mail.store.protocol", store_protocol);
        }else{
          myLog.debug("La entrada mail.store.protocol debe estar definida en la configuracion");
        }
        
        if(null != mail_from && !"".equals(mail_from)){
          props.put("mail.from", new InternetAddress(mail_from));
        }else{
          myLog.debug("La entrada mail.from debe estar definida en la configuracion");
        }
          
        // Prepare the dynamic creation of the e-mail session.
        if(StringUtils.isNotEmpty(port_host)) {
          props.put("mail.smtp.port",port_host);
        }
        
        // With sicas.mail.smtp.auth true, the session gets a SicasMailAuthenticator built from the
        // same user and password properties.
        if(auth){
          session = Session.getInstance(props, new SicasMailAuthenticator(user_host,pass_host));
        }else {
          session = Session.getInstance(props,null);
        }
      }catch(Exception e){
        // On any error while building the properties the method returns a null session.
        myLog.error("Error en configuracion mail sicas.conf ",e);
      }
    }else{
      try{
        // Obtain the e-mail session instance.
        Context ctx = FactoriaConexiones.getInitialContext();
        session = (Session) ctx.lookup("SICAS_MAIL_SESSION");
        mail_from = session.getProperty("mail.from");
      }catch(NamingException ne) {
        myLog.error("Recuperando sesion Mail sicas_mail_session", ne);
      }
    }
    return session;
  }

  public List recuperarMails (InterfaceSesionUsuario isu){
    return null;
  }  
  public void setMAILT3(String mail_t3){
    MAIL_T3 = mail_t3;
  }
  
  public String getMAILT3(){
    return MAIL_T3;
  }
  
  /**
   * Looks up a predefined message through FachadaAgenda and returns its first matching row as a
   * map, or null when nothing matches or the lookup throws.
   */
  public Map getMissatgeLOPD(InterfaceSesionUsuario interfaceSesionUsuario,String szIdiomaComunicacion) {
    Map retorno = null;
    
    try {
      String szIdMensajePredefinido = "1176";
      FachadaAgenda agenda = new FachadaAgenda(interfaceSesionUsuario);
      
      HashMap filtro = new HashMap();
      
      // The message id is 1176 by default and 1177 when the language code equals "14".
      if ((szIdiomaComunicacion != null) && (szIdiomaComunicacion.equals("14"))) {
        szIdMensajePredefinido = "1177";
      }
      // The filter value is a comparison fragment stored under the id column key, here " =
      // '1176'".
      filtro.put(CtesTablasAgenda.IDEN_MENS_PRED," = '"+szIdMensajePredefinido+"'");
      
      List linfomen = agenda.getMensajesPredefinidos(filtro,0,0,interfaceSesionUsuario);
      
      if ((linfomen != null) && (linfomen.size() > 0))
      {
        retorno = (Map)linfomen.get(0);
        
      }
      
    } catch(Exception e){   
      myLog.error("getMissatgeLOPD",e);
    }
    
    return retorno;
  }  
}
