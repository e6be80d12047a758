/*
 * Writes a fax request to disk instead of sending it: a text file with the destination numbers,
 * subject and body, plus copies of any attachments, all placed in a per-entity fax directory under
 * the "usuarios" storage root. enviarFax logs every failure and returns false instead of throwing.
 */
package net.zenremex.agenda;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.T3Util;

import net.obj.InfoMensaje;

/**
 * <p><strong>FachadaFax</strong></p>
 *
 */
class FachadaFax {
  private static String TIP_ENV_FAX_REDIR = "redireccion";
  private static String MEC_REDIR_FAX_ETG = "etg";
  private static String MEC_REDIR_FAX_MAIL = "mail";
  
  public FachadaFax() {}
  
  public boolean enviarFax(InfoMensaje im, InterfaceSesionUsuario isu) {
    
    if (Debug.isMensajeEnabled()) {
      Debug.mensaje(this, "fax -> im: "+im.toString());
    }
  
    List lstFaxNumDes = im.getNumerosFaxDestino();
    
    if (Debug.isMensajeEnabled()) {
      Debug.mensaje(this, "Enviando fax a : " + lstFaxNumDes);
    }
    
    String faxAsunto = im.getAsunto();
    String faxTxt = im.getTexto();
    
       
    ByteArrayOutputStream fichBytes = null;
    
    try {
      // This property is the middle directory level, giving the layout entityId/value/fax.
      String etgTo = System.getProperty("sicas.fax.redir.etg.to");
      BigDecimal idMsg = im.getIdMensaje();     
         
      String fichStr = "Listado Numeros Destino FAX:"+lstFaxNumDes.toString() + "\n\r" + 
                        "Asunto:"+faxAsunto + "\n\r" + 
                        "Mensaje:"+faxTxt;
      
      String etgId = isu.getIdEntidadGestora();
      T3Util.creaDirectorio(etgId);
      String dir =  etgId+ File.separator + etgTo+ File.separator + "fax";
      T3Util.creaDirectorio(dir);
      
      //Adjuntos
      ArrayList arrFichAdjCorr = (ArrayList) im.getFicherosAdjuntosPath();
      if (arrFichAdjCorr != null && !arrFichAdjCorr.isEmpty()) {
        for (int i=0;i < arrFichAdjCorr.size();i++) {
            String dirFichAdjCorr = (String) arrFichAdjCorr.get(i);
            // Each attachment path must resolve inside the "usuarios" root; one outside throws,
            // the catch turns that into false, and attachments copied before it are left in place.
            if (!T3Util.estaDentroDe(T3Util.getPathAbsoluto("usuarios", ""), T3Util.getPathAbsoluto("usuarios", dirFichAdjCorr))) {
              throw new IOException("Fichero adjunto fuera del directorio usuarios: " + dirFichAdjCorr);
            }
            // Copies are renamed by message id and 1-based position, so the second attachment of
            // message 42 becomes 42Adj2.pdf, and that name is listed in the text file.
            String fichAdj = idMsg.toString() + "Adj" + (i + 1) + ".pdf";
            T3Util.copyFichero("usuarios",dirFichAdjCorr, dir + File.separator + fichAdj);
            fichStr += "\n\rFichero Adjunto "+(i+1)+": " + fichAdj;
        }
      }
      
      fichBytes = new ByteArrayOutputStream();
      // The text is encoded with the platform default charset.
      byte[] contenido = fichStr.getBytes();
      fichBytes.write(contenido,0,contenido.length);
     
      // The text file is named after the message id, for example 42.txt, in the same directory as
      // its attachment copies.
      T3Util.guardaFichero("usuarios",dir + File.separator + idMsg.toString() + ".txt", fichBytes, false); 
      
    // Controles de excepción
    } catch (Exception e) {
      Debug.error(this, e);
      return false;
    }finally{
      //Cerrar Buffers
      try {
        if(null != fichBytes) {
          fichBytes.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }
  
}
