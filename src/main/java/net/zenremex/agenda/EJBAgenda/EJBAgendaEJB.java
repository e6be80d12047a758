package net.zenremex.agenda.EJBAgenda;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.sql.DataSource;
import javax.transaction.Status;

import local.datos.Entidades;
import local.datos.Usuarios;
import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import local.util.T3Util;

import net.interfaces.InterfaceMensaje;
import net.zenremex.agenda.local.ConsultasAgenda;
import net.zenremex.agenda.util.CtesTablasAgenda;
import net.zenremex.agenda.util.EJBAgendaException;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoMensaje;
import net.servidor.util.UtilsServidor;
import net.util.CtesLocalUtil;
import net.util.SicasException;
import net.util.datos.UtilidadesDatos;

import org.apache.log4j.Logger;

public class EJBAgendaEJB implements SessionBean, CtesTablasAgenda, InterfaceMensaje, CtesLocalUtil {

    private SessionContext ctx;
    private ConsultasAgenda agQueries = null;

    transient Context l_ctx = null;
    transient DataSource l_ds = null;

    transient Logger myLog = Logger.getLogger(EJBAgendaEJB.class.getName());

    public EJBAgendaEJB() {
        agQueries = new ConsultasAgenda();
    }

    public void ejbActivate() {
        ejbCreate();
        myLog = Logger.getLogger(getClass());
    }

    public void ejbPassivate() {
        ejbRemove();
    }

    public void ejbRemove() {
        ctx = null;
        agQueries = null;
        myLog = null;
    }

    public void setSessionContext(SessionContext sc) {
        ctx = sc;
    }

    public void ejbCreate() {
        if (agQueries == null) {
            agQueries = new ConsultasAgenda();
        }
        myLog = Logger.getLogger(getClass());
    }

    /*
	 ****  MENSAJES ENVIADOS  ********************
     */
    /**
     * Borra un mensaje
     *
     * @param id -> Identificador del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje borrado con exito o un  numero
     * negativo si su borrado no ha tenido exito
     * @throws RemoteException
     */
    public BigDecimal borrarMensaje(BigDecimal id, InterfaceSesionUsuario infoUsuario) throws RemoteException {
        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS (?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, id.longValue());
            cs.setBigDecimal(3, new BigDecimal(infoUsuario.getIdUsuario()));
            cs.setBigDecimal(4, new BigDecimal(infoUsuario.getIdEntidadGestora()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                throw new EJBAgendaException("No se ha podido borrar el mensaje");
            }

            cs.close();
            conn.commit();

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra un mensaje enviado
     *
     * @param id -> Identificador del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje borrado con exito o un  numero
     * negativo si su borrado no ha tenido exito
     * @throws RemoteException
     */
    public BigDecimal borrarMensajeEnviado(BigDecimal id, InterfaceSesionUsuario infoUsuario) throws RemoteException {
        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_ENVI (?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, id.longValue());
            cs.setBigDecimal(3, new BigDecimal(infoUsuario.getIdUsuario()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                throw new EJBAgendaException("No se ha podido borrar el mensaje");
            }

            cs.close();
            conn.commit();

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra un mensaje recibido
     *
     * @param id -> Identificador del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje borrado con exito o un  numero
     * negativo si su borrado no ha tenido exito
     * @throws RemoteException
     */
    public BigDecimal borrarMensajeRecibido(BigDecimal id, InterfaceSesionUsuario infoUsuario) throws RemoteException {
        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_RECI (?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, id.longValue());
            cs.setBigDecimal(3, new BigDecimal(infoUsuario.getIdUsuario()));
            cs.setBigDecimal(4, new BigDecimal(infoUsuario.getIdEntidadGestora()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                throw new EJBAgendaException("No se ha podido borrar el mensaje");
            }

            cs.close();
            conn.commit();

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    private void modificaFiltroPorEntidades(HashMap filtro, InterfaceSesionUsuario isu) throws EJBAgendaException {
        try {
            filtro.put(IDEN_ETG_COMP, UtilsServidor.arrayList2orIncsv(isu.getEntidadesAccesibles(), IDEN_ETG_COMP));

        } catch (Exception ex) {
            myLog.error("No se han podido calcular las entidades para este usuario", ex);
            throw new EJBAgendaException("AGE-00000");
        }
    }

    /* **************************** MENSAJES PREDEFINIDOS ************************** */
    /**
     * Da de alta en la BBDD un nuevo mensaje predefinido y devuelve el identificador del insertado
     *
     * @param des -> descripcion
     * @param area -> area
     * @param po -> procedencia
     * @param pe -> programa/estudio
     * @param asunto -> asunto
     * @param texto -> texto del mensaje
     * @param activaenvio -> Activa envio
     * @param borrman -> Borrar manual
     * @param diascaduc -> dias de caducidad
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje predefinido insertado con exito o un  exception  N
     * segun el error:
     * <br> AGE-00001 -> Error en la insercion.
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal altaMensajePredefinido(String des, String area, BigDecimal po,
            BigDecimal pe, String asunto, String texto, boolean activaenvio,
            boolean borrman, BigDecimal diascaduc,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_PRED (?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2, des);
            cs.setString(3, area);
            cs.setBigDecimal(4, po);
            cs.setBigDecimal(5, pe);
            cs.setString(6, asunto);
            cs.setString(7, texto);
            cs.setString(8, activaenvio ? ACTIVA_ENVIO : NO_ACTIVA_ENVIO);
            cs.setString(9, borrman ? BORRADO_MANUAL : NO_BORRADO_MANUAL);
            cs.setBigDecimal(10, diascaduc);

            cs.executeUpdate();

            result = cs.getBigDecimal(1);
            if (result.longValue() < 0) {
                myLog.debug("No se ha podido dar de alta el Mensaje Predefinido");
                throw new EJBException("AGE-00001");
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Modifica un mensaje predefinido
     *
     * @param id -> identificador del mensaje predefinido
     * @param des -> descripcion
     * @param area -> area
     * @param po -> procedencia
     * @param pe -> programa/estudio
     * @param asunto -> asunto
     * @param texto -> texto del mensaje
     * @param activaenvio -> Activa envio
     * @param borrman -> Borrar manual
     * @param diascaduc -> dias de caducidad
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje predefinido modificado con exito o un  exception  N segun el
     * error:
     * <br> AGE-00002 -> Error en la modificacion.
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal modMensajePredefinido(BigDecimal id, String des, String area, BigDecimal po,
            BigDecimal pe, String asunto, String texto, boolean activaenvio,
            boolean borrman, BigDecimal diascaduc,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.MODI_MENS_PRED (?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, id.longValue());
            cs.setString(3, des);
            cs.setString(4, area);
            cs.setBigDecimal(5, po);
            cs.setBigDecimal(6, pe);
            cs.setString(7, asunto);
            cs.setString(8, texto);
            cs.setString(9, activaenvio ? ACTIVA_ENVIO : NO_ACTIVA_ENVIO);
            cs.setString(10, borrman ? BORRADO_MANUAL : NO_BORRADO_MANUAL);
            cs.setBigDecimal(11, diascaduc);

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido modificar el mensaje predefinido");
                throw new EJBException("AGE-00002");
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;

    }

    /**
     * Borra un mensaje predefinido
     *
     * @param id -> Identificador del mensaje predefinido
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje predefinido borrado
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal borrarMensajePredefinido(BigDecimal id, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_PRED(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, id.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            if (result.longValue() < 0) {
                myLog.debug("No se ha podido borrar el mensaje predefinido");
                throw new EJBException("AGE-00003");
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Devuelve el numero total de mensajes predefinidos
     *
     * @param filtro -> HashMap con el filtro
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal -> numero total de mensajes predefinidos
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalMensajesPredefinidos(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            myLog.debug("Filtro antes de formatearlo: " + filtro);
            if (filtro != null) {
                formateaValorFiltroMensPred(filtro);
                myLog.debug("Filtro despues: " + filtro);
            }

            result = agQueries.getTotalMensajesPredefinidos(conn, filtro);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Devuelve un arraylist con los mensajes predefinidos
     *
     * @param filtro -> HashMap con el filtro
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList conteniendo todos los mensajes predefinidos obtenidos
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesPredefinidos(HashMap filtro, int indice, int numeroResultados,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            myLog.debug("Filtro antes de formatearlo: " + filtro);
            if (filtro != null) {
                formateaValorFiltroMensPred(filtro);
                myLog.debug("Filtro despues: " + filtro);
            }

            result = agQueries.getMensajesPredefinidos(conn, filtro, indice, numeroResultados);
            result = formateaValoresMensajesPredefinidos(result);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public InfoMensaje getEstadoMensaje(BigDecimal idMensaje, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        InfoMensaje result = null;

        try {

            HashMap filtro = new HashMap();
            filtro.put(IDEN_MENS_MANU, "= " + idMensaje);

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getEstadoMensaje(conn, filtro);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    private ArrayList formateaValoresMensajesPredefinidos(ArrayList mensajes) {
        ArrayList alFormatResult = new ArrayList();
        InfoMensaje hmResult = null;
        String actiEnv = null;
        String borrManu = null;

        try {
            if (mensajes != null) {
                for (int i = 0; i < mensajes.size(); i++) {
                    hmResult = (InfoMensaje) mensajes.get(i);
                    actiEnv = (String) hmResult.get(ACTI_ENVI_MENS_PRED);
                    borrManu = (String) hmResult.get(BORR_MANU_MENS_PRED);
                    actiEnv = (actiEnv.equalsIgnoreCase(ACTIVA_ENVIO)) ? "true" : "false";
                    borrManu = (borrManu.equalsIgnoreCase(BORRADO_MANUAL)) ? "true" : "false";

                    hmResult.put(ACTI_ENVI_MENS_PRED, actiEnv);
                    hmResult.put(BORR_MANU_MENS_PRED, borrManu);
                    alFormatResult.add(hmResult);
                }
            }

        } catch (Exception ex) {
            myLog.error(ex);
        }
        return alFormatResult;
    }

    private void formateaValorFiltroMensPred(HashMap filtro) {
        String actiEnv = null;
        String borrManu = null;
        if (filtro.containsKey(ACTI_ENVI_MENS_PRED)) {
            actiEnv = (String) filtro.get(ACTI_ENVI_MENS_PRED);
            actiEnv = actiEnv.toLowerCase();
            if (actiEnv.endsWith("'true'")) {
                actiEnv = actiEnv.substring(0, actiEnv.indexOf("'true'"));
                actiEnv = actiEnv + "'S'";
            } else {
                actiEnv = actiEnv.substring(0, actiEnv.indexOf("'false'"));
                actiEnv = actiEnv + "'N'";
            }
            filtro.put(ACTI_ENVI_MENS_PRED, actiEnv);
        }

        if (filtro.containsKey(BORR_MANU_MENS_PRED)) {
            borrManu = (String) filtro.get(BORR_MANU_MENS_PRED);
            borrManu = borrManu.toLowerCase();
            if (borrManu.endsWith("'true'")) {
                borrManu = borrManu.substring(0, borrManu.indexOf("'true'"));
                borrManu = borrManu + "'S'";
            } else {
                borrManu = borrManu.substring(0, borrManu.indexOf("'false'"));
                borrManu = borrManu + "'N'";
            }
            filtro.put(BORR_MANU_MENS_PRED, borrManu);
        }
    }

    /*
	 **** MENSAJES EN GENERAL ******************
     */
    /**
     * Este metodo cierra la conexion, controla si por algun motivo  esta no se ha cerrado antes
     *
     */
    public BigDecimal enviarMensaje(InfoMensaje infoMens, InterfaceSesionUsuario isu) throws RemoteException {

        BigDecimal result = null;
        Connection conn = null;

        try {
            conn = FactoriaConexiones.getConnectionJTA(false, isu);
            myLog.debug("destinatarios0" + infoMens.getDestinatarios());
            //Extraemos la información necesaria del InfoMensaje para trabajar después más fácilmente
            BigDecimal smpId = infoMens.getIdMensajePredefinido();
            boolean blFicAdj = infoMens.tieneFicheroAdjunto();
            boolean blMensManu = (smpId == null);

            if (blMensManu) {//Envio manual: true
                result = enviarMensajeManual(conn, infoMens.getTipoDestinatarios(),
                        new ArrayList(infoMens.getDestinatarios()), blFicAdj,
                        infoMens.getAsunto(), infoMens.getTexto(), isu, false);
            } else {//Envio automatico: false
                result = enviarMensajeAutomatico(conn, smpId,
                        infoMens.getSubidentificadorMensaje(),
                        new HashMap(infoMens.getParametrosAsunto()),
                        new HashMap(infoMens.getParametrosTexto()),
                        blFicAdj, isu, false);
            }

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido enviar el mensaje");
                throw new Exception("No se ha podido enviar el mensaje");
            }

            if (result.longValue() == 0) { //Desactivado el envio de mensaje//
                return result;
            }

            /*
			 ****************************************************
                        *** DESTINATARIOS ******************************
			 **************************************************
             */
            //Colocamos en las tablas de destinatarios al resto de ETGs con el rol de receptor fijado
            ArrayList destinatarios = new ArrayList(infoMens.getDestinatarios());
            if (blMensManu) {//Tipo de Destinatarios si no es automatico//
                if (infoMens.getTipoDestinatarios().equals(ETG)) {//Si es <<Todas>> es necesario comprobar si hay alguna suspendida...
                    destinatarios = new ArrayList(etgDestinatariasNoSuspendidas(destinatarios));
                }
            } else {
                destinatarios = new ArrayList(etgDestinatariasNoSuspendidas(destinatarios));
            }

            for (int i = 0; i < destinatarios.size(); i++) {
                String dest = (String) destinatarios.get(i);
                try {
                    altaDestinatarioMensajeManual(conn, result, dest);
                } catch (EJBException ex) {
                    myLog.error(ex);
                    throw new EJBException("AGE-00006");
                }

            }

            //Colocamos en las tablas de recepcion al resto de ETGs con el rol de destinatario fijado 
            //Alta/modificacion de destinatarios-Recept
            try {
                if (blMensManu && !infoMens.getTipoDestinatarios().equals(ETG)
                        && !infoMens.getTipoDestinatarios().equals(TUTORES)) {//Si no es <<Todas>> habria que calcular los destinatarios
                    destinatarios = calculaDestinatarios(conn, infoMens.getTipoDestinatarios(), destinatarios, isu);

                }

                /**
                 * Verificamos que los destinatarios existan.
                 */
                if (destinatarios == null || destinatarios.isEmpty()) {
                    conn.rollback();
                    throw new EJBAgendaException("No existen destinatarios");
                }
                //TODO: revisar si se quiere meter destinatario generico con id destinatario o no
                altaRecepcionMensaje(conn, result, destinatarios, smpId, null);

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            /*
			 ****************************************************
                        ****** FICHEROS ADJUNTOS ***********************
			 ****************************************************
             */
            if (blFicAdj) {
                try {
                    trataFicherosAdjuntos(conn, result, destinatarios, infoMens.getFicherosAdjuntos(), isu);

                } catch (Exception ex) {
                    myLog.error(ex);
                    throw new EJBAgendaException(ex.getMessage());
                }
            }
            if (FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                conn.commit();
            }

        } catch (Exception ex) {
            try {
                if (FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                    conn.rollback();
                }
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;

    }//final enviarMensaje//

    //**********************
    public BigDecimal enviarMensaje(InfoMensaje infoMens, InterfaceSesionUsuario isu, boolean transaccion) throws RemoteException {

        BigDecimal result = null;
        Connection conn = null;

        try {

            if (!transaccion) {
                return enviarMensaje(infoMens, isu);
            }

            conn = FactoriaConexiones.getConnectionJTA(false, isu);
            myLog.debug("Destinatarios :" + infoMens.getDestinatarios());

            //Extraemos la información necesaria del InfoMensaje para trabajar después más fácilmente
            BigDecimal smpId = infoMens.getIdMensajePredefinido();
            boolean blFicAdj = infoMens.tieneFicheroAdjunto();
            boolean blMensManu = (smpId == null);

            if (blMensManu) { //Envio manual: true 
                result = enviarMensajeManual(conn, infoMens.getTipoDestinatarios(),
                        new ArrayList(infoMens.getDestinatarios()), blFicAdj,
                        infoMens.getAsunto(), infoMens.getTexto(), isu, transaccion);
            } else {//Envio automatico: false 
                result = enviarMensajeAutomatico(conn, smpId,
                        infoMens.getSubidentificadorMensaje(),
                        new HashMap(infoMens.getParametrosAsunto()),
                        new HashMap(infoMens.getParametrosTexto()),
                        blFicAdj, isu, transaccion);
            }

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido enviar el mensaje VAL: NEG");
                return result;
            }

            if (result.longValue() == 0) { //Desactivado el envio de mensaje//
                myLog.debug("No se ha podido enviar el mensaje VAL: 0");
                return result;
            }

            /*
			 ****************************************************
                        ****** DESTINATARIOS ******************************
			 ****************************************************
             */
            //Colocamos en las tablas de destinatarios al resto de ETGs con el rol de receptor fijado 
            ArrayList destinatarios = new ArrayList(infoMens.getDestinatarios());
            if (blMensManu) {//Tipo de Destinatarios si no es automatico//
                if (infoMens.getTipoDestinatarios().equals(ETG)) {//Si es <<Todas>> es necesario comprobar si hay alguna suspendida...
                    destinatarios = new ArrayList(etgDestinatariasNoSuspendidas(destinatarios));
                }
            } else {
                destinatarios = new ArrayList(etgDestinatariasNoSuspendidas(destinatarios));
            }

            for (int i = 0; i < destinatarios.size(); i++) {
                String dest = (String) destinatarios.get(i);
                try {
                    altaDestinatarioMensajeManual(conn, result, dest);
                } catch (EJBException ex) {
                    myLog.error(ex);
                    throw new EJBException("AGE-00006");
                }

            }

            //Colocamos en las tablas de recepcion al resto de ETGs con el rol de destinatario fijado 
            //Alta/modificacion de destinatarios-Recept
            try {
                if (blMensManu && !infoMens.getTipoDestinatarios().equals(ETG)) {//Si no es <<Todas>> habria que calcular los destinatario

                    destinatarios = calculaDestinatarios(conn, infoMens.getTipoDestinatarios(), destinatarios, isu);
                }

                /**
                 * Verificamos que los destinatarios existan.
                 */
                if (destinatarios == null || destinatarios.isEmpty()) {
                    conn.rollback();
                    throw new EJBAgendaException("No existen destinatarios");
                }
                //TODO: revisar si se quiere meter destinatario generico con id destinatario o no
                altaRecepcionMensaje(conn, result, destinatarios, smpId, null);

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            /*
			 ****************************************************
                        ****** FICHEROS ADJUNTOS ***********************
			 ****************************************************
             */
            if (blFicAdj) {
                try {
                    trataFicherosAdjuntos(conn, result, destinatarios, infoMens.getFicherosAdjuntos(), isu);

                } catch (Exception ex) {
                    myLog.error(ex);
                    throw new EJBAgendaException(ex.getMessage());
                }
            }
            if (FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                conn.commit();
            }

        } catch (Exception ex) {
            try {
                if (FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                    conn.rollback();
                }
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;

    }

    public BigDecimal enviarMensajeTutor(InfoMensaje infoMens, InterfaceSesionUsuario isu) throws RemoteException {

        boolean transaccion = true;
        BigDecimal result = null;
        Connection conn = null;

        try {
            conn = FactoriaConexiones.getConnectionJTA(false, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("enviarMensajeTutor::Destinatarios :" + infoMens.getDestinatarios());
            }
            String perCod = infoMens.getPfsMsjTutor();
            if (myLog.isDebugEnabled()) {
                myLog.debug("enviarMensajeTutor::Id Pfs :" + perCod);
            }
            //Extraemos la información necesaria del InfoMensaje para trabajar después más fácilmente
            BigDecimal smpId = infoMens.getIdMensajePredefinido();
            if (myLog.isDebugEnabled()) {
                myLog.debug("enviarMensajeTutor::Smp Id :" + smpId);
            }
            boolean blFicAdj = infoMens.tieneFicheroAdjunto();
            boolean blMensManu = (smpId == null);

            if (blMensManu) { //Envio manual: true 
                if (myLog.isDebugEnabled()) {
                    myLog.debug("enviarMensajeTutor:: Envio manual :");
                }
                result = enviarMensajeManual(conn, infoMens.getTipoDestinatarios(),
                        new ArrayList(infoMens.getDestinatarios()), blFicAdj,
                        infoMens.getAsunto(), infoMens.getTexto(), isu, transaccion, perCod);
            } else {//Envio automatico: false
                if (myLog.isDebugEnabled()) {
                    myLog.debug("enviarMensajeTutor:: Envio automático :");
                }
                if (myLog.isDebugEnabled()) {
                    myLog.debug("enviarMensajeTutor::infoMens.getParametrosAsunto() :" + infoMens.getParametrosAsunto());
                }
                if (myLog.isDebugEnabled()) {
                    myLog.debug("enviarMensajeTutor::infoMens.getParametrosTexto() :" + infoMens.getParametrosTexto());
                }
                result = enviarMensajeAutomatico(conn, smpId,
                        infoMens.getSubidentificadorMensaje(),
                        new HashMap(infoMens.getParametrosAsunto()),
                        new HashMap(infoMens.getParametrosTexto()),
                        blFicAdj, isu, transaccion, perCod);
            }

            if (result.longValue() < 0) {
                if (myLog.isDebugEnabled()) {
                    myLog.debug("No se ha podido enviar el mensaje VAL: NEG");
                }
                return result;
            }

            if (result.longValue() == 0) { //Desactivado el envio de mensaje//
                if (myLog.isDebugEnabled()) {
                    myLog.debug("No se ha podido enviar el mensaje VAL: 0");
                }
                return result;
            }

            /*
			 ****************************************************
                        ****** DESTINATARIOS ******************************
			 ****************************************************
             */
            //Colocamos en las tablas de destinatarios al resto de ETGs con el rol de receptor fijado 
            ArrayList destinatarios = new ArrayList(infoMens.getDestinatarios());
            if (myLog.isDebugEnabled()) {
                myLog.debug("destinatarios antes del for =" + destinatarios);
            }
            if (destinatarios != null && destinatarios.size() > 0) {
                for (int i = 0; i < destinatarios.size(); i++) {
                    String dest = (String) destinatarios.get(i);
                    try {
                        altaDestinatarioMensajeManual(conn, result, dest);
                    } catch (EJBException ex) {
                        if (myLog.isDebugEnabled()) {
                            myLog.error(ex);
                        }
                        throw new EJBException("AGE-00006");
                    }

                }
            }

            if (myLog.isDebugEnabled()) {
                myLog.debug("destinatarios=" + destinatarios);
            }

            /* Si no hay destinatarios se usa la entidad gestora generica */
            try {
                if (destinatarios == null || destinatarios.isEmpty()) {
                    if (myLog.isDebugEnabled()) {
                        myLog.debug("destinatarios==null || destinatarios.isEmpty()");
                    }
                    String idETGGen = isu.getIdEntidadGestoraGenerica();
                    destinatarios.add(idETGGen);
                }

                /**
                 * Verificamos que los destinatarios existan.
                 */
                if (destinatarios == null || destinatarios.isEmpty()) {
                    conn.rollback();
                    throw new EJBAgendaException("No existen destinatarios");
                }
                //TODO: revisar si se quiere meter destinatario generico con id destinatario o no
                altaRecepcionMensajeTutor(conn, result, destinatarios, smpId, isu);
            } catch (EJBException ex) {
                if (myLog.isDebugEnabled()) {
                    myLog.error(ex);
                }
                throw ex;
            }

            /*
			 ****************************************************
                        ****** FICHEROS ADJUNTOS ***********************
			 ****************************************************
             */
            if (blFicAdj) {
                try {
                    trataFicherosAdjuntos(conn, result, destinatarios, infoMens.getFicherosAdjuntos(), isu);

                } catch (Exception ex) {
                    if (myLog.isDebugEnabled()) {
                        myLog.error(ex);
                    }
                    throw new EJBAgendaException(ex.getMessage());
                }
            }
            if (FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                conn.commit();
            }

        } catch (Exception ex) {
            try {
                if (myLog.isDebugEnabled()) {
                    myLog.error("error, enviarMensajeTutor");
                }
                if (FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                    conn.rollback();
                }
            } catch (Exception ee) {
            }
            if (myLog.isDebugEnabled()) {
                myLog.error(ex);
            }
            throw new EJBAgendaException(ex.getMessage());

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }

        return result;
    }

    public List etgDestinatariasNoSuspendidas(List etgDest) throws Exception {
        /* Sustituye las entidades suspendidas por la entidad que recibe sus mensajes.*/
        List etgRet = new ArrayList(etgDest);
        if (etgDest != null && etgDest.size() > 0) {
            Entidades enti = new Entidades();
            List etgSusp = enti.getSuspendidasEG();

            if (etgSusp != null && etgSusp.size() > 0) {
                for (int i = 0; i < etgSusp.size(); i++) {
                    Map datosEtg = (Map) etgSusp.get(i);
                    String idEtg = (String) datosEtg.get("CAM_SEG_ETG_ID");
                    if (etgDest.contains(idEtg)) {
                        etgRet.remove(idEtg);
                        String idEtgRecMen = (String) datosEtg.get("CAM_SEG_ETG_REC_MEN_ID");
                        if (!etgDest.contains(idEtgRecMen)) {
                            etgRet.add(idEtgRecMen);
                        }
                    }
                }
            }
        }
        return etgRet;
    }

    protected BigDecimal trataFicherosAdjuntos(Connection conn, BigDecimal idMens, List lsDest, List lsFichAdj, InterfaceSesionUsuario isu) throws Exception {
        BigDecimal result = null;
        try {
            for (int i = 0; i < lsFichAdj.size(); i++) {

                HashMap hmFichTmp = (HashMap) lsFichAdj.get(i);

                if (hmFichTmp == null) {
                    myLog.debug("No se han adjuntado los fichero correctamente");
                    throw new Exception("No se han adjuntado los fichero correctamente");
                }
                // Guardamos el nombre del fichero en la BBDD
                final String strNomFich = (String) hmFichTmp.get("CAM_AGE_FIC_NOM");
                Object oFichero = hmFichTmp.get("FICHERO");
                if (strNomFich == null || oFichero == null) {
                    myLog.debug("No se han adjuntado los fichero correctamente");
                    throw new Exception("No se han adjuntado los fichero correctamente");
                }
                myLog.debug("NombreFic: " + strNomFich);
                compruebaNombreFichero(strNomFich);

                result = insertarFicherosAdjuntos(conn, idMens, strNomFich);

                if (result.longValue() < 0) {
                    myLog.debug("Error insertando los ficheros adjuntos");
                    throw new Exception("Error insertando los ficheros adjuntos");
                }

                myLog.debug("Vamos a guardar el fichero");
                guardarFicherosAdjuntos(idMens, oFichero, strNomFich, lsDest, isu);

            }

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }

        return result;
    }

    private static void compruebaNombreFichero(String nombre) throws SicasException {
        if (nombre == null || nombre.length() == 0 || nombre.indexOf('/') >= 0
                || nombre.indexOf('\\') >= 0 || nombre.indexOf('\0') >= 0
                || nombre.equals(".") || nombre.equals("..")) {
            throw new SicasException("Nombre de fichero no valido");
        }
    }

    private BigDecimal insertarFicherosAdjuntos(Connection conn, BigDecimal idMens, String strNomFich) throws Exception {
        BigDecimal result = null;
        try {
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_ENVI_FICH_ADJU(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMens.longValue());
            cs.setString(3, strNomFich);

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido insertar el fichero adjunto");
                throw new SicasException("No se ha podido insertar el fichero adjunto");
            }

            cs.close();

        } catch (Exception ex) {
            myLog.error(ex);
            throw new SicasException(ex.getMessage());
        }
        return result;
    }

    private void guardarFicherosAdjuntos(BigDecimal idMens, Object oFichero,
            final String strNomFich, List lsDest, InterfaceSesionUsuario isu) throws Exception {
        try {

            byte[] bAr = null;
            if (oFichero instanceof String) {
                myLog.debug("NOs pasan la ruta: " + oFichero);
                // La ruta ha de quedar dentro de la carpeta de la entidad del usuario
                if (!T3Util.estaDentroDe(T3Util.getPathAbsoluto("usuarios", isu.getIdEntidadGestora()),
                        T3Util.getPathAbsoluto("usuarios", (String) oFichero))) {
                    throw new SicasException("Ruta de fichero no valida");
                }
                bAr = T3Util.getTotalBytesFichero(T3Util.getInputStream("usuarios", (String) oFichero));

                myLog.debug("ByteArray: " + bAr);

            } else {
                bAr = (byte[]) oFichero;
            }

            compruebaNombreFichero(strNomFich);
            String ruta = "/mensajes";
            ruta += "/" + idMens.longValue();
            myLog.debug("Ruta para guardar: " + ruta);

            for (int j = 0; j < lsDest.size(); j++) {
                String dest = (String) lsDest.get(j);
                T3Util.creaDirectorios(dest + ruta);
                myLog.debug("dest para guardar: " + dest);

                UtilsServidor.guardarFichero("usuarios", bAr, dest + ruta + "/" + strNomFich);
            }

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
    }

    public byte[] getFicheroAdjunto(BigDecimal idMen, String nomFic, InterfaceSesionUsuario isu) throws Exception {

        byte[] bAr = null;
        try {
            compruebaNombreFichero(nomFic);
            String ruta = "";
            String proceso = isu.getProceso();
            if (proceso != null && proceso.equals("AGENDA_TUTOR")) {
                String idETGGen = isu.getIdEntidadGestoraGenerica();
                if (idETGGen != null) {
                    ruta += new BigDecimal(idETGGen);
                }
            } else {
                ruta += new BigDecimal(isu.getIdEntidadGestora()).longValue();
            }
            ruta += "/mensajes";
            ruta += "/" + idMen.longValue();
            ruta += "/" + nomFic;
            myLog.debug("ruta: " + ruta);

            bAr = T3Util.getTotalBytesFichero(T3Util.getInputStream("usuarios", ruta));

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
        return bAr;
    }

    public BigDecimal mensajeLeido(BigDecimal idMensaje, InterfaceSesionUsuario isu) throws Exception {

        BigDecimal result = null;
        Connection conn = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.LECT_MENS_ENVI(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMensaje.longValue());
            cs.setBigDecimal(3, new BigDecimal(isu.getIdEntidadGestora()));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido marcar el mensaje como leido");
                throw new EJBAgendaException("AGE-0027");
            }
            cs.close();
            conn.commit();

        } catch (EJBAgendaException ejbEx) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ejbEx);
            throw ejbEx;

        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());
        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;
    }

    /**
     * Marca un mensaje como Tratado
     *
     * @param idMensaje -> Identificador del mensaje
     * @return BigDecimal -> resultado del marcado
     * @throws Exception
     */
    public BigDecimal mensajeTratado(BigDecimal idMensaje, InterfaceSesionUsuario isu) throws Exception {

        BigDecimal result = null;
        Connection conn = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.TRAC_MENS_ENVI(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMensaje.longValue());
            cs.setBigDecimal(3, new BigDecimal(isu.getIdEntidadGestora()));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido marcar el mensaje como tratado");
                throw new EJBAgendaException("AGE-00028");
            }
            cs.close();
            conn.commit();

        } catch (EJBAgendaException ejbEx) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ejbEx);
            throw ejbEx;

        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw ex;
        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;
    }

    /*
	 ****  MENSAJES AUTOMATICOS ************************
     */
    /**
     * Envia un mensaje automatico a las entidades afectadas
     *
     * @param idMensaje -> identificador del mensaje predefinido
     * @param subid -> Código a insertar.
     * @param paramAsunto -> hashmap con el asunto y los parametros
     * @param paramTexto -> hashmap con el texto y los parametros
     * @param ficheroAdjunto -> indica si el mensaje lleva fichero adjunto
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un  exception N segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws Exception
     * @throws RemoteException
     */
    private BigDecimal enviarMensajeAutomatico(Connection conn, BigDecimal idMensaje, BigDecimal subid,
            HashMap paramAsunto, HashMap paramTexto, boolean ficheroAdjunto,
            InterfaceSesionUsuario infoUsuario, boolean transaccion) throws Exception {

        BigDecimal result = null;

        try {

            //Obtenemos el mensaje predefinido
            HashMap hmMensaje = null;
            try {
                HashMap filtro = new HashMap();
                filtro.put(IDEN_MENS_PRED, " = " + idMensaje.longValue());
                ArrayList msjPred = agQueries.getMensajesPredefinidos(conn, filtro, 0, 0);
                if (msjPred == null || msjPred.isEmpty()) {
                    throw new EJBException("AGE-00004");
                }
                hmMensaje = (HashMap) msjPred.get(0);

                // Comprobamos si hay que enviar el mensaje o no
                String actEnvSms = (String) hmMensaje.get(ACTI_ENVI_MENS_PRED);
                if (actEnvSms.equals(NO_ACTIVA_ENVIO)) {
                    if (myLog.isDebugEnabled()) {
                        myLog.debug("NO MANDAMOS Mensaje predefinido -> check 'Envio mensaje' marcado como NO. IdMsj:" + idMensaje.toString());
                    }
                    return new BigDecimal(0);
                }

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_AUTO (?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);

            //Fijamos los parametros
            String idETG = infoUsuario.getIdEntidadGestora();
            String idUsuario = infoUsuario.getIdUsuario();
            String asunto = (String) hmMensaje.get(ASUN_MENS_PRED);
            if (myLog.isInfoEnabled()) {
                myLog.info("Asunto mens pred :" + asunto);
            }
            if (asunto == null) {
                return new BigDecimal("-1");
            }

            asunto = new String(UtilsServidor.filtraContenido(asunto.getBytes(), paramAsunto));

            String texto = (String) hmMensaje.get(TEXT_MENS_PRED);
            if (myLog.isInfoEnabled()) {
                myLog.info("Texto: " + texto);
            }
            if (texto == null) {
                return new BigDecimal("-1");
            }

            texto = new String(UtilsServidor.filtraContenido(texto.getBytes(), paramTexto));
            String indFicheroAdjunto = ficheroAdjunto ? FICHERO_ADJUNTO : NO_FICHERO_ADJUNTO;

            if (myLog.isInfoEnabled()) {
                myLog.info("idUsuario :" + idUsuario);
                myLog.info("idEntidadGestora :" + idETG);
                myLog.info("asunto filtrado: " + asunto);
                myLog.info("texto" + texto);
                myLog.info("Id mensaje: " + idMensaje);
                myLog.info("Fichero Adjunto :" + indFicheroAdjunto);
                myLog.info("Sub identificador: " + subid);
            }

            if (transaccion && (idUsuario == null || idETG == null || asunto == null || texto == null || idMensaje == null)) {
                return new BigDecimal("-1");
            }

            cs.setBigDecimal(2, new BigDecimal(idETG));
            cs.setBigDecimal(3, new BigDecimal(idUsuario));
            cs.setString(4, asunto);
            cs.setString(5, texto);

            cs.setString(6, "05");//Mensaje automatico
            cs.setString(7, "N");//Mensaje activo al crearse
            cs.setBigDecimal(8, idMensaje);
            if (subid != null) {
                cs.setBigDecimal(9, subid);
            } else {
                cs.setNull(9, Types.NUMERIC);
            }
            cs.setNull(10, Types.NUMERIC);
            cs.setString(11, indFicheroAdjunto);

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        }
        return result;
    }

    /**
     * Envia un mensaje automatico a las entidades afectadas
     *
     * @param idMensaje -> identificador del mensaje predefinido
     * @param subid -> Código a insertar.
     * @param paramAsunto -> hashmap con el asunto y los parametros
     * @param paramTexto -> hashmap con el texto y los parametros
     * @param ficheroAdjunto -> indica si el mensaje lleva fichero adjunto
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un exception N segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws Exception
     * @throws RemoteException
     */
    private BigDecimal enviarMensajeAutomatico(Connection conn, BigDecimal idMensaje, BigDecimal subid,
            HashMap paramAsunto, HashMap paramTexto, boolean ficheroAdjunto,
            InterfaceSesionUsuario infoUsuario, boolean transaccion, String perCod) throws Exception {

        BigDecimal result = null;

        try {

            //Obtenemos el mensaje predefinido
            HashMap hmMensaje = null;
            try {
                HashMap filtro = new HashMap();
                filtro.put(IDEN_MENS_PRED, " = " + idMensaje.longValue());
                ArrayList msjPred = agQueries.getMensajesPredefinidos(conn, filtro, 0, 0);
                if (msjPred == null || msjPred.isEmpty()) {
                    throw new EJBException("AGE-00004");
                }
                hmMensaje = (HashMap) msjPred.get(0);

                // Comprobamos si hay que enviar el mensaje o no
                String actEnvSms = (String) hmMensaje.get(ACTI_ENVI_MENS_PRED);
                if (actEnvSms.equals(NO_ACTIVA_ENVIO)) {
                    if (myLog.isDebugEnabled()) {
                        myLog.debug("NO MANDAMOS Mensaje predefinido -> check 'Envio mensaje' marcado como NO. IdMsj:" + idMensaje.toString());
                    }
                    return new BigDecimal(0);
                }
                if (myLog.isInfoEnabled()) {
                    myLog.info("msjPred :" + msjPred);
                }

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_AUTO (?,?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);

            //Fijamos los parametros
            String idETG = infoUsuario.getIdEntidadGestora();
            String idUsuario = infoUsuario.getIdUsuario();
            String asunto = (String) hmMensaje.get(ASUN_MENS_PRED);
            if (myLog.isInfoEnabled()) {
                myLog.info("Asunto mens pred :" + asunto);
            }
            if (asunto == null) {
                return new BigDecimal("-1");
            }
            if (myLog.isInfoEnabled()) {
                myLog.info("paramAsunto: " + paramAsunto);
            }
            asunto = new String(UtilsServidor.filtraContenido(asunto.getBytes(), paramAsunto));

            String texto = (String) hmMensaje.get(TEXT_MENS_PRED);
            if (myLog.isInfoEnabled()) {
                myLog.info("paramTexto: " + paramTexto);
            }
            if (myLog.isInfoEnabled()) {
                myLog.info("Texto: " + texto);
            }
            if (texto == null) {
                return new BigDecimal("-1");
            }

            texto = new String(UtilsServidor.filtraContenido(texto.getBytes(), paramTexto));
            if (myLog.isInfoEnabled()) {
                myLog.info("Texto 2: " + texto);
            }
            String indFicheroAdjunto = ficheroAdjunto ? FICHERO_ADJUNTO : NO_FICHERO_ADJUNTO;
            if (myLog.isInfoEnabled()) {
                myLog.info("Texto 3: " + texto);
            }
            if (myLog.isInfoEnabled()) {
                myLog.info("idUsuario :" + idUsuario);
                myLog.info("idEntidadGestora :" + idETG);
                myLog.info("asunto filtrado: " + asunto);
                myLog.info("texto" + texto);
                myLog.info("Id mensaje: " + idMensaje);
                myLog.info("Fichero Adjunto :" + indFicheroAdjunto);
                myLog.info("Sub identificador: " + subid);
            }

            if (transaccion && (idUsuario == null || idETG == null || asunto == null || texto == null || idMensaje == null)) {
                return new BigDecimal("-1");
            }

            cs.setBigDecimal(2, new BigDecimal(idETG));
            cs.setBigDecimal(3, new BigDecimal(idUsuario));
            cs.setString(4, asunto);
            cs.setString(5, texto);

            cs.setString(6, TUTORES);//Mensaje automatico Tutor
            cs.setString(7, "N");//Mensaje activo al crearse
            cs.setBigDecimal(8, idMensaje);
            if (subid != null) {
                cs.setBigDecimal(9, subid);
            } else {
                cs.setNull(9, Types.NUMERIC);
            }
            cs.setNull(10, Types.NUMERIC);
            cs.setString(11, indFicheroAdjunto);

            cs.setBigDecimal(12, new BigDecimal(perCod));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        }
        return result;
    }

    /**
     * Devuelve el numero total de mensajes automaticos segun el filtro proporcionado
     *
     * @param filtro -> HashMap con el filtro
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal -> numero total de mensajes automaticos
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalMensajesAutomaticos(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalMensajesAutomaticos(conn, filtro);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Devuelve un arraylist con todos los mensajes automaticos segun el filtro y el rango de resultados especificado
     *
     * @param filtro -> HashMap con el filtro
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList conteniendo todos los mensajes obtenidos
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesAutomaticos(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        if (myLog.isDebugEnabled()) {
            myLog.debug("getMensajesAutomaticos::");
        }
        Connection conn = null;
        ArrayList result = null;

        try {
            if (filtro == null) {
                filtro = new HashMap();
            }

            //ETG_ID_REC=ETGs al cargo del usuario.
            //Si ha sido enviado para si mismo (tutor) no puede filtrar por CAM_AGE_ETG_IDE_REC.
            if (!(" = " + TUTORES).equalsIgnoreCase((String) filtro.get(TIPO_DEST_MENS_MANU))) {
                filtro.put(ID_ENTIDAD_RECEPTORA, "=" + infoUsuario.getIdEntidadGestora());
            }

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesAutomaticos(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException();
        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra un mensaje automatico
     *
     * @param smp_id -> Identificador del mensaje automatico
     * @param isu -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje automatico borrado con exito o un  exception N segun el
     * error:
     * <br>SicasException -> Error en el borrado.
     * @throws SicasException
     * @throws RemoteException
     */
    public BigDecimal borrarMensajeAutomatico(BigDecimal smp_id, InterfaceSesionUsuario isu) throws SicasException, SQLException, RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_ENVI_PRED(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, smp_id);
            cs.setBigDecimal(3, new BigDecimal(isu.getIdUsuario()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();
            conn.commit();
        } catch (Exception ex) {
            conn.rollback();
            myLog.error(ex);
            throw new SicasException("Excepcion en EJBAgendaEJB.borrarMensajeAutomatico.", ex);

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
                myLog.error(ee);
            }
        }
        return result;
    }

    public BigDecimal borrarMensajeAutomatico(BigDecimal smp_id, InterfaceSesionUsuario isu, SessionContext sc) throws SicasException, RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_ENVI_PRED(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, smp_id);
            cs.setBigDecimal(3, new BigDecimal(isu.getIdUsuario()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();
            conn.commit();
        } catch (Exception ex) {
            sc.setRollbackOnly();
            myLog.error(ex);
            throw new SicasException("Excepcion en EJBAgendaEJB.borrarMensajeAutomatico.", ex);
        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
                myLog.error(ee);
            }
        }
        return result;
    }

    public BigDecimal borrarMensajesAutomaticosListaMensPre(ArrayList smp_ids, InterfaceSesionUsuario isu) throws Exception {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_ENVI_PRED_LIST_MENS(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            String ids = smp_ids.toString();
            ids = ids.substring(1, ids.length() - 1);
            cs.setString(2, ids);
            cs.setBigDecimal(3, new BigDecimal(isu.getIdUsuario()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();
            conn.commit();

        } catch (Exception ex) {
            conn.rollback();
            myLog.error(ex);
            throw ex;

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;
    }

    public HashMap borrarMensajesAutomaticosCaducados(InterfaceSesionUsuario infoUsuario) throws RemoteException {

        int iTotal = 0;
        int errors = 0;
        Connection conn = null;
        BigDecimal result = null;
        HashMap ret = new HashMap();

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            myLog.debug("Borrando mensajes caducados");

            //Borramos los mensajes
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_AUTO_CADU(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, new BigDecimal(infoUsuario.getIdUsuario()));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            myLog.debug("Num de mensajes borrados:" + result);
            iTotal += result.intValue();

            //Borrado de ficheros adjuntos
            int termini = 0;
            int terminiDef = 0;
            // Tiempo para la llamada Borra y Definitivamente Borrado
            terminiDef = Integer.parseInt(infoUsuario.getValor("TERM_MIN_ANTIG_ESBOR_DEF_MIS").toString());
            // Tiempo para la llamada Borra.
            termini = Integer.parseInt(infoUsuario.getValor("TERM_MIN_ANTIG_ESBOR_MISSATGES").toString());

            myLog.debug("TERMINI RECUPERAT BBDD: " + termini);

            ret = agQueries.borraFichAdjMensajesCaducados(conn, termini, terminiDef, infoUsuario);

            iTotal += Integer.parseInt((String) ret.get("TOTAL"));
            errors += Integer.parseInt((String) ret.get("KO"));

            cs.close();
            cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_AUTO_CADU_DEFINITIU(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, new BigDecimal(terminiDef));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            myLog.debug("Num de mensajes borrados - ESB DEFINITIU:" + result);
            iTotal += result.intValue();

            cs.close();
            cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_AUTO_ESBORRAT_CADU(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, new BigDecimal(termini));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            myLog.debug("Num de mensajes borrados - auto caducats:" + result);
            myLog.debug("TERMINI RECUPERAT BBDD: " + termini);
            cs.close();
            conn.commit();

            // Num total de mensajes borrats.
            iTotal += result.intValue();

        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }

        // Montamos el hashmap para devolverlo
        ret.put("TOTAL", Integer.toString(iTotal));
        ret.put("KO", Integer.toString(errors));

        return ret;
    }

    public BigDecimal borrarMensajesAutomaticosListaETGS(ArrayList l_etg, InterfaceSesionUsuario isu) throws Exception {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_ENVI_PRED_LIST_ETGS(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            String etgs = l_etg.toString();
            etgs = etgs.substring(1, etgs.length() - 1);
            cs.setString(2, etgs);
            cs.setBigDecimal(3, new BigDecimal(isu.getIdUsuario()));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();

            conn.commit();

        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (Exception rl) {
            }
            myLog.error(ex);
            throw ex;

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;
    }

    
    public BigDecimal borrarMensajesAutomaticosListaSubid(ArrayList l_subid, InterfaceSesionUsuario isu) throws Exception {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_ENVI_PRED_LIST_SID(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            String subids = l_subid.toString();
            subids = subids.substring(1, subids.length() - 1);
            cs.setString(2, subids);
            cs.setBigDecimal(3, new BigDecimal(isu.getIdUsuario()));
            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();

            conn.commit();

        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (Exception rl) {
            }
            myLog.error(ex);
            throw ex;

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ee) {
            }
        }
        return result;
    }

    /*
	 **** MENSAJES MANUALES ********************
     */
    /**
     * Envia un mensaje manual a las entidades afectadas
     *
     * @param tipoDestinatarios -> Tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> Id de los destinatarios para calcular las entidades que son afectadas por el mensaje. En el
     * caso de que sea null se calculan
     * @param ficheroAdjunto -> indica si el mensaje lleva fichero adjunto
     * @param asunto -> asunto
     * @param texto -> texto del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un  exception N segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws Exception
     * @throws RemoteException
     */
    protected BigDecimal enviarMensajeManual(Connection conn,
            String tipoDestinatarios, ArrayList destinatarios,
            boolean ficheroAdjunto, String asunto,
            String texto, InterfaceSesionUsuario infoUsuario, boolean transaccion) throws RemoteException {

        BigDecimal result = null;

        try {
            String idUsuario = infoUsuario.getIdUsuario();
            String idETG = infoUsuario.getIdEntidadGestora();

            if (myLog.isInfoEnabled()) {
                myLog.info("idUsuario :" + idUsuario);
                myLog.info("idEntidadGestora :" + idETG);
                myLog.info("Asunto :" + asunto);
                myLog.info("Texto :" + texto);
                myLog.info("Tipo Destinatarios :" + tipoDestinatarios);
            }
            if (transaccion && (idUsuario == null || idETG == null || asunto == null || texto == null || tipoDestinatarios == null)) {
                return new BigDecimal("-1");
            }

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_MANU (?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, new BigDecimal(idETG));
            cs.setBigDecimal(3, new BigDecimal(idUsuario));
            cs.setString(4, asunto);
            cs.setString(5, texto);
            cs.setString(6, tipoDestinatarios);
            cs.setString(7, "N");//Mensaje activo al crearse
            cs.setString(8, null);
            cs.setString(9, ficheroAdjunto ? FICHERO_ADJUNTO : NO_FICHERO_ADJUNTO);

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");
        }
        return result;
    }//enviarMensajeManual//

    /**
     * Envia un mensaje manual a las entidades afectadas
     *
     * @param tipoDestinatarios -> Tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> Id de los destinatarios para calcular las entidades que son afectadas por el mensaje. En el
     * caso de que sea null se calculan
     * @param ficheroAdjunto -> indica si el mensaje lleva fichero adjunto
     * @param asunto -> asunto
     * @param texto -> texto del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un  exception N segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws Exception
     * @throws RemoteException
     */
    protected BigDecimal enviarMensajeManual(Connection conn,
            String tipoDestinatarios, ArrayList destinatarios,
            boolean ficheroAdjunto, String asunto,
            String texto, InterfaceSesionUsuario infoUsuario, boolean transaccion, String perCod) throws RemoteException {

        BigDecimal result = null;

        try {
            String idUsuario = infoUsuario.getIdUsuario();
            String idETG = infoUsuario.getIdEntidadGestora();

            if (myLog.isInfoEnabled()) {
                myLog.info("idUsuario :" + idUsuario);
                myLog.info("idEntidadGestora :" + idETG);
                myLog.info("Asunto :" + asunto);
                myLog.info("Texto :" + texto);
                myLog.info("Tipo Destinatarios :" + tipoDestinatarios);
                myLog.info("Persona fisica :" + perCod);
            }
            if (transaccion && (idUsuario == null || idETG == null || asunto == null || texto == null || tipoDestinatarios == null)) {
                return new BigDecimal("-1");
            }

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_MANU (?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, new BigDecimal(idETG));
            cs.setBigDecimal(3, new BigDecimal(idUsuario));
            cs.setString(4, asunto);
            cs.setString(5, texto);
            cs.setString(6, TUTORES);
            cs.setString(7, "N");//Mensaje activo al crearse
            cs.setString(8, null);
            cs.setString(9, ficheroAdjunto ? FICHERO_ADJUNTO : NO_FICHERO_ADJUNTO);
            if (perCod == null) {
                cs.setNull(10, Types.NUMERIC);
            } else {
                cs.setBigDecimal(10, new BigDecimal(perCod));
            }

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");
        }
        return result;
    }//enviarMensajeManual//

    /**
     * Da de alta un destinatario de un mensaje manual, comun con mensajes tutor
     */
    private BigDecimal altaDestinatarioMensajeManual(Connection conn, BigDecimal idMens, String dest) throws Exception {

        try {
            //Insertar en la tabla de destinatarios
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_DEST_MENS (?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, idMens);
            cs.setString(3, dest);

            cs.executeUpdate();
            BigDecimal id = cs.getBigDecimal(1);
            if (id.longValue() < 0) {
                myLog.error("No se ha podido insertar el destinatario " + dest);
                cs.close();
                throw new EJBException("AGE-00006");
            }
            cs.close();
            return id;
        } catch (EJBException e) {
            myLog.error(e);
            throw new EJBException(e.getMessage());
        } catch (Exception e) {
            myLog.error(e);
            throw e;
        }
    }

    /**
     * Da de alta la recepcion de un mensaje manual para los destinatarios correspondientes
     *
     * @param idMens -> identificador del mensaje
     * @param destinatarios -> ArrayList con los Id de los destinatarios
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un  exception N segun el error:
     * <br> AGE-00023 -> Error en la insercion.
     * @throws Exception
     * @throws EJBException
     */
    private BigDecimal altaRecepcionMensaje(Connection conn, BigDecimal idMens,
            ArrayList destinatarios, BigDecimal idMensPred,
            BigDecimal usuaRece) throws Exception {
        BigDecimal result = null;
        try {

            myLog.debug("altaREcepcionMensaje:  REcibimos  idMens: " + idMens);
            myLog.debug("destin. " + destinatarios + " idMensPred: " + idMensPred);
            myLog.debug("usuario: " + usuaRece);

            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_RECE_MENS(?,?,?,?,?)}");

            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMens.longValue());
            cs.setString(4, "N");
            myLog.debug("fijamos hasta aquí");
            cs.setBigDecimal(5, idMensPred);
            myLog.debug("fijamos el mensajePredefinido");
            cs.setBigDecimal(6, usuaRece);

            myLog.debug("fijamos el usuarioREceptor");
            for (int i = 0; i < destinatarios.size(); i++) {

                String dest = (String) destinatarios.get(i);
                myLog.debug("destinatario: " + dest);
                cs.setBigDecimal(3, new BigDecimal(dest));
                cs.executeUpdate();
                myLog.debug("ejecutamos la sentencia");
                result = cs.getBigDecimal(1);

                myLog.debug("Resultado del alta de la recepcion: " + result);
                if (result.longValue() < 0) {
                    throw new EJBException("AGE-00023");
                }

            }

            cs.close();

            return result;

        } catch (EJBException ejbex) {
            myLog.error(ejbex);
            throw ejbex;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
    }//alta Recepcion Mensaje//

    /**
     * Da de alta la recepcion de un mensaje tutor para el usuario generico
     *
     * @param idMens -> identificador del mensaje
     * @param destinatarios -> ArrayList con los Id de los destinatarios
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un  exception N segun el error:
     * <br> AGE-00023 -> Error en la insercion.
     * @throws Exception
     * @throws EJBException
     */
    private BigDecimal altaRecepcionMensajeTutor(Connection conn, BigDecimal idMens,
            ArrayList destinatarios, BigDecimal idMensPred,
            InterfaceSesionUsuario isu) throws Exception {
        BigDecimal result = null;
        try {
            myLog.debug("altaRecepcionMensajeTutor:  REcibimos  idMens: " + idMens);
            myLog.debug("destin. " + destinatarios + " idMensPred: " + idMensPred);

            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_RECE_MENS(?,?,?,?,?,?)}");

            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMens.longValue());
            cs.setString(4, "N");
            cs.setBigDecimal(5, idMensPred);
            cs.setBigDecimal(6, null);
            myLog.debug("fijamos hasta aquí");

            String dest = "1001";

            /* El destinatario es uno fijo, el de TUTOR GENERAL (id 1001)*/
            Usuarios usu = new Usuarios();
            usu.getInfoUsuario(new BigDecimal(dest));

            cs.setBigDecimal(3, new BigDecimal(isu.getIdEntidadGestoraGenerica()));

            cs.setBigDecimal(7, new BigDecimal(dest));

            cs.executeUpdate();
            myLog.debug("ejecutamos la sentencia");
            result = cs.getBigDecimal(1);

            myLog.debug("Resultado del alta de la recepcion: " + result);
            if (result.longValue() < 0) {
                throw new EJBException("AGE-00023");
            }

            cs.close();

            return result;

        } catch (EJBException ejbex) {
            myLog.error(ejbex);
            throw ejbex;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
    }//alta Recepcion Mensaje//

    /*  MENSAJES MANUALES */
    /**
     * Obtener el numero de mensajes segun el filtro proporcionado
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el numero de mensajes obtenidos con el filtro proporcionado o un exception N segun el
     * error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalMensajesManuales(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalMensajesManuales(conn, filtro);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtener los mensajes manuales para un rango de mensajes proporcionados
     *
     * @param filtro -> HashMap con el filtro de busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList conteniendo todos los mensajes obtenidos
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesManuales(HashMap filtro, int indice,
            int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            if (filtro == null) {
                filtro = new HashMap();
            }

            filtro.put(ID_ENTIDAD_RECEPTORA, "=" + infoUsuario.getIdEntidadGestora());
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesManuales(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtener los mensajes manuales Enviados para un rango de mensajes proporcionados
     *
     * @param filtro -> HashMap con el filtro de busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList conteniendo todos los mensajes obtenidos
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesManualesEnviados(HashMap filtro, int indice,
            int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        ArrayList result = null;
        ArrayList alMensManu = null;

        try {
            if (filtro == null) {
                filtro = new HashMap();
            }

            filtro.put("ME.ETG_ID_EMI", "=" + infoUsuario.getIdEntidadGestora());
            filtro.put("ME.SMP_ID", " IS NULL");
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesManualesEnviados(conn, filtro, indice, numeroResultados);

            /* Los mensajes repetidos se fusionan en uno solo
             * concatenando los nombres de los destinatarios.
             */
            if (result != null && !result.isEmpty()) {
                alMensManu = new ArrayList();
                InfoMensaje hmMens = null;
                String etg_nom_rec = null;
                ArrayList idsMensajes = new ArrayList();
                for (int i = 0; i < result.size(); i++) {
                    hmMens = (InfoMensaje) result.get(i);
                    String sms_id = (String) hmMens.get(IDEN_MENS_MANU);
                    //Si se repite el mensaje
                    if (idsMensajes.contains(sms_id)) {
                        etg_nom_rec = (String) hmMens.get(NOMBRE_ENTIDAD_RECEPTORA);

                        boolean buscar = true;
                        int j = 0;
                        InfoMensaje hmTmp = null;
                        String etgNomTmp = null;
                        while (buscar && j < alMensManu.size()) {
                            hmTmp = (InfoMensaje) alMensManu.get(j++);
                            etgNomTmp = (String) hmTmp.get(NOMBRE_ENTIDAD_RECEPTORA);
                            buscar = (!sms_id.equalsIgnoreCase((String) hmTmp.get(IDEN_MENS_MANU)));
                        }
                        if (!buscar && hmTmp != null) {
                            etg_nom_rec += "," + etgNomTmp;
                            hmTmp.put(NOMBRE_ENTIDAD_RECEPTORA, etg_nom_rec);
                        }
                    } else {
                        alMensManu.add(hmMens);
                        idsMensajes.add(sms_id);
                        etg_nom_rec = (String) hmMens.get(NOMBRE_ENTIDAD_RECEPTORA);

                        if (etg_nom_rec == null || "".equals(etg_nom_rec)) {
                            hmMens.put(NOMBRE_ENTIDAD_RECEPTORA, "NO EXISTEN DESTINATARIOS");
                        }
                    }
                }
            }

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return alMensManu;
    }

    /**
     * Obtener el total de los mensajes - pendientes de leer -
     *
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return Total de mensajes automaticos y manuales recibidos- pdtes de leer-
     * @throws EJBAgendaException
     * @throws RemoteException
     */
    public BigDecimal getMensajesPendientesLectura(InterfaceSesionUsuario infoUsuario) throws RemoteException {
        Connection conn = null;
        BigDecimal result = null;

        try {
            HashMap filtro = new HashMap();
            filtro.put("ETG_ID_REC", "=" + infoUsuario.getIdEntidadGestora());
            filtro.put("SMS_EST_LEC", "='N'");
            filtro.put("SMS_FEC_BOR_REC", " IS NULL");

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalMensajesManualesRecibidos(conn, filtro);
            result = new BigDecimal(result.longValue() + agQueries.getTotalMensajesAutomaticosRecibidos(conn, filtro).longValue());

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());
        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtener el total de los mensajes - pendientes de leer -
     *
     * @param fecha -> fecha con filtro más nuevo que
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return Total de mensajes automaticos y manuales recibidos- pdtes de leer-
     * @throws EJBAgendaException
     * @throws RemoteException
     */
    public BigDecimal getMensajesPendientesLectura(
            java.util.Date fecha,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            HashMap filtro = new HashMap();
            filtro.put("ETG_ID_REC", "=" + infoUsuario.getIdEntidadGestora());
            filtro.put("SMS_EST_LEC", "='N'");
            filtro.put("SMS_FEC_ENV", ">" + (new Fecha(fecha)).fecha2Query());
            filtro.put("SMS_FEC_BOR_REC", " IS NULL");

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalMensajesManualesRecibidos(conn, filtro);
            result = new BigDecimal(result.longValue() + agQueries.getTotalMensajesAutomaticosRecibidos(conn, filtro).longValue());

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());
        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /*  MENSAJES  AGENDA/RECIBIDOS  */
    /**
     * Obtener el numero de mensajes de la Agenda según el filtro proporcionado
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el numero de mensajes obtenidos con el filtro proporcionado o un exception N segun el
     * error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalMensajesAgenda(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {
        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            result = agQueries.getTotalMensajesManualesRecibidos(conn, filtro);
            result = new BigDecimal(result.longValue() + agQueries.getTotalMensajesAutomaticosRecibidos(conn, filtro).longValue());

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");
        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtiene un indice de mensajes de la Agenda
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList conteniendo los mensajes obtenidos o un exception segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesAgenda(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
            throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesRecibidos(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /*
	 **** LISTAS DE DISTIBUCION *****************
     */
    /**
     * Da de alta una lista de distribucion en la BBDD y devuelve el identificador del insertado
     *
     * @param descripcion -> descripcion
     * @param componentes -> ArrayList con los componentes de la lista
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador de la lista de distribucion insertada con exito o un  exception  N segun
     * el error:
     * <br> AGE-00007 -> Error en la insercion. No se ha podido dar de alta la lista de distribucion.
     * <br> AGE-00008 -> Error en la insercion. No se han podido insertar los componentes de la lista.
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal altaListaDistribucion(String descripcion, ArrayList componentes, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        myLog.debug("Damos de alta una lista:Descr. " + descripcion + " Compo: " + componentes);
        Connection conn = null;
        BigDecimal result = null;

        try {
            //Creamos la conexion
            myLog.debug("Creamos la conexion");
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            //Preparamos la sentencia de llamada
            myLog.debug("Preparamos la sentencia de llamada");
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_LIST_DIST(?,?)}");
            //Fijamos los parámetros
            myLog.debug("Fijamos los parámetros");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setBigDecimal(2, new BigDecimal(infoUsuario.getIdEntidadGestora()));
            cs.setString(3, descripcion);
            //Ejecutamos la insercion
            cs.executeUpdate();
            //Recogemos los parámetros
            myLog.debug("Recogemos los parámetros: ");
            result = cs.getBigDecimal(1);
            myLog.debug("REsultado: " + result.toString());

            //Comprobamos que hayamos podido insertar con éxito
            if (result.longValue() < 0) {
                myLog.debug("No se ha podido dar de alta la Lista de distribucción con éxito");
                throw new EJBException("AGE-00007");
            }
            //Si se ha podido dar de alta la lista insertamos los componentes
            myLog.debug("Insertamos los componentes: " + componentes);
            for (int i = 0; i < componentes.size(); i++) {
                BigDecimal dest = (BigDecimal) componentes.get(i);
                try {
                    altaComponentesListaDistribucion(conn, result, dest);
                } catch (EJBException ex) {
                    myLog.error(ex);
                    throw ex;
                }
            }

            cs.close();

            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }//FIn ALTA LISTA DISTRI

    /**
     * Da de alta un componente de la lista de distribucion en la BBDD y devuelve el identificador del insertado
     *
     * @param idLista -> identificador de la lista
     * @param idDest -> identifiador del componente
     * @return BigDecimal devuelve el identificador del insertado o un  exception  N segun el error:
     * <br> AGE-00008 -> Error en la insercion. No se han podido insertar los componentes de la lista.
     * @throws EJBException
     * @throws Exception
     */
    private BigDecimal altaComponentesListaDistribucion(Connection conn, BigDecimal idLista, BigDecimal idDest) throws Exception {
        BigDecimal result = null;

        try {

            //Preparamos la sentencia de llamada
            CallableStatement cs = conn.prepareCall("{ ? = call PKG_AGENDA.ALTA_COMP_LIST_DIST(?,?)}");
            //FIjamos los parámetros
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idLista.longValue());
            cs.setBigDecimal(3, idDest);
            //Insertamos el destinatario
            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            cs.close();

            if (result.longValue() < 0) {
                throw new EJBException("AGE-00008");
            }

        } catch (EJBException ex) {
            myLog.error(ex);
            throw ex;
        } catch (Exception e) {
            myLog.error(e);
            throw e;
        }
        return result;

    }//altaComponentesListaDistribucion//

    /**
     * Modifica una lista de distribucion en la BBDD y devuelve el identificador del insertado
     *
     * @param idLista -> identificador de la lista a modificar
     * @param descripcion -> descripcion
     * @param componentes -> ArrayList con los componentes de la lista. El listado se usa para insertar y para borrar
     * componentes de la lista
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador de la lista modificada con exito o un  exception  N segun el error:
     * <br> AGE-00009 -> Error en la modificacion. No se ha podido modificar la lista de distribucion.
     * <br> AGE-00010 -> Error en la modificacion. No se han podido modificar los componentes de la lista.
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal modListaDistribucion(BigDecimal idLista, String descripcion, ArrayList componentes,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            //Creamos la conexion
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            myLog.debug("Modificamos la lista  " + idLista);
            //Preparamos la sentencia de llamada y fijamos los parámetros
            CallableStatement cs = conn.prepareCall("{ ? = call PKG_AGENDA.MODI_LIST_DIST(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idLista.longValue());
            cs.setString(3, descripcion);
            //Ejecutamos la modificacion
            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            myLog.debug("Recogemos el resultado: " + result);

            //Comprobamos que hayamos podido modificar con éxito
            if (result.longValue() < 0) {
                myLog.debug("No se ha podido modificar la lista de distribución");
                throw new EJBException("AGE-00009");
            }
            //Eliminamos los componentes que ya no estén en la lista y insertamos los nuevos
            try {
                HashMap hmFiltro = new HashMap();
                hmFiltro.put(IDEN_LIST_DIST, "=" + idLista.longValue());

                myLog.debug("Obtenemos los componentes de la lista con el filtro: " + hmFiltro);
                ArrayList alCompList = agQueries.getComponentesListasDistribucion(conn, hmFiltro, 0, 0);

                myLog.debug("Componentes de la lista: " + alCompList);
                //formateamos las entidades que nos llegan desde el HashMap para poder trabajar más fácilmente
                ArrayList alCompListAux = formateaComponentesListaDist(alCompList);

                myLog.debug("Lista de Componentes: " + alCompListAux);
                myLog.debug("Componentes que nos envían: " + componentes);
                //Insertar los nuevos componentes de la lista
                ArrayList compNuevos = new ArrayList();
                for (int i = 0; i < componentes.size(); i++) {
                    BigDecimal comp = (BigDecimal) componentes.get(i);
                    int index = alCompListAux.indexOf(comp);
                    myLog.debug("Componente:  " + comp + " con indice: " + index);
                    if (index < 0) {
                        compNuevos.add(comp);
                    } else {
                        alCompListAux.remove(index);
                    }
                }

                myLog.debug("Componentes que insertamos: " + compNuevos);
                for (int i = 0; i < compNuevos.size(); i++) {
                    BigDecimal idEtg = (BigDecimal) compNuevos.get(i);

                    BigDecimal resultComp = altaComponentesListaDistribucion(conn, idLista, idEtg);
                    if (resultComp.longValue() < 0) {
                        myLog.error("No se han podido modificar los componentes de la lista");
                        throw new EJBException("AGE-00010");
                    }
                }
                //Borrado de componentes que ya no estan en la lista
                myLog.debug("Componentes que borramos:  " + alCompListAux);
                borrarCompListaDist(conn, idLista, alCompListAux);

            } catch (EJBException ejbEx) {
                myLog.error(ejbEx);
                throw ejbEx;
            } catch (Exception ex) {
                myLog.error(ex);
                throw ex;
            }

            cs.close();

            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra una lista de distribucion de la BBDD y devuelve el identificador del borrado
     *
     * @param idLista -> identificador de la lista a borrar
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador de la lista borrada con exito o un  exception  N segun el error:
     * <br> AGE-00011 -> Error en el borrado. No se ha podido borrar la lista de distribucion.
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal borrarListaDistribucion(BigDecimal idLista, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            //Creamos la conexion
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            //Preparamos la sentencia de llamada y fijamos los parámetros
            CallableStatement cs = conn.prepareCall("{ ? = call PKG_AGENDA.BORR_LIST_DIST(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idLista.longValue());
            //Ejecutamos el borrado
            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            //Comprobamos que hayamos podido borrar con éxito
            if (result.longValue() < 0) {
                myLog.debug("No se ha podido borrar la lista de distribución");
                cs.close();
                throw new EJBException("AGE-00011");
            }
            cs.close();

            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra uno o mas componentes de una lista de distribucion
     *
     * @param idLista
     * @param compLista
     */
    protected void borrarCompListaDist(Connection conn, BigDecimal idLista, ArrayList compLista) throws Exception {
        try {
            //Preparamos la sentencia de llamada y fijamos los parámetros
            CallableStatement csComp = conn.prepareCall("{ ? = call PKG_AGENDA.BORR_COMP_LIST_DIST(?,?) }");
            csComp.registerOutParameter(1, Types.NUMERIC);
            //Borrar los componentes de la lista
            for (int i = 0; i < compLista.size(); i++) {
                BigDecimal comp = (BigDecimal) compLista.get(i);
                csComp.setLong(2, idLista.longValue());
                csComp.setLong(3, comp.longValue());
                csComp.executeUpdate();
                BigDecimal compId = csComp.getBigDecimal(1);
                if (compId.longValue() < 0) {
                    myLog.debug("No se ha podido borrar los componentes de la lista de distribucion");
                    csComp.close();
                    throw new EJBException("AGE-00012");
                }
            }
            csComp.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw ex;

        } catch (Exception e) {
            myLog.error(e);
            throw new SicasException(e.getMessage());
        }

    }

    /**
     * Obtener el numero de listas de distribucion según el filtro proporcionado
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el número de listas obtenidos o un exception N segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalListasDistribucion(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalListasDistribucion(conn, filtro);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtiene un indice de listas  de distribucion para un cierto rango
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList con el indice de las listas de distribucion o un exception segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getListasDistribucion(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getListasDistribucion(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public HashMap getMapEntidadesGestoras(Connection conn, HashMap filtro, int indice, int numeroResultados)
            throws RemoteException {
        try {
            return agQueries.getMapEntidadesGestoras(conn, filtro, indice, numeroResultados);
        } catch (EJBException ejbEx) {
            myLog.error(ejbEx);
            throw ejbEx;
        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException("AGE-00000");
        }
    }

    public HashMap getMapListasDistribucion(Connection conn, HashMap filtro, int indice, int numeroResultados)
            throws RemoteException {
        try {
            return agQueries.getMapListasDistribucion(conn, filtro, indice, numeroResultados);
        } catch (EJBException ejbEx) {
            myLog.error(ejbEx);
            throw ejbEx;
        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException("AGE-00000");
        }
    }

    private ArrayList formateaComponentesListaDist(ArrayList compList) {
        ArrayList alCompListAux = new ArrayList();
        for (int i = 0; i < compList.size(); i++) {
            String id = (String) ((HashMap) compList.get(i)).get(IDEN_ETG_COMP);
            myLog.debug("Id: " + id + "  IDEN_ETG_COMP: " + IDEN_ETG_COMP);
            alCompListAux.add(new BigDecimal(id));
        }
        return alCompListAux;
    }

    public ArrayList getEntidadesTipoSubtipo(HashMap filtro, int indice, int numeroResultados,
            InterfaceSesionUsuario isu) throws RemoteException {
        Connection conn = null;
        ArrayList result = null;
        try {
            if (filtro == null) {
                filtro = new HashMap();
            }
            modificaFiltroPorEntidades(filtro, isu);
            myLog.debug("Entidades por Tipo. Filtro: " + filtro);
            conn = FactoriaConexiones.getConnection(false, isu);
            result = agQueries.getCodigosEtgPorTipo(conn, filtro, indice, numeroResultados);
        } catch (EJBAgendaException ageEx) {
            throw new EJBAgendaException("AGE-00000");
        } catch (EJBException ejbEx) {
            myLog.error(ejbEx);
            throw ejbEx;
        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException("AGE-00000");
        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtener el numero de entidades gestoras aspirantes a una lista de distribucion. Caso de uso deshabilitado.
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el número de entidades gestoras o un exception  N segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalEntidadesAspirantesALista(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            myLog.warn("Codigo no utilizable");

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtiene un indice de entidades gestoras aspirantes a una lista de distribucion para un cierto rango. Caso de uso
     * deshabilitado.
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList con el indice de las entidades gestoras o un exception segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getEntidadesAspirantesALista(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            myLog.warn("Codigo no utilizable");

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /*
	 **** MENSAJES DE INICIO DE CONEXION ********
     */
    /**
     * Da de alta un mensaje de inicio de conexion
     *
     * @param texto -> Texto del mensaje
     * @param fiv -> Fecha inicio validez
     * @param ffv -> Fecha fin validez
     * @param tipoDest ->tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> Id de los destinatarios para calcular las entidades que son afectadas por el mensaje. En el
     * caso de que sea null se calculan
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje de inicio de conexion insertado con exito o un  exception  N
     * <br>AGE-00026 -> Error en la insercion. Destinatario no insertado correctamente.
     * <br>AGE-00013 -> No se ha podido insertar el mensaje de inicio
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal altaMensajeInicioConexion(String texto, Date fiv, Date ffv, String tipoDest, ArrayList destinatarios, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{ ? = call PKG_AGENDA.ALTA_MENS_INIC_CONE(?,?,?,?) }");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2, tipoDest);
            cs.setString(3, texto);
            cs.setDate(4, new java.sql.Date(fiv.getTime()));
            cs.setDate(5, new java.sql.Date(ffv.getTime()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido insertar el mensaje de inicio");
                throw new EJBException("AGE-00013");
            }

            //Obtener las entidades gestoras receptoras
            //Recibiremos un array con ids de etgestoras      
            ArrayList destCalc = calculaDestinatarios(conn, tipoDest, destinatarios, infoUsuario);

            //Guardar los destinatarios en al tanbla de destinatarios
            if (destinatarios == null) {
                destinatarios = destCalc;
            }

            try {
                altaDestinatarioMensajeInicioConexion(conn, result, destinatarios);
            } catch (EJBException ejbEx) {
                myLog.error(ejbEx);
                throw ejbEx;
            }

            //Guardar estos destinatarios en la tabla de recepcion
            try {
                altaRecepcionMensajeInicio(conn, result, destCalc);

            } catch (EJBException ejbEx) {
                myLog.error(ejbEx);
                throw ejbEx;
            }

            cs.close();

            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Selecciona los destinatarios realizando las operaciones necesarias si no se le proporcion alguno o realiza un calculo
     * de entidades afectadas en el caso de que no sea el tipo de destinatarios sea <<Todas>>
     *
     * @param conn la conexion actual
     * @param tipoDest -> tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> id asociado al tipo de destinatarios con el que se calcula los destinatarios
     * @return un arraylist con los destinatarios obtenidos o un exception  N segun el error:
     * <br> AGE-00000 -> Tipo de destinatario no valido o error inesperado.
     * @throws RemoteException
     */
    private ArrayList calculaDestinatarios(Connection conn, String tipoDest, ArrayList destinatarios, InterfaceSesionUsuario isu)
            throws RemoteException {
        ArrayList destCalculados = null;

        try {
            HashMap filtro = new HashMap();
            //Si no se llega al else valores sera ""
            String valores = "";
            if (destinatarios != null) {
                if ((tipoDest != null)
                        && (tipoDest.equals(TIPO_CENTRO) || tipoDest.equals(SUBTIPO_FUNCIONAL)
                        || tipoDest.equals(SUBTIPO_INFORMATIVO))) {
                    valores = UtilsServidor.arrayList2csvString(destinatarios);

                } else {
                    valores = UtilsServidor.arrayList2csv(destinatarios);
                }
            }
            if (tipoDest.equals(ETG)) {
                destCalculados = destinatarios;

            } else if (tipoDest.equals(LISTAS_DISTRIBUCION)) {
                filtro.put(IDEN_LIST_DIST, " IN (" + valores + ")");
                destCalculados = agQueries.getEtgsListasDistribucion(conn, filtro, 0, 0);

            } else {

                //Se restringe a las entidades gestoras accesibles por el usuario
                modificaFiltroPorEntidades(filtro, isu);
                myLog.debug("Calculamos destinatarios. Filtro: " + filtro);
                if (tipoDest.equals(TIPO_CENTRO)) {
                    filtro.put(IDEN_ETG_EGG_COD, " IN (" + valores + ")");

                } else if (tipoDest.equals(SUBTIPO_FUNCIONAL)) {
                    filtro.put(SUBTIPO_FUNCIONAL_ETG, " IN (" + valores + ")");

                } else if (tipoDest.equals(SUBTIPO_INFORMATIVO)) {
                    filtro.put(SUBTIPO_INFORMATIVO_ETG, " IN (" + valores + ")");

                } else {
                    throw new SicasException("AGE-00022");
                }

                destCalculados = agQueries.getCodigosEtg(conn, filtro, 0, 0);

            }

        } catch (EJBException ejbEx) {
            myLog.error(ejbEx);
            throw ejbEx;

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException("AGE-00000");

        }
        myLog.debug("Destinatarios: " + destCalculados);
        return destCalculados;
    }

    /**
     * Obtiene los destinatarios posibles segun el tipo de destinatarios
     *
     * @param tipo_destinatarios
     * @param cam_id
     * @param iu
     * @return
     */
    public HashMap getDestinatarios(String tipo_destinatarios, String cam_id, InterfaceSesionUsuario iu) throws RemoteException {

        HashMap resultado = null;
        Connection conn = null;

        try {
            HashMap filtro = new HashMap();

            conn = FactoriaConexiones.getConnection(false, iu);

            // Obtenemos en resultado:
            // (KEY, VALUE) = ( CAM_AGE_ETG_IDE, CAM_AGE_ETG_NOM_COM )
            if (ETG.equalsIgnoreCase(tipo_destinatarios)) {
                modificaFiltroPorEntidades(filtro, iu);
                resultado = getMapEntidadesGestoras(conn, filtro, 0, 0);

            } else if (TIPO_CENTRO.equalsIgnoreCase(tipo_destinatarios)) {
                resultado = new HashMap(iu.getElementos("TIPENTGEST", cam_id));

            } else if (SUBTIPO_FUNCIONAL.equalsIgnoreCase(tipo_destinatarios)) {
                resultado = new HashMap(iu.getElementos("SUBTIPFUN", cam_id));

            } else if (SUBTIPO_INFORMATIVO.equalsIgnoreCase(tipo_destinatarios)) {
                resultado = new HashMap(iu.getElementos("SUBTIPINF", cam_id));

            } else if (LISTAS_DISTRIBUCION.equalsIgnoreCase(tipo_destinatarios)) {
                // Obtenemos en resultado:
                // (KEY, VALUE) = ( CAM_AGE_LIS_IDE, CAM_AGE_LIS_DES )
                filtro.put(IDEN_ETG_COMP, "=" + iu.getIdEntidadGestora());
                resultado = getMapListasDistribucion(conn, filtro, 0, 0);
            }
        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } finally {
            try {
                closeConnection(conn, iu);
            } catch (Exception ee) {
            }
        }
        return resultado;
    }

    /**
     * Da de alta un destinatario del mensaje de inicio de conexion
     *
     * @param idMens -> identificador del mensaje
     * @param destinatarios -> Id de los destinatarios a insertar
     * @return devuelve el identificador del registro insertado con exito o un exception N segun el error: <br>
     * AGE-00014 -> No se ha podido insertar el destinatario
     * @throws Exception
     *
     */
    protected BigDecimal altaDestinatarioMensajeInicioConexion(Connection conn, BigDecimal idMens, ArrayList destinatarios) throws Exception {

        BigDecimal idDest = null;

        try {

            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_DEST_MENS_INIC (?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);

            //Insertar en la tabla de destinatarios
            for (int i = 0; i < destinatarios.size(); i++) {
                String destinatario = (String) destinatarios.get(i);
                cs.setLong(2, idMens.longValue());
                cs.setString(3, destinatario);

                cs.executeUpdate();
                idDest = cs.getBigDecimal(1);
                if (idDest.longValue() < 0) {
                    myLog.debug("No se ha podido insertar el destinatario: " + idDest);
                    cs.close();
                    throw new Exception("AGE-00014");
                }
            }

            cs.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw ex;
        } catch (Exception e) {
            myLog.error(e);
            throw e;
        }
        return idDest;
    }

    /**
     * Da de alta la recepcion de un mensaje de inicio de conexion para los destinatarios correspondientes
     *
     * @param idMens -> identificador del mensaje
     * @param destinatarios -> ArrayList con los Id de los destinatarios
     * @return BigDecimal devuelve el identificador del mensaje insertado con exito o un  exception N segun el error:
     * <br> AGE-00026 -> Error en la insercion.
     * @throws Exception
     */
    private BigDecimal altaRecepcionMensajeInicio(Connection conn, BigDecimal idMens, ArrayList destinatarios) throws Exception {
        BigDecimal result = null;

        try {

            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_INIC_RECI(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMens.longValue());

            for (int i = 0; i < destinatarios.size(); i++) {
                String dest = (String) destinatarios.get(i);
                cs.setBigDecimal(3, new BigDecimal(dest));

                cs.executeUpdate();
                result = cs.getBigDecimal(1);

                if (result.longValue() < 0) {
                    throw new EJBException("AGE-00026");
                }
            }

            cs.close();

            return result;

        } catch (EJBException ejbEx) {
            myLog.error(ejbEx);
            throw ejbEx;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
    }

    /**
     * Modifica un mensaje de inicio de conexion y da de alta sus destinatarios
     *
     * @param idMen -> id del mensaje
     * @param texto -> Texto del mensaje
     * @param fiv -> Fecha inicio validez
     * @param ffv -> Fecha fin validez
     * @param tipoDest ->tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> Id de los destinatarios para calcular las entidades que son afectadas por el mensaje. En el
     * caso de que sea null se calculan
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje de inicio de conexion insertado con exito o un  exception N
     * segun el error:
     * <br>AGE-00000 -> Error inesperado.
     * @throws RemoteException
     */
    public BigDecimal modMensajeInicioConexion(BigDecimal idMen,
            String texto, Date fiv, Date ffv, String tipoDest, ArrayList destinatarios,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            //Borrar los destinatarios de un mensaje de inicio
            try {
                borrarDestinatariosMensajeInicioConexion(conn, idMen);
            } catch (EJBException ejbEx) {
                myLog.error(ejbEx);
                throw ejbEx;
            }

            //Borrar los mensajes de recepcion de un mensaje de incio
            try {
                borrarMensajesInicioRecibidos(conn, idMen);
            } catch (EJBException ejbEx) {
                myLog.error(ejbEx);
                throw ejbEx;
            }

            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.MODI_MENS_INIC_CONE(?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMen.longValue());
            cs.setString(3, tipoDest);
            cs.setString(4, texto);
            cs.setDate(5, new java.sql.Date(fiv.getTime()));
            cs.setDate(6, new java.sql.Date(ffv.getTime()));

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido modificar el mensaje de Inicio " + idMen);
                throw new Exception("AGE-00015");
            }

            //Colocar los destinatarios en la tabla de destinatarios.
            try {
                altaDestinatarioMensajeInicioConexion(conn, idMen, destinatarios);

            } catch (EJBException exDest) {
                myLog.error(exDest);
                throw exDest;
            }

            //hacer el calculo de destinatarios
            //guardar los destinatarios en la tabla de recepcion de mensajes
            try {
                destinatarios = calculaDestinatarios(conn, tipoDest, destinatarios, infoUsuario);

                altaRecepcionMensajeInicio(conn, result, destinatarios);

            } catch (EJBException exReci) {
                myLog.error(exReci);
                throw exReci;
            }

            cs.close();

            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra el mensaje de inicio de conexion
     *
     * @param idMen -> Identificador del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del mensaje de inicio de conexion borrado con exito o un  exception  N
     * <br>AGE-00016 -> No se ha podido borrar el mensaje de inicio.
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal borrarMensajeInicioConexion(BigDecimal idMen, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_INIC_CONE(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMen.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido borrar el mensaje de inicio de conexion");
                throw new EJBException("AGE-00016");
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra los destinatarios de un mensaje de inicio de conexion
     *
     * @param idMen -> Identificador del mensaje
     * @return BigDecimal devuelve el resultado del borrado o un  exception  N
     * <br>AGE-00017 -> No se han podido borrar los destinatarios del mensaje de inicio de conexion.
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    private BigDecimal borrarDestinatariosMensajeInicioConexion(Connection conn, BigDecimal idMen) throws RemoteException {

        BigDecimal result = null;

        try {
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_DEST_MENS_INIC_CONE(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMen.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se han podido borrar los destinatarios del mensaje de Inicio de Conexión");
                cs.close();
                throw new EJBException("AGE-00017");
            }
            cs.close();

        } catch (EJBException ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());
        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");
        }
        return result;
    }

    /**
     * Borra los mensajes recibidos de un mensaje de inicio de conexion
     *
     * @param conn
     * @param idMen
     */
    public void borrarMensajesInicioRecibidos(Connection conn, BigDecimal idMen) throws Exception {

        try {
            BigDecimal result = null;
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_MENS_INIC_RECI(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMen.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                throw new EJBException("AGE-00027");
            }

        } catch (EJBException ex) {
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");
        }
    }

    /**
     * Obtener el numero de mensajes de inicio de conexion segun el filtro proporcionado
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el número de mensajes de inicio de conexion obtenidos o un exception N
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalMensajesInicioConexion(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            if (filtro == null) {
                filtro = new HashMap();
            }
            filtro.put("ETG_ID", "=" + infoUsuario.getIdEntidadGestora());

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalMensajesInicioConexion(conn, filtro);

        } catch (Exception ex) {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtiene un indice de los mensajes de inicio de conexion para un cierto rango
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList con el indice de los mensajes de inicio de conexion o un exception segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesInicioConexion(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
            throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesInicioConexion(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Devuelve los mensajes de inicio de conexión recibidos por la entidad gestora del usuario
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList con los mensajes recibidos o un exception segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getMensajesInicioRecibidos(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
            throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {

            if (filtro == null) {
                filtro = new HashMap();
            }
            filtro.put("ETG_ID", "=" + infoUsuario.getIdEntidadGestora());
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesInicioRecibidos(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /*
	 **** FICHEROS INFORMATIVOS *****************
     */
    /**
     * Da de alta un fichero informativo
     *
     * @param tipoPub -> tipo de fichero informativo
     * @param tituloPub -> titulo del fichero informativo
     * @param nombreFichero -> nombre del fichero informativo
     * @param tipoDest -> tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> Id de los destinatarios para calcular las entidades que son afectadas por el mensaje. En el
     * caso de que sea null se calculan
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del fichero informativo insertado con exito o un  exception N
     * <br>AGE-00019 -> No se han podido insertar los destinatarios del fichero.
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal altaFicheroInformativo(String tipoPub, String tituloPub,
            String nombreFichero, String tipoDest, ArrayList destinatarios,
            InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {

            ArrayList destinatariosCalculados = null;
            BigDecimal numeroDestinatarios = null;
            //Crear conexion
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            //Obtener las entidades gestoras receptoras
            //Recibiremos un array con ids de etgestoras
            try {
                destinatariosCalculados = calculaDestinatarios(conn, tipoDest, destinatarios, infoUsuario);

                numeroDestinatarios = new BigDecimal("" + destinatariosCalculados.size());

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            //Guardar los destinatarios en al tanbla de destinatarios
            if (destinatarios == null) {
                destinatarios = destinatariosCalculados;
            }

            //  Ahora ya damos de alta el fichero, ya que tenemos los destinatarios. //
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_FICH_INFO(?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            //Fijar los parametros
            cs.setString(2, tipoPub);
            cs.setString(3, tituloPub);
            cs.setDate(4, new java.sql.Date((new Date()).getTime()));
            cs.setString(5, nombreFichero);
            cs.setString(6, tipoDest);
            cs.setBigDecimal(7, numeroDestinatarios);

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            //Comprobar que se ha insertado
            if (result.longValue() < 0) {
                myLog.error("No se ha podido dar de alta el fichero informativo");
                throw new Exception("AGE-00018");
            }

            //  Guardamos los destinatarios.  //
            try {
                altaDestinatariosFicheroInformativo(conn, result, destinatarios);

            } catch (EJBException ex) {
                myLog.error("No se ha podido dar de alta los destinatarios");
                throw ex;
            }

            //Guardar estos destinatarios en la tabla de recepcion de mensajes
            try {
                String asunto = "ALTA FICHERO INFORMATIVO";
                String texto = "SE HA PUBLICADO EL FICHERO INFORMATIVO " + nombreFichero.toUpperCase();
                altaRecepcionMensajeFichero(conn, result, destinatariosCalculados, asunto, texto);

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    protected BigDecimal altaDestinatariosFicheroInformativo(Connection conn, BigDecimal idFich, ArrayList destinatarios) throws Exception {

        BigDecimal idDest = null;
        CallableStatement cs = null;

        try {

            cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_DEST_FICH_INFO(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idFich.longValue());

            //Insertar en la tabla de destinatarios
            for (int i = 0; i < destinatarios.size(); i++) {
                String dest = (String) destinatarios.get(i);
                cs.setString(3, dest);
                cs.executeUpdate();
                idDest = cs.getBigDecimal(1);

                if (idDest.longValue() < 0) {
                    myLog.error("No se ha podido insertar los destinatarios del fichero informativo");
                    throw new EJBException("AGE-00019");
                }
            }
            cs.close();

        } catch (EJBException e) {
            myLog.error(e);
            throw e;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
        return idDest;
    }

    private BigDecimal altaRecepcionMensajeFichero(Connection conn, BigDecimal idFich, ArrayList destinatarios, String asunto, String texto) throws Exception {
        BigDecimal result = null;

        try {
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ALTA_MENS_FICH_RECI(?,?,?,?)}");

            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idFich.longValue());
            cs.setString(4, asunto);
            cs.setString(5, texto);
            for (int i = 0; i < destinatarios.size(); i++) {
                String dest = (String) destinatarios.get(i);
                cs.setBigDecimal(3, new BigDecimal(dest));
                cs.executeUpdate();
                result = cs.getBigDecimal(1);

                if (result.longValue() < 0) {
                    throw new EJBException("AGE-00024");
                }

            }
            cs.close();

            return result;

        } catch (EJBException ejbex) {
            myLog.error(ejbex);
            throw ejbex;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
    }//altaRecepcionMensajeFichero//

    /**
     * Modifica un fichero informativo
     *
     * @param idPub -> identificador del fichero informativo
     * @param tipoPub -> tipo de fichero informativo
     * @param tituloPub -> titulo del fichero informativo
     * @param nombreFichero -> nombre del fichero informativo
     * @param tipoDest -> tipo de destinatarios(entidades gestoras, listas, etc)
     * @param destinatarios -> Id de los destinatarios para calcular las entidades que son afectadas por el mensaje. En el
     * caso de que sea null se calculan
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del fichero informativo insertado con exito o un  exception N
     * <br>AGE-00021 -> Error en el borrado. No se han podido borrar los destinatarios del fichero.
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal modFicheroInformativo(BigDecimal idPub, String tipoPub, String tituloPub,
            String nombreFichero, String tipoDest, ArrayList destinatarios, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {

            ArrayList destinatariosCalculados = null;
            BigDecimal numeroDestinatarios = null;
            //Crear conexion
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            //Borrar los destinatarios del fichero informativo
            try {
                borrarDestinatariosFicheroInformativo(conn, idPub);

            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            try {
                borrarMensajesFicheroRecibidos(conn, idPub);
            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            //Obtener las entidades gestoras receptoras
            //Recibiremos un array con ids de etgestoras
            try {

                destinatariosCalculados = calculaDestinatarios(conn, tipoDest, destinatarios, infoUsuario);

                numeroDestinatarios = new BigDecimal("" + destinatariosCalculados.size());

            } catch (Exception ex) {
                myLog.error(ex);
                throw ex;
            }
            //Modificar el fichero
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.MODI_FICH_INFO(?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            //Fijar los parametros
            cs.setLong(2, idPub.longValue());
            cs.setString(3, tipoPub);
            cs.setString(4, tituloPub);
            cs.setDate(5, new java.sql.Date((new Date()).getTime()));
            cs.setString(6, nombreFichero);
            cs.setString(7, tipoDest);
            cs.setBigDecimal(8, numeroDestinatarios);

            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            //Comprobar que se ha modificado
            if (result.longValue() < 0) {
                myLog.error("No se ha podido modificar el fichero informativo");
                throw new Exception("AGE-00020");
            }

            //INSERTAR LOS DESTINATARIOS EN LA TABLA DE DESTINATARIOS
            try {
                altaDestinatariosFicheroInformativo(conn, result, destinatarios);
            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            //ENVIAR EL MENSAJE A LOS DESTINATARIOS
            try {
                String asunto = "REPUBLICACION DE FICHERO INFORMATIVO";
                String texto = "SE HA REPUBLICADO EL FICHERO INFORMATIVO " + nombreFichero.toUpperCase();
                altaRecepcionMensajeFichero(conn, result, destinatariosCalculados, asunto, texto);
            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Borra los destinatarios de un fichero informativo
     *
     * @param idFich -> Identificador del fichero
     * @return BigDecimal devuelve el resultado del borrado de los destinatarios o un  exception  N
     * <br>AGE-00021 -> No se han podido borrar los destinatarios del fichero.
     * @throws EJBException
     * @throws Exception
     */
    private BigDecimal borrarDestinatariosFicheroInformativo(Connection conn, BigDecimal idFich) throws Exception {

        BigDecimal result = null;

        try {
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_DEST_FICH_INFO(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idFich.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se han podido borrar los destinatarios del fichero informativo");
                cs.close();
                throw new EJBException("AGE-00021");
            }
            cs.close();

        } catch (EJBException e) {
            myLog.error(e);
            throw e;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
        return result;
    }

    /**
     * Actualiza la fecha de un fichero informativo
     *
     * @param idPub
     */
    public void actuFicheroInformativo(BigDecimal idPub, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.MODI_FICH_INFO_ACTU(?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idPub.longValue());
            cs.setTimestamp(3, (new Fecha()).fecha2Timestamp());

            cs.executeUpdate();
            cs.close();
            conn.commit();

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception rl) {
            }
            myLog.error(e);
            throw new EJBException();

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
    }

    /**
     *
     * @param conn
     * @param idPub
     * @return
     */
    private BigDecimal borrarMensajesFicheroRecibidos(Connection conn, BigDecimal idPub) throws Exception {
        BigDecimal result = null;

        try {
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.ELIM_MENS_FICH_RECI(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idPub.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                throw new EJBException("AGE-00025");
            }

        } catch (EJBException ejbex) {
            myLog.error(ejbex);
            throw ejbex;

        } catch (Exception ex) {
            myLog.error(ex);
            throw ex;
        }
        return result;
    }//borrarMensajesFicheroRecibidos//

    /**
     * Borra un fichero informativo y sus destinatarios
     *
     * @param idMen -> Identificador del mensaje
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del fichero informativo borrado con exito o un  exception  N segun el
     * error:
     * <br>AGE-00022 -> No se ha podido borrar el fichero informativo.
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal borrarFicheroInformativo(BigDecimal idMen, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;
        try {

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.BORR_FICH_INFO(?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idMen.longValue());

            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            if (result.longValue() < 0) {
                myLog.debug("No se ha podido borrar el fichero informativo");
                throw new EJBException("AGE-00022");
            }

            try {
                borrarMensajesFicheroRecibidos(conn, idMen);
            } catch (EJBException ex) {
                myLog.error(ex);
                throw ex;
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtener el numero total de ficheros informativos segun el filtro proporcionado
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el numero de ficheros informativos obtenidos o un exception N
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal getTotalFicherosInformativos(HashMap filtro, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getTotalFicherosInformativos(conn, filtro);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtiene un indice de ficheros informativos
     *
     * @param filtro -> HashMap con el filtro para la busqueda
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return ArrayList con el indice de los ficheros informativos o un exception segun el error:
     * <br> AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public ArrayList getFicherosInformativos(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        ArrayList result = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getFicherosInformativos(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Obtener el detalle de las entidades gestoras destinatarias de un fichero informativo que no lo han leido
     *
     * @param fic_id -> identificador del fichero informativo
     * @param indice -> indice para la paginacion
     * @param numeroResultados -> numero de resultados para la paginacion
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return List con el detalle de las entidades gestoras
     * @throws EJBException
     * @throws RemoteException
     */
    public List getDetalleEtgFicherosInformativos(BigDecimal fic_id, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;

        List datos = new ArrayList();
        Map mapa = null;
        List mensajes = null;

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            HashMap filtro = new HashMap();
            filtro.put(FIC_ID, "=" + fic_id);
            filtro.put("FIR_LEC_EST", "= 'N'");

            // Obtener los mensajes de un fichero informativo para una fic_id concreto. No han sido leidos //
            mensajes = agQueries.getMensajesFicherosInformativos(conn, filtro, indice, numeroResultados);
            myLog.debug("Resultado Mensajes FI:" + mensajes);

            filtro.clear();
            for (int i = 0; i < mensajes.size(); i++) {
                mapa = (Map) mensajes.get(i);
                String etg_id = (String) mapa.get(IDEN_ETG_COMP);

                // Una vez tenemos el etg_id, obtenemos su información. //
                filtro.put("ETG_ID", "=" + etg_id);
                datos.add(agQueries.getDetalleEtgFicherosInformativos(conn, filtro, 0, 0));
            }

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }

        return datos;
    }

    /**
     *
     * @param isu
     * @return
     * @throws RemoteException
     */
    public List getFicherosInformativosRecibidos(InterfaceSesionUsuario isu) throws RemoteException {

        Connection conn = null;
        List datos = new ArrayList();

        try {
            conn = FactoriaConexiones.getConnection(false, isu);

            HashMap filtro = new HashMap();
            filtro.put("ETG_ID", "=" + isu.getIdEntidadGestora());

            // Obtener los mensajes de ficheros informativos de la entidad gestora del usuario //
            List lfi = agQueries.getMensajesFicherosInformativos(conn, filtro, 0, 0);
            myLog.info("Resultado Mensajes FI:" + lfi);
            Map mapa = null;
            List ficheros = null;
            for (int i = 0; i < lfi.size(); i++) {
                mapa = (Map) lfi.get(i);
                filtro = new HashMap();
                String fic_id = (String) mapa.get("CAM_AGE_FIC_ID");
                filtro.put(FIC_ID, "=" + fic_id);
                ficheros = agQueries.getFicherosInformativos(conn, filtro, 0, 0);
                if (ficheros != null && ficheros.size() > 0) {
                    datos.add(ficheros.get(0));
                }
            }

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception e) {
            }
        }
        return datos;
    }

    /**
     * Modifica el numero de lecturas de un fichero informativo
     *
     * @param idPub -> identificador del fichero informativo
     * @param infoUsuario -> informacion del usuario para la conexion
     * @return BigDecimal devuelve el identificador del fichero informativo insertado con exito o un exception N
     * <br>AGE-00000 -> Error inesperado.
     * @throws EJBException
     * @throws RemoteException
     */
    public BigDecimal modNumLecturasFicheroInformativo(BigDecimal idPub, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;

        BigDecimal idEtg = new BigDecimal(infoUsuario.getIdEntidadGestora());
        BigDecimal usr_id = new BigDecimal(infoUsuario.getIdUsuario());

        try {
            conn = FactoriaConexiones.getConnection(false, infoUsuario);

            //  Preparamos la sentencia de ejecución //
            CallableStatement cs = conn.prepareCall("{? = call PKG_AGENDA.MODI_FICH_INFO_DESC(?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setLong(2, idPub.longValue());
            cs.setLong(3, idEtg.longValue());
            cs.setLong(4, usr_id.longValue());

            // Ejecutamos la lectura //
            cs.executeUpdate();
            result = cs.getBigDecimal(1);

            //Comprobamos que hayamos podido incrementar las lecturas //
            if (result.longValue() < 0) {
                myLog.error("No se ha podido incrementar el número de lecturas del fichero informativo");
                throw new Exception("AGE-00020");
            }

            cs.close();
            conn.commit();

        } catch (EJBException ex) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(ex);
            throw new EJBAgendaException(ex.getMessage());

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ee) {
            }
            myLog.error(e);
            throw new EJBAgendaException("AGE-00000");

        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public BigDecimal insertar(String des, java.util.Date fecha, Integer num) throws RemoteException {

        Connection conn = null;
        BigDecimal result = null;
        try {
            conn = FactoriaConexiones.getConnection(false);

            CallableStatement cs = conn.prepareCall("{? = call PKG_TEST.INSERT_INTO_TEST (?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2, des);
            cs.setDate(3, new java.sql.Date(fecha.getTime()));
            cs.setInt(4, num.intValue());
            cs.executeUpdate();
            result = cs.getBigDecimal(1);
            cs.close();
            conn.commit();

        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception rl) {
            }
            myLog.error(e);
            throw new EJBException();

        } finally {
            try {
                conn.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public ArrayList seleccionarTodos() throws RemoteException {

        Connection conn = null;
        ArrayList result = null;
        try {

            conn = FactoriaConexiones.getConnection(false);
            result = new ConsultasAgenda().seleccionarTodos(conn);

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBException();
        } finally {
            try {
                conn.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public ArrayList getDestinatariosETG(String tipoDest,
            ArrayList dest,
            InterfaceSesionUsuario isu) throws
            RemoteException {

        ArrayList al = null;
        Connection conn = null;
        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            myLog.debug("TipoDest:" + tipoDest + "- Destinatarios:" + dest);
            al = calculaDestinatarios(conn, tipoDest, dest, isu);

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBException("AGE-00000");
        } finally {
            try {
                new UtilidadesDatos("AGE").closeConnection(conn, isu);
            } catch (Exception e) {
            }
        }
        return al;
    }

    public ArrayList getTutores(HashMap filtro, InterfaceSesionUsuario isu) throws RemoteException {

        ArrayList result = null;
        Connection conn = null;

        try {
            conn = FactoriaConexiones.getConnection(false, isu);
            result = new ConsultasAgenda().consultarTutores(filtro, conn);

        } catch (Exception e) {
            myLog.error(e);
            throw new EJBException("AGE-00000");
        } finally {
            try {
                closeConnection(conn, isu);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public ArrayList getMensajesAutomaticosTutor(HashMap filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario) throws RemoteException {

        if (myLog.isDebugEnabled()) {
            myLog.debug("getMensajesAutomaticosTutor::");
        }
        Connection conn = null;
        ArrayList result = null;

        try {
            if (filtro == null) {
                filtro = new HashMap();
            }

            //ETG_ID_REC=ETGs al cargo del usuario.
            //Si ha sido enviado para si mismo (tutor) no puede filtrar por CAM_AGE_ETG_IDE_REC.
            if (!(" = " + TUTORES).equalsIgnoreCase((String) filtro.get(TIPO_DEST_MENS_MANU))) {
                filtro.put(ID_ENTIDAD_RECEPTORA, "=" + infoUsuario.getIdEntidadGestora());
            }

            conn = FactoriaConexiones.getConnection(false, infoUsuario);
            result = agQueries.getMensajesAutomaticosTutor(conn, filtro, indice, numeroResultados);

        } catch (Exception ex) {
            myLog.error(ex);
            throw new EJBException();
        } finally {
            try {
                closeConnection(conn, infoUsuario);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Cierra la conexion
     *
     * @param conn
     * @param isu
     */
    private void closeConnection(Connection conn, InterfaceSesionUsuario isu) {
        try {
            new UtilidadesDatos(isu.getModulo()).closeConnection(conn, isu);
        } catch (DatosException de) {
            if (myLog.isDebugEnabled()) {
                myLog.error("Error al cerrar la conexión " + de);
            }
        }
    }

}//Cierre
