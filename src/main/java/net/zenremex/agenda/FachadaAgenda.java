package net.zenremex.agenda;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.RemoveException;
import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import net.obj.InfoMensaje;
import net.util.SicasException;

/**
 * Fachada de la funcionalidad del bloque Agenda
 * 
 */
public class FachadaAgenda
{
  /**
   * Both fields are read at call time, so setInfoMensaje changes what later send and delete calls
   * act on.
   */
  InterfaceSesionUsuario isu = null;
  InfoMensaje im = null;

  public FachadaAgenda(InterfaceSesionUsuario isu, InfoMensaje im)
  {
    this.isu = isu;
    this.im = im;
  }
  
  /**
   * With this constructor im stays null until setInfoMensaje is called. borrarMensaje dereferences
   * im directly, and enviarMail and enviarFax turn the resulting failure into false.
   */
  public FachadaAgenda(InterfaceSesionUsuario isu)
  {
    this.isu = isu;
    this.im = null;
  }
  
  public void setInfoMensaje(InfoMensaje infoMensaje) {
    this.im = infoMensaje;
  }

  /**
   * Each call creates a fresh agenda bean and removes it after use. If the send throws, remove()
   * is not reached and the exception propagates unchanged.
   */
  public BigDecimal enviarMensaje() throws SicasException, RemoteException,RemoveException
  {
    EJBAgenda agenda = getAgenda();
    BigDecimal id = agenda.enviarMensaje(im, isu);
    agenda.remove();
    return id;
  }

  /**
   * Same as enviarMensaje(), but the transaction flag is passed through to the bean.
   */
  public BigDecimal enviarMensaje(boolean transaccion) throws Exception
  {
    EJBAgenda agenda = getAgenda();
    BigDecimal id = agenda.enviarMensaje(im,isu, transaccion);
    agenda.remove();
    return id;
  }
  
  /**
   * Uses the message and session given as parameters, not the fields; the isu parameter shadows
   * the field.
   */
  public BigDecimal enviarMensajeTutor(InfoMensaje infoMens, InterfaceSesionUsuario isu) throws Exception
  {
    EJBAgenda agenda = getAgenda();
    BigDecimal id = agenda.enviarMensajeTutor(infoMens, isu);
    agenda.remove();
    return id;
  }
  
  /**
   * Never throws despite its declaration: any failure is logged and reported as false. Mail goes
   * out directly through FachadaMail, not through the agenda bean.
   */
  public boolean enviarMail() throws Exception{
    FachadaMail fachada =new  FachadaMail();
    try{
      return fachada.enviarMail(im, isu);
    }catch(Exception e){
      Debug.error(this, e);
      return false;
    }
  } 
  
  /**
   * Same contract as enviarMail: every failure is logged and becomes false.
   */
  public boolean enviarFax() throws Exception{
    FachadaFax fachada =new  FachadaFax();
    try{
      return fachada.enviarFax(im, isu);
    }catch(Exception e){
      Debug.error(this, e);
      return false;
    }
  } 
  
  /**
   * Requires im to carry a message id. A null id raises a SicasException and nothing is deleted.
   */
  public BigDecimal borrarMensaje()throws Exception {
    EJBAgenda agenda = getAgenda();
    BigDecimal retorno;
    BigDecimal ide = im.getIdMensaje();
    
    if(ide == null)
      throw new SicasException("Identificador de mensaje no definido.");
    
    retorno = agenda.borrarMensaje(ide, isu);
    agenda.remove();
    return retorno;
  }
  
  /**
   * Borra mensajes automáticos de la agenda de entidad, cuyo identificador 
   * se adjunta por parámetro
   * 
   * @param BigDecimal smp_id - Identificador del mensaje predefinido
   * @return BigDecimal resultado del borrado
   * @throws SicasException
   */
  public BigDecimal borrarMensajeAutomatico(BigDecimal smp_id) throws SicasException {
    BigDecimal result = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      result = agenda.borrarMensajeAutomatico(smp_id, isu);
      agenda.remove();
      return result;
    }
    catch (SicasException sEx) {
      Debug.error(this, sEx);
      throw sEx;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException("Error al borrar mensaje automático.",ex);
    }
  }

  /**
   * Borra mensajes automáticos de la agenda de entidad, cuyo identificador 
   * se adjunta por parámetro; si falla, marca para deshacer la transacción del contexto de
   * sesión indicado, que es del llamante y no viaja al bean.
   * 
   * @param BigDecimal smp_id - Identificador del mensaje predefinido
   * @param SessionContext sc  - Contexto
   * @return BigDecimal resultado del borrado
   * @throws SicasException
   */
  public BigDecimal borrarMensajeAutomatico(BigDecimal smp_id, SessionContext sc) throws SicasException {
    BigDecimal result = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      result = agenda.borrarMensajeAutomatico(smp_id, isu);
      agenda.remove();
      return result;
    }
    catch (SicasException sEx) {
      Debug.error(this, sEx);
      sc.setRollbackOnly();
      throw sEx;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      sc.setRollbackOnly();
      throw new SicasException("Error al borrar mensaje automático.",ex);
    }
  }
  
  
  /**
   * Permite borrar una lista de mensajes automáticos de la agenda de la entidad de la sesión.
   * Recibe un ArrayList de mensajes predefinidos.
   * 
   * @param ArrayList smp_ids - Array de mensajes predefinidos cuya automaticidad se quiere eliminar
   * @return BigDecimal resultado del borrado
   * @throws Exception
   */
  public BigDecimal borrarMensajesAutomaticosListaMensPre(ArrayList smp_ids) throws Exception {
    BigDecimal result = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      result = agenda.borrarMensajesAutomaticosListaMensPre(smp_ids, isu);
      agenda.remove();
      return result;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException(ex.getMessage());
    }
  }

  
  /**
   * Permite borrar una lista de mensajes automáticos de la agenda de la entidad de la sesión.
   * Recibe un ArrayList de tareas globales.
   * 
   * @param ArrayList l_etgs - ArrayList de etgs_ids
   * @return BigDecimal resultado del borrado
   * @throws Exception
   */
  public BigDecimal borrarMensajesAutomaticosListaETGS(ArrayList l_etgs) throws Exception {
    BigDecimal result = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      result = agenda.borrarMensajesAutomaticosListaETGS(l_etgs, isu);
      agenda.remove();
      return result;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException(ex.getMessage());
    }
  }

  
  /**
   * Permite borrar una lista de mensajes automáticos de la agenda de la entidad de la sesión.
   * Recibe un ArrayList de subactividades.
   * 
   * @param ArrayList l_sudids - ArrayList de subid
   * @return BigDecimal resultado del borrado
   * @throws Exception
   */
  public BigDecimal borrarMensajesAutomaticosListaSubid(ArrayList l_sudids) throws Exception {
    BigDecimal result = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      result = agenda.borrarMensajesAutomaticosListaSubid(l_sudids, isu);
      agenda.remove();
      return result;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException(ex.getMessage());
    }
  }

  
  /**
   * Permite borrar todos los mensajes automáticos caducados de la agenda de la entidad de la sesión.
   * 
   * @return HashMap resultado del borrado
   * 
   * @throws Exception
   */
  public HashMap borrarMensajesAutomaticosCaducados() throws Exception {
    HashMap result = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      result = agenda.borrarMensajesAutomaticosCaducados(isu);
      agenda.remove();
      return result;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException(ex.getMessage());
    }
  }


  
  /**
   * Obtiene los mensajes pre-definidos segun el filtro adjunto por parametro
   * 
   * @param HashMap filtro
   * @param InterfaceSesionUsuario infoUsuario
   * @return ArrayList lmpred - lista de mensajes pre-definidos que cumplen los criterios del filtro
   * @throws Exception
   */
  public ArrayList getMensajesPredefinidos(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws Exception {
    ArrayList lmpred = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      lmpred = agenda.getMensajesPredefinidos(filtro, indice, numeroResultados, infoUsuario);
      agenda.remove();
      return lmpred;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException(ex.getMessage());
    }
  }

  
  /**
   * Método que obtiene el estado de un mensaje enviado.
   * 
   * @param BigDecimal idMensaje
   * @return InfoMensaje oInfoMsj - estado del mensaje
   * @throws Exception
   */
  public InfoMensaje getEstadoMensaje(BigDecimal idMensaje)throws Exception {
    InfoMensaje oInfoMsj = null;
    
    try {
      EJBAgenda agenda = getAgenda();
      oInfoMsj = agenda.getEstadoMensaje(idMensaje,isu);
      agenda.remove();
      return oInfoMsj;
    }
    catch (Exception ex) {
      Debug.error(this, ex);
      throw new SicasException(ex.getMessage());
    }
  }
  
  /**
   * @return Obtiene EJBAgenda
   */
  private EJBAgenda getAgenda() throws SicasException
  {
    // Returns a new bean on each call, and each caller must call remove() on it.
    return FactoriaAgenda.getAgendaEntidad();
  }
  
}
