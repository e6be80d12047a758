/*
 * Builds an InfoMensaje for one recipient from a predefined message template. crearInfoMensajes
 * loads the template row for id_mens through FachadaAgenda and merges the recipient data with the
 * first DATOS row of the send data. construirInfoMensaje then picks the fax, SMS or email
 * destination from the medium, subsystem and offerer type, and fills the subject and text by
 * substituting the merged parameters. Failures are logged and give null instead of an exception,
 * as does a missing template or destination, so callers must check for null.
 */
package net.zenremex.agenda.filltemplates.templates;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.agenda.CtesGestorCom;
import net.zenremex.agenda.FachadaAgenda;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;
import net.servidor.util.UtilsServidor;
import net.util.DeepClone;

import org.apache.log4j.Logger;

public class MensajeGenerico implements CtesGestorCom {
    /**
     * id_mens is used twice: as the value in the template lookup filter and as a number parsed
     * with BigDecimal, so it must be numeric for a message to be built.
     */
    String id_mens = null;
  
    InterfaceSesionUsuario isu;
    public static final String NOM_GEN_FIC_ADJ = "adjunto.pdf";
    
    Logger myLog = Logger.getLogger(getClass());
     
  public MensajeGenerico(String id_mens, InterfaceSesionUsuario isu)  {
    this.id_mens = id_mens;
    this.isu = isu;
  }
  
  public InfoMensaje crearInfoMensajes( InfoTipoComGestor datos_com, Map datos_dest, Map datos_envio, Object informe)   {
       
     InfoMensaje men = null;
    
    try{
      /** Obtenemos los datos para la comunicación a partir del id de mensaje predefinido */ 
      Map datos_id_mens = getDatosMensajePredefinido();
      if (datos_id_mens == null)
        return null;      
      
      Map c_datos = DeepClone.clone(datos_dest);
      
      // The caller's datos_dest receives every entry of datos_envio here, but c_datos, cloned
      // earlier, only gets the first DATOS row. Example: datos_envio {DATOS=[{A=1}], B=2} adds A=1
      // to c_datos, while B and DATOS go only into datos_dest.
      if (datos_envio != null && !datos_envio.isEmpty())   {                              
        datos_dest.putAll(datos_envio);
          
        /** Ahora filtramos con datos del envio */
        List lDatosInfor =  DeepClone.clone((List)datos_envio.get("DATOS"));
        // With a null or empty DATOS list, c_datos stays a copy of the destination data alone.
        if (lDatosInfor != null && !lDatosInfor.isEmpty()){
          Map c_envio = (Map)lDatosInfor.get(0);          
          c_datos.putAll(c_envio);
        }
      }

      men = construirInfoMensaje(datos_com, datos_id_mens, c_datos, informe);
    }
    catch (Exception e)  {
      // Exceptions reaching here leave men null, so the caller gets null.
      Debug.error(this, e);
    }
   
    return men;
  }

  
  private InfoMensaje construirInfoMensaje( InfoTipoComGestor datos_com,
                                            Map infomen, Map datos_destinatarios, Object informe) throws Exception {
    InfoMensaje imen = null;
    try{
      if(datos_destinatarios!=null)
      {
          imen = new InfoMensaje();
          String medio = datos_com.getTipoMedioContacto();
          // One copy of the merged data serves as the substitution parameters for both subject and
          // text.
          Map m_parametros = new HashMap(datos_destinatarios);
          if (this.myLog.isInfoEnabled()) {
            this.myLog.info("Id msj predefinido " + id_mens);
          }
          // A non-numeric id_mens makes this throw NumberFormatException, which the catch below
          // turns into a null result.
          imen.setIdMensajePredefinido(new BigDecimal(id_mens));
          
          String tipoOfe = datos_com.getTipoOferente();
          if (this.myLog.isInfoEnabled()) {
            this.myLog.info("Tipo de Oferente " + tipoOfe);
          }
          String subsistema = datos_com.getSubsistemaComunicacion();
          if (this.myLog.isInfoEnabled()) {
            this.myLog.info("Subsistema:" + subsistema);
          }
          // A null medio, subsistema or offerer type throws NullPointerException here or below; it
          // is caught and the result is null. For fax, a number is added only for subsystem 01 and
          // the three offerer constants; any other case still returns a message with no fax
          // number.
          if(medio.equals("6"))
          {
            //Si el subsistema es el 01
            if(subsistema.equalsIgnoreCase("01"))
            {
              //Obtenemos la cadena en funcion del tipo de oferente
              if(tipoOfe.equals(EMPRESARIO))
                imen.addNumeroFaxDestino((String)datos_destinatarios.get("CAM_EPR_FAX"));
              else if(tipoOfe.equals(EMPLEADOR))
                imen.addNumeroFaxDestino((String)datos_destinatarios.get("CAM_EPL_FAX"));
              else if(tipoOfe.equals(EMPRESA_SEL))
                imen.addNumeroFaxDestino((String)datos_destinatarios.get("CAM_OFE_FAX_SEL"));
            }

          }
          else if(medio.equals("1"))//sms
          {
            //Destinatario del envio
            String destinatario = null;
            //Si el subsistema no es el 01
            if(!subsistema.equalsIgnoreCase("01"))
            {
              //numero destino
              String sNumSMS = (String)datos_destinatarios.get("CAM_PFS_SMS");
              // Subsystem 01 never gets an SMS number, so for it, as for a missing or empty
              // CAM_PFS_SMS, the method returns null.
              if(sNumSMS!=null && !sNumSMS.equals(""))
              {
                destinatario=sNumSMS;
                //Añadimos el numero sms a infoMensaje
                imen.addNumeroSmsDestino(sNumSMS);
              }
            }
            //si no hay destinatario
            if(destinatario==null)
              return null;
          }
          else if(medio.equals("2")) //email
          {
                //destinatario del correo
                String destinatario = null;
                //si no es el subsistema 01
                if (!subsistema.equalsIgnoreCase("01"))
                {
                  //Recuperamos el correo electronico del destinatario
                  destinatario = (String) datos_destinatarios
                      .get("CAM_PFS_COR_ELE");
                  //si es de una agencia
                  if (tipoOfe != null && tipoOfe.equals("AGENCIA")) 
                  {
                    //Recuperamos el correo electronico de la agencia
                    destinatario = (String) datos_destinatarios
                        .get("CAM_AGN_MAIL");
                  }
                }
                else
                {
                    // For subsystem 01, an offerer type outside the three constants leaves
                    // destinatario null and the method returns null. Outside 01, an AGENCIA
                    // offerer takes CAM_AGN_MAIL even when that value is null.
                    if (tipoOfe.equals(EMPRESARIO))
                      destinatario = (String)datos_destinatarios.get("CAM_EPR_COR_ELE");
                    else if (tipoOfe.equals(EMPLEADOR))
                      destinatario = (String)datos_destinatarios.get("CAM_EPL_COR_ELE");
                    else if (tipoOfe.equals(EMPRESA_SEL))
                      destinatario = (String)datos_destinatarios.get("CAM_OFE_COR_ELE_SEL");
                }
                Debug.mensaje(this,"Destinatario",destinatario);
                //si no hay destinatario
                if (destinatario == null)
                  return null;
                imen.addCorreoDestinatario(destinatario);                
           	}
            if (this.myLog.isInfoEnabled()) {
            this.myLog.info("Parametros asunto y texto: " + m_parametros);
          }
          //Establecemos los parametros
            imen.setParametrosAsunto(m_parametros);
            imen.setParametrosTexto(m_parametros);
            //si el informe no es nulo
            if (informe != null && informe instanceof String && !informe.equals("")) {
              // Reached only for a non-empty String informe; any other object, such as a
              // JasperPrint, is not attached. The file is always named by NOM_GEN_FIC_ADJ,
              // whatever its path.
              if (this.myLog.isInfoEnabled()) {
                this.myLog.info("Ruta informe: " + informe);
              }
              //Lo añadimos
              imen.addFicheroAdjuntoPath((String)informe);
              imen.addNomFicheroAdjuntoPath(NOM_GEN_FIC_ADJ);
            }

            //Obtenemos el asunto del mensaje
            String asunto = (String)infomen.get("CAM_AGE_SMP_ASU");
            // Placeholders are replaced byte-wise using the platform default charset in both
            // directions. A null subject or text in the template row throws here, and the message
            // becomes null.
            myLog.info("Asunto "+asunto);
            //filtramos sobre el
            asunto = new String( UtilsServidor.filtraContenido(asunto.getBytes(), m_parametros));
            //Lo establecemos
            imen.setAsunto(asunto);
            
            //Obtenemos el texto
            String texto = (String)infomen.get("CAM_AGE_SMP_TXT_PRE");
            myLog.info("Texto "+texto);
            //filtramos sobre el
            texto = new String(UtilsServidor.filtraContenido(texto.getBytes(), m_parametros));
            //Lo establecemos
            imen.setTexto(texto);
        }
    }
    catch(Exception e)
    {
      // A message that fails partway, for example on a non-numeric id_mens or a null subject, is
      // not returned.
      myLog.error("Error construyendo mensaje ",e);
      imen = null;
    }
    return imen;
  }
  
  
  private Map getDatosMensajePredefinido() {
     Map retorno = null;
     try{
       FachadaAgenda agenda = new FachadaAgenda(isu);
       // The filter value carries its own operator and quotes. Example: id 7 gives " = '7'".
       HashMap filtro = new HashMap();
       //se duplican las comillas para que el id no altere el filtro
       filtro.put("SMP_ID", " = '" + String.valueOf(this.id_mens).replace("'", "''") + "'");       
       // Only the first matching row is used; no match or an exception leaves null, which makes
       // crearInfoMensajes return null.
       List linfomen = agenda.getMensajesPredefinidos(filtro, 0, 0, isu);
       if (linfomen != null && linfomen.size() > 0)
         retorno = (Map)linfomen.get(0);      
     }catch(Exception e){
      Debug.error(this, e);
     }
     return retorno;
  }

}
