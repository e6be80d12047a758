/*
 * Remote component interface of the agenda EJB. Clients obtain it through EJBAgendaHome.create(),
 * and each call goes through the container's remote stub. Its operations come in groups that share
 * a name prefix and an argument shape, and most groups pair a getTotal method returning a
 * BigDecimal count with a list method that takes the same HashMap filter plus rownum and numFilas.
 * Every method except insertar and seleccionarTodos takes the caller's InterfaceSesionUsuario as
 * its last argument.
 */
package net.zenremex.agenda.EJBAgenda;

import java.util.List;

public interface EJBAgenda
    extends javax.ejb.EJBObject
{
    /**
     * One of only two methods with no session argument. The Date and Integer are boxed types, so
     * the signature lets a caller pass null.
     */
    public java.math.BigDecimal insertar(String cadena, java.util.Date Fecha,Integer tipo) throws java.rmi.RemoteException;
	/**
	 * Returns a raw ArrayList, so the signature does not fix the element type and callers must
	 * cast each element they read.
	 */
	public java.util.ArrayList seleccionarTodos()throws java.rmi.RemoteException;
	/**
	 * The BigDecimal result is the only value handed back for a creation. Because the call is
	 * remote, the arguments travel by serialization rather than by reference.
	 */
	public java.math.BigDecimal altaMensajePredefinido(java.lang.String nombre, java.lang.String accion, java.math.BigDecimal tipo, java.math.BigDecimal subtipo, java.lang.String asunto, java.lang.String texto, boolean automatico, boolean anulado, java.math.BigDecimal funcion, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Takes the same field list as altaMensajePredefinido with the message id in front, so a field
	 * added to one must be added to the other in the same position.
	 */
	public java.math.BigDecimal modMensajePredefinido(java.math.BigDecimal idMensaje, java.lang.String nombre, java.lang.String accion, java.math.BigDecimal tipo, java.math.BigDecimal subtipo, java.lang.String asunto, java.lang.String texto, boolean automatico, boolean anulado, java.math.BigDecimal funcion, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Deletion needs only the id and the session.
	 */
	public java.math.BigDecimal borrarMensajePredefinido(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Overload without the esAgencia flag. The InfoMensaje argument crosses the RMI boundary, so
	 * it must be serializable.
	 */
	public java.math.BigDecimal enviarMensaje(net.obj.InfoMensaje info, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;	
	/**
	 * Differs from the two-argument overload only by the trailing esAgencia boolean.
	 */
	public java.math.BigDecimal enviarMensaje(net.obj.InfoMensaje info, local.seguridad.InterfaceSesionUsuario isu, boolean esAgencia) throws java.rmi.RemoteException;	
	/**
	 * This method, mensajeTratado and getFicheroAdjunto declare Exception rather than
	 * RemoteException. RemoteException is a subclass of Exception, so the remote contract still
	 * holds, but callers are forced to catch Exception.
	 */
	public java.math.BigDecimal mensajeLeido(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu) throws Exception;
	public java.math.BigDecimal mensajeTratado(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu) throws Exception;
	/**
	 * The attachment comes back as one byte array, so the whole content is transferred in a single
	 * remote call.
	 */
	public byte[] getFicheroAdjunto(java.math.BigDecimal idFichero,java.lang.String nombre,local.seguridad.InterfaceSesionUsuario isu)throws Exception;
	/**
	 * This method, borrarMensajeEnviado and borrarMensajeRecibido share one signature. Which
	 * method is called, not any argument, selects the deletion variant.
	 */
	public java.math.BigDecimal borrarMensaje(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	public java.math.BigDecimal borrarMensajeEnviado(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	public java.math.BigDecimal borrarMensajeRecibido(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	/** Borra los mensajes automáticos con caducidad hasta el día actual. */
	public java.util.HashMap borrarMensajesAutomaticosCaducados(local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/** Borra los mensajes automáticos a partir de una lista con los ids de los mensajes predefinidos. */
	public java.math.BigDecimal borrarMensajesAutomaticosListaMensPre(java.util.ArrayList listaMensPre,local.seguridad.InterfaceSesionUsuario isu)throws Exception;
	/** Borra los mensajes automáticos a partir de una lista de entidades gestoras. */
	public java.math.BigDecimal borrarMensajesAutomaticosListaETGS(java.util.ArrayList listaEtgs,local.seguridad.InterfaceSesionUsuario isu)throws Exception;
	/** Borra los mensajes automáticos a partir de una lista con los ids de las subidas. */
	public java.math.BigDecimal borrarMensajesAutomaticosListaSubid(java.util.ArrayList listaSubidas,local.seguridad.InterfaceSesionUsuario isu)throws Exception;
	/** Marca el mensaje automático como borrado. */
	public java.math.BigDecimal borrarMensajeAutomatico(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu)  throws java.sql.SQLException, net.util.SicasException, java.rmi.RemoteException;
	/**
	 * Count half of a paging pair with getMensajesPredefinidos. Both take the same filter map, and
	 * the total is returned as a BigDecimal rather than an int.
	 */
	public java.math.BigDecimal getTotalMensajesPredefinidos(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * The filter map is raw, so its keys and value types are agreed outside this signature. rownum
	 * and numFilas select the window of rows as plain ints.
	 */
	public java.util.ArrayList getMensajesPredefinidos(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
		/**
		 * Returns a single InfoMensaje for one id rather than a list.
		 */
		public net.obj.InfoMensaje getEstadoMensaje(java.math.BigDecimal idMens,local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	/**
	 * Count half of the pair with getMensajesAutomaticos, using the same filter map.
	 */
	public java.math.BigDecimal getTotalMensajesAutomaticos(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getMensajesAutomaticos(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * Count half of the pair with getMensajesManuales. getMensajesManualesEnviados has no count
	 * method of its own in this interface.
	 */
	public java.math.BigDecimal getTotalMensajesManuales(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getMensajesManuales(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getMensajesManualesEnviados (java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * Takes a name and a raw list of entity identifiers. modListaDistribucion takes the same
	 * values with the list id in front.
	 */
	public java.math.BigDecimal altaListaDistribucion(java.lang.String nombre, java.util.ArrayList listIdentEntidades, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	public java.math.BigDecimal modListaDistribucion(java.math.BigDecimal idLista, java.lang.String nombre, java.util.ArrayList listIdentEntidades, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	/**
	 * Deletion by id alone.
	 */
	public java.math.BigDecimal borrarListaDistribucion(java.math.BigDecimal idLista, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Count half of the pair with getListasDistribucion.
	 */
	public java.math.BigDecimal getTotalListasDistribucion(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getListasDistribucion(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * Count half of the pair with getEntidadesAspirantesALista.
	 */
	public java.math.BigDecimal getTotalEntidadesAspirantesALista(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getEntidadesAspirantesALista(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * The validity window is given as two java.util.Date values, followed by the text and the
	 * target entity identifiers.
	 */
	public java.math.BigDecimal altaMensajeInicioConexion(java.lang.String nombre, java.util.Date fechaInicial, java.util.Date fechaFinal, java.lang.String texto, java.util.ArrayList listIdentEntidades, local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	/**
	 * Mirrors altaMensajeInicioConexion with the message id in front.
	 */
	public java.math.BigDecimal modMensajeInicioConexion(java.math.BigDecimal idMensaje, java.lang.String nombre, java.util.Date fechaInicial, java.util.Date fechaFinal, java.lang.String texto, java.util.ArrayList listIdentEntidades, local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	public java.math.BigDecimal borrarMensajeInicioConexion(java.math.BigDecimal idMensaje, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	/**
	 * Count half of the pair with getMensajesInicioConexion.
	 */
	public java.math.BigDecimal getTotalMensajesInicioConexion(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getMensajesInicioConexion(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * Paged list that has no matching count method here.
	 */
	public java.util.ArrayList getMensajesInicioRecibidos(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;

	/**
	 * Both the file and its path are passed as Strings, so no file bytes travel in this call.
	 */
	public java.math.BigDecimal altaFicheroInformativo(java.lang.String nombre,java.lang.String descripcion,java.lang.String fichero,java.lang.String rutaFichero,
													java.util.ArrayList listIdentEntidades, local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	/**
	 * Mirrors altaFicheroInformativo with the file id in front.
	 */
	public java.math.BigDecimal modFicheroInformativo(java.math.BigDecimal idFichero,java.lang.String nombre,java.lang.String descripcion,java.lang.String fichero,java.lang.String rutaFichero,
													java.util.ArrayList listIdentEntidades, local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	/**
	 * Returns void, so a caller learns of failure only through an exception.
	 */
	public void actuFicheroInformativo(java.math.BigDecimal idFichero, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	public java.math.BigDecimal borrarFicheroInformativo(java.math.BigDecimal idFichero, local.seguridad.InterfaceSesionUsuario isu)  throws java.rmi.RemoteException;
	/**
	 * Count half of the pair with getFicherosInformativos.
	 */
	public java.math.BigDecimal getTotalFicherosInformativos(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getFicherosInformativos(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	
	/**
	 * Returns a raw HashMap whose key and value types the signature does not fix.
	 */
	public java.util.HashMap getDestinatarios(String procedencia,String tipoEntidad,local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	
	/**
	 * Overload without a date. The other overload adds a java.util.Date before the session.
	 */
	public java.math.BigDecimal getMensajesPendientesLectura(local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;

	public java.math.BigDecimal getMensajesPendientesLectura(java.util.Date fecha,local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	
	/**
	 * Count half of the pair with getMensajesAgenda.
	 */
	public java.math.BigDecimal getTotalMensajesAgenda(java.util.HashMap filtro,local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	public java.util.ArrayList getMensajesAgenda(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * Paged list with no count method here.
	 */
	public java.util.ArrayList getEntidadesTipoSubtipo(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)
		throws java.rmi.RemoteException;
	/**
	 * Returns java.util.List, unlike most list methods here, which return ArrayList. Paging is by
	 * file id, rownum and numFilas.
	 */
	public List getDetalleEtgFicherosInformativos(java.math.BigDecimal idFichero, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	public List getFicherosInformativosRecibidos(local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Takes only the file id and the session, with no count or value argument.
	 */
	public java.math.BigDecimal modNumLecturasFicheroInformativo(java.math.BigDecimal idFichero,local.seguridad.InterfaceSesionUsuario isu)throws java.rmi.RemoteException;
	/**
	 * Takes a raw list of entidades gestoras along with the procedencia string.
	 */
	public java.util.ArrayList getDestinatariosETG(java.lang.String procedencia,java.util.ArrayList listEntidadesGestoras, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Takes the same InfoMensaje and session arguments as the two-argument enviarMensaje.
	 */
	public java.math.BigDecimal enviarMensajeTutor(net.obj.InfoMensaje info, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;	
	/**
	 * Takes a filter map only, with no paging arguments.
	 */
	public java.util.ArrayList getTutores(java.util.HashMap filtro, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
	/**
	 * Paged list with no count method here.
	 */
	public java.util.ArrayList getMensajesAutomaticosTutor(java.util.HashMap filtro, int rownum, int numFilas, local.seguridad.InterfaceSesionUsuario isu) throws java.rmi.RemoteException;
		
}
