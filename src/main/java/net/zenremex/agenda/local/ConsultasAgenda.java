/*
 * Builds SQL over the agenda views (messages, distribution lists, connection-start messages,
 * informative files, managing entities, tutors), appends caller filters, runs the queries through
 * WebLogic QueryDataSet and returns rows as lists or maps keyed by field code. A static two-way
 * map links column names and field codes: filtroToCol rewrites filter keys into real column names,
 * checked against ALL_TAB_COLUMNS, before filtraQuery joins them into a WHERE clause, and
 * procesaRecord maps result columns back to codes. Four fetch helpers share one page-skipping loop
 * and differ only in the shape of each row. Several methods enrich each row with one more query
 * per row, for attachments, list members or recipients. borraFichAdjMensajesCaducados deletes
 * attachment files from disk in batches of ten and flags them in the database.
 */
package net.zenremex.agenda.local;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.T3Util;
import local.util.T3UtilJava;

import net.interfaces.InterfaceMensaje;
import net.zenremex.agenda.util.CtesTablasAgenda;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoMensaje;
import net.util.DeepClone;
import net.util.SicasException;

import org.apache.log4j.Logger;

import weblogic.db.jdbc.DataSetException;
import weblogic.db.jdbc.QueryDataSet;
import weblogic.db.jdbc.Record;
import weblogic.db.jdbc.Value;

/**
 * Implements CtesTablasAgenda and InterfaceMensaje and declares no superclass, so the unqualified
 * column-name and field-code constants used throughout (SMS_ID, CAM_AGE_SMS_IDE and the like)
 * resolve through these interfaces.
 */
public class ConsultasAgenda implements CtesTablasAgenda, InterfaceMensaje {

	/**
	 * Logger named after the runtime class, so a subclass logs under its own name; some methods
	 * log here and others through Debug.
	 */
	Logger myLog = Logger.getLogger(this.getClass());

	/**
	 * Lookup that getCam reads in both directions: rellenaCamView2CamId stores each column name
	 * against its field code and each field code against its column name in this one map, so
	 * either form returns the other. It is filled once during class initialisation and only read
	 * afterwards.
	 */
	private static HashMap correspondenciaCam=null;
	
	/**
	 * Builds the lookup only while it is still null, so a second call, for instance from a
	 * subclass, neither rebuilds nor clears the entries.
	 */
	protected static void inicializa() { 
		//Matriz de código --> texto
		if (correspondenciaCam==null)
			rellenaCamView2CamId();
    }
	
	static {
		// Runs when the class is initialised, before any instance exists, so getCam never finds
		// the map null.
		inicializa();
	}

    //--Consultas
    final String queryST = "select * from test";
    
    /**
     * Count and row queries come in pairs over the same view; counts are read through
     * getResultadoQueryLista, whose single value is COUNT(*), and rows through the paginated
     * helpers. Among the queries passed to filtraQuery, only queryMsjManuEnvi already contains '
     * WHERE ', so the others get a WHERE opened and that one gets its filters joined with AND.
     */
    final String queryTotalMsjPred = "SELECT COUNT(*) FROM VW_MENS_PRED_INT ";
    final String queryMsjPred = "SELECT * FROM VW_MENS_PRED_INT ";
    
    final String queryTotalMsjAuto = "SELECT COUNT(*) FROM VW_MENS_AUTO_INT ";
    final String queryMsjAuto = "SELECT * FROM VW_MENS_AUTO_INT ";

    final String queryTotalMsjManu = "SELECT COUNT(*) FROM VW_MENS_MANU_INT ";
    final String queryMsjManu = "SELECT * FROM VW_MENS_MANU_INT ";
	/**
	 * Joins the sent and received message views on SMS_ID; since the base already has ' WHERE ',
	 * filtraQuery appends caller filters after ' AND '.
	 */
	final String queryMsjManuEnvi = "SELECT ME.*, MR.ETG_NOM_COM_REC FROM VW_MENS_ENVI_INT ME, VW_MENS_RECI_INT MR WHERE ME.SMS_ID = MR.SMS_ID";
	final String queryFicherosAdjuntos = "SELECT * FROM API_MENS_ENVI_FICH_ADJU_INT ";
	
	final String queryCompMsjManu = "SELECT VW_DEST_MENS_INT.SMS_DES FROM VW_DEST_MENS_INT ";
    final String queryTotalMsjReci = "SELECT COUNT(*) FROM VW_MENS_RECI_INT ";
    final String queryMsjReci = "SELECT * FROM VW_MENS_RECI_INT ";

	final String queryMsjEnvi = "SELECT * FROM API_SEG_MENS_ENVI_INT ";
    
    final String queryTotalListDist = "SELECT COUNT(*) FROM VW_LIST_DIST_INT ";
    final String queryListDist = "SELECT *  FROM VW_LIST_DIST_INT ";

	final String queryCompListDist = "SELECT VW_COMP_LIST_DIST_INT.ETG_ID, VW_COMP_LIST_DIST_INT.ETG_NOM_COM, VW_COMP_LIST_DIST_INT.ETG_COD FROM VW_COMP_LIST_DIST_INT ";	

	final String queryMapaListDist = "SELECT VW_LIST_DIST_INT.LIS_ID, VW_LIST_DIST_INT.LIS_DES FROM VW_LIST_DIST_INT ";
	final String queryDescListDist = "SELECT VW_LIST_DIST_INT.LIS_DES FROM VW_LIST_DIST_INT ";
    
    final String queryTotalMensInicCone = "SELECT COUNT(*) FROM VW_MENS_INIC_CONE_VIGE_INT ";
    final String queryMensInicCone = "SELECT * FROM VW_MENS_INIC_CONE_INT ";
    final String queryDestMensInicCone = "SELECT SMI_DES FROM VW_DEST_MENS_INIC_CONE_INT ";
	final String queryMensInicReci = "SELECT * FROM VW_MENS_INIC_CONE_VIGE_INT ";
    
    final String queryTotalFichInfo = "SELECT COUNT(*) FROM VW_MENS_FICH_INFO_INT ";
    final String queryFichInfo = "SELECT * FROM VW_MENS_FICH_INFO_INT ";
	final String queryDestFichInfo = "SELECT VW_DEST_FICH_INFO_INT.FIC_DES_PUB FROM VW_DEST_FICH_INFO_INT ";
    final String queryMensFichInfo = "SELECT * FROM VW_FICH_INFO_RECI_VIGE_INT ";

    final String queryDetalleEtg = "SELECT  ETG_RAZ_SOC FIC_ETG_RAZ_SOC, ETG_NOM_COM FIC_ETG_NOM_COM, ETG_TLF_COD_1 FIC_ETG_TLF_COD_1, MUN_COD FIC_MUN_COD FROM API_ENTI_GEST_DIRE_TIPO_INT";
	final String queryEntiGest = "SELECT DISTINCT ETG_ID FROM VW_TIPO_SUBT_ENTI_GEST_INT ";
	final String queryMapEntiGest = "SELECT DISTINCT ETG_ID, ETG_NOM_COM FROM VW_TIPO_SUBT_ENTI_GEST_INT ";
    final String queryEtgsListDist = "SELECT DISTINCT VW_COMP_LIST_DIST_INT.ETG_ID FROM VW_COMP_LIST_DIST_INT ";
	final String queryDescEtg = "SELECT VW_META_ENTI_GEST_INT.ETG_NOM_COM FROM VW_META_ENTI_GEST_INT ";
	
	//Consulta para obtener entidades gestoras filtradas por tipo.
	final String queryEntiGestPorTipo = "SELECT VW_TIPO_SUBT_ENTI_GEST_INT.ETG_ID, VW_TIPO_SUBT_ENTI_GEST_INT.ETG_COD, VW_TIPO_SUBT_ENTI_GEST_INT.ETG_NOM_COM FROM VW_TIPO_SUBT_ENTI_GEST_INT ";
	
    /**
     * Lists column names from the ALL_TAB_COLUMNS dictionary view for owners ending in SICAS;
     * getColsFromTabs appends the TABLE_NAME conditions after this existing WHERE.
     */
    final String queryColsFromTabs = "SELECT COLUMN_NAME AS COLUMN_NAME FROM ALL_TAB_COLUMNS WHERE OWNER like '%SICAS' ";  
	
    // Query para obtener los ficheros adjuntos de los mensajes con el parametro de tcaducidad. 
    final String QUERY_T3_FICHADJ_CADUCATS = "SELECT usr_id_emi, etg_id_emi, etg_id_rec, mer.sms_id, fic_nom, fic_id FROM SEG_MENS_ENVI me, SEG_MENS_ENVI_RECI mer, SEG_MENS_ENVI_FICH_ADJU adj "+
			"WHERE me.SMS_ID = mer.SMS_ID "+
			"and mer.SMS_ID = adj.SMS_ID "+
			"and fic_ind_fit_fis_bor IS NULL and mer.SMS_FEC_BOR + ";    
    
    /**
     * Completed by borraFichAdjMensajesCaducados with a day count and ' < sysdate': with 30 the
     * tail reads 'e.SMS_FEC_ENV + 30 < sysdate', which in Oracle date arithmetic selects messages
     * sent more than 30 days ago. Like QUERY_T3_FICHADJ_CADUCATS above, which tests the
     * recipient's SMS_FEC_BOR instead, it yields one row per recipient and attachment whose
     * fic_ind_fit_fis_bor is still null, the flag the deletion sets to 'S'.
     */
    final String QUERY_T3_FICHADJ_CADUCATS_DEF = "SELECT er.SMS_ID, usr_id_emi, etg_id_emi, er.ETG_ID_REC, f.FIC_NOM, fic_id FROM SEG_MENS_ENVI e, SEG_MENS_ENVI_RECI er, SEG_MENS_ENVI_FICH_ADJU f WHERE e.sms_id = er.sms_id and e.sms_id = f.sms_id and fic_ind_fit_fis_bor IS NULL and e.SMS_FEC_ENV + " ;

    //Ayuda para borrar los ficheros quedan, es decir, el mensaje ha sido totalmente borrado por lo tanto sus fitxers también, pero 
	//este fitxer sigue en el seguimiento!!!
	final String QUERY_T3_TOTS_ESBORRATS="select s1.sms_id, s1.etg_id_rec, etg_id_emi, usr_id_emi, adj.fic_nom, fic_id "+
			"from seg_mens_envi_reci s1 , seg_mens_envi_fich_adju adj , ("+
			"select distinct sme.SMS_ID, etg_id_emi, usr_id_emi from seg_mens_envi sme where sme.usr_id_bor is not null and not exists ("+
			"select null from seg_mens_envi_reci smer "+
			"where sme.sms_id = smer.sms_id "+
			"and smer.USR_ID_BOR is null"+
			")"+
			") aux "+
			"where aux.sms_id = s1.sms_id and s1.sms_id = adj.sms_id and fic_ind_fit_fis_bor IS NULL ";

	/**
	 * consultarTutores reads USR_ID, USR_NOM and USR_APE_1 by name, so the select list must keep
	 * those three columns.
	 */
	final String queryTutores = "SELECT USR_ID,USR_NOM,USR_APE_1 FROM API_SEG_USUA_TUTO_VIGE_INT ";
		
    //Métodos que realizan las consultas añadiendo filtros
    public ArrayList seleccionarTodos(Connection conn) throws SQLException {
        // Index 0 and size 0 make getResultadoQuery fetch the whole result in one unlimited fetch
        // and keep it.
        return getResultadoQuery(conn, queryST, 0, 0);
    }
    
    /**
     * Count queries return one row with one column; getResultadoQueryLista turns it into a string
     * such as '42', which BigDecimal parses. An empty result makes get(0) throw, and that, like
     * any other failure, is rewrapped below.
     */
    public BigDecimal getTotalMensajesPredefinidos(Connection conn, HashMap filtro) throws Exception {
        try {
			// Rewrites the caller's filter map in place, replacing field-code keys with the view's
			// column names, so the caller sees the changed keys after the call.
			filtroToCol(conn, filtro, "VW_MENS_PRED_INT");
			String query = filtraQuery(queryTotalMsjPred, filtro);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			// Every failure, unchecked ones included, becomes a plain SQLException with a fixed
			// message; the original exception survives only in the Debug log.
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalMensajesPredefinidos");
        }
    }
    
    /**
     * Rows come back as InfoMensaje objects keyed by field code, one page chosen by indice and
     * numeroResultados as getResultadoQuery explains.
     */
    public ArrayList getMensajesPredefinidos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_MENS_PRED_INT");
			String query = filtraQuery(queryMsjPred, filtro);
            Debug.mensaje(this, "Query: ", query);
            return getResultadoQueryMensajes(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesPredefinidos");
        }
    }
    
    /**
     * Returns the first matching row of the sent-message tracking view, or null when nothing
     * matches; unlike its neighbours it rethrows the original exception unchanged.
     */
    public InfoMensaje getEstadoMensaje(Connection conn, HashMap filtro) throws Exception {
        try {
    		InfoMensaje oInfoMsj = null;
			filtroToCol(conn, filtro, "API_SEG_MENS_ENVI_INT");
			String query = filtraQuery(queryMsjEnvi, filtro);
			Debug.mensaje(this, "Query: ", query);	
			ArrayList lRes = getResultadoQueryMensajes(conn, query, 0, 0);
  			if (lRes != null && !lRes.isEmpty())
				oInfoMsj = (InfoMensaje)lRes.get(0);
            return oInfoMsj;
        } catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
        }
    }
    
	/**
	 * No filtroToCol call here, so filter keys are used exactly as given and must already be
	 * column names or the raw '_FILTRO_' key.
	 */
	public BigDecimal getTotalMensajesAutomaticos(Connection conn, HashMap filtro) throws Exception {
        try {
			String query = filtraQuery(queryTotalMsjAuto, filtro);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
			Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalMensajesAutomaticos");
        }
    }

   /**
    * Fetches one page of automatic messages and then adds attachment names to rows carrying the
    * attachment flag; failures are rethrown as SicasException, keeping only the message text.
    */
   public ArrayList getMensajesAutomaticos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
		if (myLog.isDebugEnabled()) myLog.debug("getMensajesAutomaticos::");
		ArrayList alMensAuto = null;
        try {
			filtroToCol(conn, filtro, "VW_MENS_AUTO_INT");
			String query = filtraQuery(queryMsjAuto, filtro);
            Debug.mensaje(this, "query ", query);
			if (myLog.isDebugEnabled()) myLog.debug("getMensajesAutomaticos::query "+query);
			alMensAuto = getResultadoQueryMensajes(conn, query, indice, numeroResultados);
			
			//Rellenamos el campo de ficheros adjuntos.
			ponerNombreFicherosAdjuntos(conn, alMensAuto);
			
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SicasException(ex.getMessage());
        }
		if (myLog.isDebugEnabled()) myLog.debug("getMensajesAutomaticos::salida "+alMensAuto);
		return alMensAuto;
    }
	
    /**
     * Same count over the manual view as getTotalMensajesManualesRecibidos, but without key
     * translation, so keys must already be column names.
     */
    public BigDecimal getTotalMensajesManuales(Connection conn, HashMap filtro) throws Exception {
        try {
			String query = filtraQuery(queryTotalMsjManu, filtro);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalMensajesManuales");
        }
    }
    
    /**
     * One page of manual messages as InfoMensaje rows, followed by one extra query per row flagged
     * with an attachment.
     */
    public ArrayList getMensajesManuales(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        ArrayList alMsjManu = null;
        try {
			filtroToCol(conn, filtro, "VW_MENS_MANU_INT");
			String query = filtraQuery(queryMsjManu, filtro);
            Debug.mensaje(this, "Query ", query);
			alMsjManu = getResultadoQueryMensajes(conn, query, indice, numeroResultados);
			
			//Rellenamos el campo de ficheros adjuntos.
			ponerNombreFicherosAdjuntos(conn, alMsjManu);
			
			return alMsjManu;
        } catch (Exception e) {
            Debug.error(this, e);
            throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesManuales");
        }
    }
    
	/**
	 * Sent manual messages joined with their recipients' names; filter keys may target either
	 * view.
	 */
	public ArrayList getMensajesManualesEnviados(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        ArrayList alMsjManu = null;
        try {
			// Each call rewrites only keys whose translated column exists in the named view. A key
			// rewritten by the first call now maps back to a field code, which is not a column, so
			// the second call leaves it alone and only picks up keys the first view lacked.
			filtroToCol(conn, filtro, "VW_MENS_ENVI_INT");
			filtroToCol(conn, filtro, "VW_MENS_RECI_INT");
			String query = filtraQuery(queryMsjManuEnvi, filtro);
            Debug.mensaje(this, "Query ", query);
			alMsjManu = getResultadoQueryMensajes(conn, query, indice, numeroResultados);
			
			//Rellenamos el campo de ficheros adjuntos.
			ponerNombreFicherosAdjuntos(conn, alMsjManu);

			return alMsjManu;
        } catch (Exception e) {
            Debug.error(this, e);
            throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesManualesEnviados");
        }
	}

	/**
	 * Mutates the given rows in place: for each message whose attachment field equals
	 * FICHERO_ADJUNTO, ignoring case, it stores the list from getNombreFicherosAdjuntos under
	 * CAM_AGE_SMS_NOM_FIC_ADJ. A null list is left as is, and rows without the flag get no entry.
	 */
	private void ponerNombreFicherosAdjuntos(Connection conn, ArrayList alMsj) throws Exception {
		try {
			if (alMsj == null)
				return;

			for (int i=0; i < alMsj.size(); i++) {
				InfoMensaje hmMsj = (InfoMensaje)alMsj.get(i);
				String strFicAdj = (String)hmMsj.get(CAM_AGE_SMS_FIC_ADJ);
				if (strFicAdj != null && strFicAdj.equalsIgnoreCase(FICHERO_ADJUNTO)) {
					// The message id is parsed from its string form; a missing or non-numeric id
					// throws and aborts the enrichment of the whole list.
					BigDecimal idMen = new BigDecimal((String)hmMsj.get(CAM_AGE_SMS_IDE));
					hmMsj.put(CAM_AGE_SMS_NOM_FIC_ADJ, getNombreFicherosAdjuntos(conn, idMen));
				}
			}
		} catch(Exception ex) {
			Debug.error(this, ex);
			throw ex;
		}
	}

	//Obtiene los nombres de los ficheros adjuntos para el mensaje dado
	private ArrayList getNombreFicherosAdjuntos(Connection conn, BigDecimal idMen) throws Exception {
		ArrayList lsAdj = null;
		PreparedStatement ps = null;
		try {
			// The id goes in as a bound parameter rather than through filtraQuery.
			String query = queryFicherosAdjuntos + " WHERE SMS_ID = ? ";
			ps = conn.prepareStatement(query);
			// longValue drops any fractional part of the id.
			ps.setLong(1, idMen.longValue());
			
			ResultSet rs = ps.executeQuery();
			
			lsAdj = new ArrayList();
			
			while (rs.next()) {
				HashMap hmTmp = new HashMap();
				// Each attachment becomes a one-entry map from CAM_AGE_FIC_NOM to the FIC_NOM
				// column, so the result is a list of maps, not bare strings; a message with no
				// attachment rows gives an empty list.
				hmTmp.put(CAM_AGE_FIC_NOM, rs.getString(FIC_NOM));
				lsAdj.add(hmTmp);
			}
			
			return lsAdj;
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw new SQLException("se ha producido una excepción: SQLException en ConsultasAgenda.getNombreFicherosAdjuntos");
		} finally {
			// Closing the statement also closes its ResultSet under JDBC rules; this runs on
			// success and on failure.
			if (ps != null) ps.close();
		}
	}
	
	/**
	 * For each sent-message row, fetches its recipient ids, resolves each id to a name with one
	 * more query, and adds a copy of the message carrying the recipients under COMPONENTES. Ids
	 * are resolved as distribution lists when the message's recipient type equals
	 * LISTAS_DISTRIBUCION and as managing entities otherwise.
	 */
	protected ArrayList getComponentesMensajes(Connection conn, ArrayList alMsjEnvi) throws Exception {
		ArrayList alCompMsjEnvi = null;
		try {
			alCompMsjEnvi = new ArrayList();

			for (int i=0; i < alMsjEnvi.size(); i++) {
				HashMap hmMsjEnvi = (HashMap)alMsjEnvi.get(i);
				BigDecimal idMsjEnvi = new BigDecimal((String)hmMsjEnvi.get(CAM_AGE_SMS_IDE));
				String tipoDest = (String)hmMsjEnvi.get(CAM_AGE_SMS_TIP_DES);
				//--Obtenemos los componentes para este mensaje --> SMS_DES para los mensajes manuales
				HashMap hmFiltroMsjEnvi = new HashMap();
				// The value carries the operator because filtraQuery pastes key and value
				// together; after filtroToCol in getComponentesMsjEnvi the key becomes the view
				// column, giving a condition such as that column followed by '=123'.
				hmFiltroMsjEnvi.put(CAM_AGE_SMS_IDE, "="+idMsjEnvi);
				ArrayList compId = getComponentesMsjEnvi(conn, hmFiltroMsjEnvi, 0, 0);
				//--Ahora recorremos la lista de los componentes para obtener los nombres correspondientes (TODO: rebuscar para evitar el acceso a la BD dentro del bucle)
				for (int j=0; j < compId.size(); j++) {
					HashMap hmDestMsjEnvi = (HashMap)compId.get(j);
					HashMap hmFiltroDest = new HashMap();
					String id = (String)hmDestMsjEnvi.get(SMS_DES);
					String queryDest = null;	
					if (LISTAS_DISTRIBUCION.equals(tipoDest)) {
						// Here the key carries the operator and the value is the bare id, the
						// reverse of the form above; both concatenate to column, operator and id.
						// These keys skip filtroToCol, so they are already column constants.
						hmFiltroDest.put(LIS_ID + " =", id);
						queryDest = filtraQuery(queryDescListDist, hmFiltroDest);
					}
					else {
						hmFiltroDest.put(ETG_ID + " =", id);
						queryDest = filtraQuery(queryDescEtg, hmFiltroDest);
					}
						
					// Stores the first description found on the recipient map in place; an id with
					// no matching list or entity makes get(0) throw, and the whole call fails as
					// SicasException.
					hmDestMsjEnvi.put(SMS_DES_NOM, getResultadoQueryLista(conn, queryDest, 0, 0).get(0));
				}

				//--Se añade a la salida los componentes del mensaje
				HashMap hmMsjEnviClone = (HashMap)DeepClone.cloner(hmMsjEnvi);
				hmMsjEnviClone.put("COMPONENTES", compId);
				alCompMsjEnvi.add(hmMsjEnviClone);
			}
			return alCompMsjEnvi;
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw new SicasException(ex.getMessage());
		}
	}
	
	/**
	 * Reads the recipient column of the destination view for the matching messages, with keys
	 * translated against that view first.
	 */
	private ArrayList getComponentesMsjEnvi(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
		try {
			filtroToCol(conn, filtro, "VW_DEST_MENS_INT");
			String query = filtraQuery(queryCompMsjManu, filtro);
            Debug.mensaje(this, "Query ", query);
            return getResultadoQuery(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getComponentesMsjEnvi");
        }
	}
	
    /**
     * Translates keys against the manual view and then counts, reusing the count query of
     * getTotalMensajesManuales.
     */
    public BigDecimal getTotalMensajesManualesRecibidos(Connection conn, HashMap filtro) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_MENS_MANU_INT");
			String query = filtraQuery(queryTotalMsjManu, filtro);
            Debug.mensaje(this, query);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalMensajesManualesRecibidos");
        }
    }
    
	public BigDecimal getTotalMensajesAutomaticosRecibidos(Connection conn, HashMap filtro) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_MENS_AUTO_INT");
			String query = filtraQuery(queryTotalMsjAuto, filtro);
            Debug.mensaje(this, query);
			return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalMensajesAutomaticosRecibidos");
        }
    }
    
	/**
	 * Filter keys are not translated, so they must already be column names of the received view.
	 */
	public ArrayList getMensajesRecibidos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			String query = filtraQuery(queryMsjReci, filtro);
			return getResultadoQueryMensajes(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesRecibidos");
        }
    }
	
    public BigDecimal getTotalListasDistribucion(Connection conn, HashMap filtro) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_LIST_DIST_INT");
			String query = filtraQuery(queryTotalListDist, filtro);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalListasDistribucion");
        }
    }
    
    /**
     * Pagination applies to the lists only; for each list on the page, its members are fetched in
     * full by getComponentesListasDistribucion with a filter built from the list id, and the list
     * copy gets them under COMPONENTES. A page of 10 lists runs 22 queries: two for the lists and,
     * per list, one column lookup in filtroToCol and one member query.
     */
    public ArrayList getListasDistribucion(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        ArrayList alCompListas = null;
        try {
			filtroToCol(conn, filtro, "VW_LIST_DIST_INT");
			String query = filtraQuery(queryListDist, filtro);
            Debug.mensaje(this, "Query ", query);
			ArrayList listas = getResultadoQuery(conn, query, indice, numeroResultados);
			alCompListas = new ArrayList();
			//--Recorremos las listas
			for (int i=0; i < listas.size(); i++) {
				HashMap hmLista = (HashMap)listas.get(i);
				Debug.mensaje(this, "Lista : "+i+" vale: ", hmLista);
				// The id is reparsed so the filter holds its plain numeric text; '0012' would
				// become '=12'.
				BigDecimal idLista = new BigDecimal((String)hmLista.get(CAM_AGE_LIS_IDE));
				//-- Obtenemos los componentes para esta lista
				HashMap hmFiltroLista = new HashMap();
				hmFiltroLista.put(CAM_AGE_LIS_IDE, "="+idLista);
				HashMap hmListaClone = (HashMap)DeepClone.cloner(hmLista);
				hmListaClone.put("COMPONENTES", getComponentesListasDistribucion(conn, hmFiltroLista, 0, 0));
				alCompListas.add(hmListaClone);
			}
			
            return alCompListas;
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getListasDistribucion");
        }
    }
    
    /**
     * Returns a map from list id to description built from the first two columns; when ids repeat,
     * the last row's description wins.
     */
    public HashMap getMapListasDistribucion(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_COMP_LIST_DIST_INT");
			String query = filtraQuery(queryMapaListDist, filtro);
            Debug.mensaje(this, "Query ", query);
            return getResultadoQueryMap(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMapListasDistribucion");
        }
    }
    
    /**
     * Builds a map from entity id to trade name; DISTINCT removes repeated id-name pairs, and an
     * id with two different names keeps whichever row comes last.
     */
    public HashMap getMapEntidadesGestoras(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_TIPO_SUBT_ENTI_GEST_INT");
			String query = filtraQuery(queryMapEntiGest, filtro);
            Debug.mensaje(this, "Query ", query);
            return getResultadoQueryMap(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMapEntidadesGestoras");
        }
    }

    /**
     * Returns the member rows (id, trade name, code) of the lists matched by the filter, keyed by
     * field code.
     */
    public ArrayList getComponentesListasDistribucion(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_COMP_LIST_DIST_INT");
			String query = filtraQuery(queryCompListDist, filtro);
            Debug.mensaje(this, "Query ", query);
            return getResultadoQuery(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getComponentesListasDistribucion");
        }
    }

    /**
     * Counts connection-start messages in VW_MENS_INIC_CONE_VIGE_INT after key translation.
     */
    public BigDecimal getTotalMensajesInicioConexion(Connection conn, HashMap filtro) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_MENS_INIC_CONE_INT");
			String query = filtraQuery(queryTotalMensInicCone, filtro);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalMensajesInicioConexion");
        }
    }

    /**
     * One page of connection-start messages; each copy of a row gets its recipients under
     * DESTINATARIOS from a second query filtered by the message id.
     */
    public ArrayList getMensajesInicioConexion(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        ArrayList alMens = null;
        try {
			filtroToCol(conn, filtro, "VW_MENS_INIC_CONE_INT");
			String query = filtraQuery (queryMensInicCone, filtro);
            Debug.mensaje(this, "Query ", query);
			ArrayList alMensInic = getResultadoQuery(conn, query, indice, numeroResultados);
			//--Recorremos los mensajes
			alMens = new ArrayList();
			for (int i=0; i < alMensInic.size(); i++) {
				HashMap hmMensInic = (HashMap)alMensInic.get(i);
				BigDecimal idMensInic = new BigDecimal((String)hmMensInic.get(CAM_AGE_SMI_ID));
				//-- Obtenemos los destinatarios para este mensaje
				HashMap hmFiltroMens = new HashMap();
				hmFiltroMens.put(CAM_AGE_SMI_ID, "="+idMensInic);
				HashMap hmMensClone = (HashMap)DeepClone.cloner(hmMensInic);
				hmMensClone.put("DESTINATARIOS", getDestinatariosMensajesInicioConexion(conn, hmFiltroMens, 0, 0));
				alMens.add(hmMensClone);
			}
            return alMens;
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesInicioConexion");
        }
    }
    
    /**
     * Reads SMI_DES values for the matching messages; the caller above passes the id filter in
     * '=value' form.
     */
    protected ArrayList getDestinatariosMensajesInicioConexion(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_DEST_MENS_INIC_CONE_INT");
			String query = filtraQuery(queryDestMensInicCone, filtro);
            Debug.mensaje(this, "Query ", query);
            return getResultadoQuery(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getDestinatariosMensajesInicioConexion");
        }
    }
    
    /**
     * No key translation; reads the current connection-start messages view with the filter as
     * given.
     */
    public ArrayList getMensajesInicioRecibidos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			String query = filtraQuery (queryMensInicReci, filtro);
            Debug.mensaje(this, "Query ", query);
            return getResultadoQuery(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepcion: SQLException en ConsultasAgenda.getMensajesInicioRecibidos");
        }
    }
    
	/**
	 * Returns only the distinct entity ids, each as a string, not full rows.
	 */
	public ArrayList getCodigosEtg(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_TIPO_SUBT_ENTI_GEST_INT");
			String query = filtraQuery(queryEntiGest, filtro);
            Debug.mensaje(this, "Query ", query);
			return getResultadoQueryLista(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getCodigosEtg");
        }
    }

	/**
	 * Returns full rows (id, code, trade name) for the entities matching the filter.
	 */
	public ArrayList getCodigosEtgPorTipo(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_TIPO_SUBT_ENTI_GEST_INT");
			String query = filtraQuery(queryEntiGestPorTipo, filtro);
            Debug.mensaje(this, "Query ", query);
			return getResultadoQuery(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getCodigosEtgPorTipo");
        }
    }
	
	/**
	 * Returns, as strings, the distinct ids of entities that belong to any list matched by the
	 * filter.
	 */
	public ArrayList getEtgsListasDistribucion(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "VW_COMP_LIST_DIST_INT");
			String query = filtraQuery(queryEtgsListDist, filtro);
            Debug.mensaje(this, "Query ", query);
			return getResultadoQueryLista(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException es ConsultasAgenda.getEtgsListasDistribucion");
        }
    }

	/**
	 * Counts informative files without translating keys.
	 */
	public BigDecimal getTotalFicherosInformativos(Connection conn, HashMap filtro) throws Exception {
        try {
			String query = filtraQuery(queryTotalFichInfo, filtro);
            return new BigDecimal((String) getResultadoQueryLista(conn, query, 0, 0).get(0));
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getTotalFicherosInformativos");
        }
    }
	
    /**
     * Same shape as getMensajesInicioConexion but for informative files: each copy of a file row
     * gets its recipients under DESTINATARIOS.
     */
    public ArrayList getFicherosInformativos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
		ArrayList alFich = null;
        try {
			filtroToCol(conn, filtro, "VW_MENS_FICH_INFO_INT");
			String query = filtraQuery(queryFichInfo, filtro);
            Debug.mensaje(this, "Query ", query);
			ArrayList alFichInfo = getResultadoQuery(conn, query, indice, numeroResultados);
			//--Recorremos los ficheros
			alFich = new ArrayList();
			for (int i=0; i < alFichInfo.size(); i++) {
				HashMap hmFichInfo = (HashMap) alFichInfo.get(i);
				BigDecimal idFichInfo = new BigDecimal((String) hmFichInfo.get(CAM_AGE_FIC_ID));
				//-- Obtenemos los destinatarios para este fichero
				HashMap hmFiltroFich = new HashMap();
				hmFiltroFich.put(CAM_AGE_FIC_ID, "="+idFichInfo);
				// Translating here turns CAM_AGE_FIC_ID into the destination view's column when
				// that view has it, because the call below passes keys straight to filtraQuery.
				filtroToCol(conn, hmFiltroFich, "VW_DEST_FICH_INFO_INT");
				HashMap hmFichClone = (HashMap) DeepClone.cloner(hmFichInfo);
				hmFichClone.put("DESTINATARIOS", getDestinatariosFicherosInformativos(conn, hmFiltroFich, 0, 0));
				alFich.add(hmFichClone);				
			}

            return alFich;
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getFicherosInformativos");
        }
    }

    /**
     * Logs through log4j instead of Debug and returns the page from the current received-files
     * view as plain maps.
     */
    public ArrayList getMensajesFicherosInformativos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        ArrayList resultado = null;
        try {
			filtroToCol(conn, filtro, "VW_FICH_INFO_RECI_VIGE_INT");
			String query = filtraQuery(queryMensFichInfo, filtro);
			myLog.info("Query " + query);
			resultado = getResultadoQuery(conn, query, indice, numeroResultados);
			myLog.debug("Resultado query : " + resultado);
        } catch (Exception ex) {
            // log4j's error(Object, Throwable) form: the instance is the message and the exception
            // supplies the stack trace.
            myLog.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesFicherosInformativos");
        }
        return resultado;
    }

    /**
     * The query aliases entity columns with a FIC_ prefix so getCam maps them to the CAM_AGE_FIC_
     * codes used for informative files. Only the first matching row is returned; no match yields
     * an empty map rather than null.
     */
    public Map getDetalleEtgFicherosInformativos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			filtroToCol(conn, filtro, "API_ENTI_GEST_DIRE_TIPO_INT");
			String query = filtraQuery(queryDetalleEtg, filtro);
            Debug.mensaje(this, "Query ", query);
			List l = getResultadoQuery(conn, query, indice, numeroResultados);
			if (l != null && l.size() > 0)
				return (Map)l.get(0);
			else
				return new HashMap();
        } catch (Exception e) {
            Debug.error(this, e);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getDetalleEtgFicherosInformativos");
        }
    }
    
    /**
     * Keys are used as given, so callers translate them first, as getFicherosInformativos does.
     */
    public ArrayList getDestinatariosFicherosInformativos(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
        try {
			String query = filtraQuery(queryDestFichInfo, filtro);
            Debug.mensaje(this, "QUERY ", query);
            return getResultadoQuery(conn, query, indice, numeroResultados);
        } catch (Exception ex) {
            Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getDestinatariosFicherosInformativos");
        }
    }

	/**
	 * Uses JDBC directly and builds rows with the literal keys 'CAM_AGE_DES_ID' and
	 * 'CAM_AGE_DES_NOM' rather than constants. The parameter order is filter first, connection
	 * second.
	 */
	public ArrayList consultarTutores(HashMap filtro, Connection conn) throws Exception {
		PreparedStatement stat=null;
		ResultSet rs=null;
		ArrayList res=new ArrayList();
        try {
			String query=filtraQuery(queryTutores,filtro);
			if (myLog.isDebugEnabled()) myLog.debug("QUERY "+query);
			stat = conn.prepareStatement(query);
			rs = stat.executeQuery();	
			while (rs.next()){
				String usrid=rs.getString("USR_ID");
				String nom=rs.getString("USR_NOM");
				String ape=rs.getString("USR_APE_1");
				// Plain concatenation: a null surname gives a value ending in ' null'.
				String nomCom=nom+" "+ape;
				HashMap hs=new HashMap();
				hs.put("CAM_AGE_DES_ID",usrid);
				hs.put("CAM_AGE_DES_NOM",nomCom);
				res.add(hs);
			}
		} catch (Exception ex) {
			// The error is logged only when debug logging is on, but the exception is rethrown
			// either way.
			if (myLog.isDebugEnabled()) myLog.error(ex);
			throw ex;
		} finally {
			if (rs != null) rs.close();
			if (stat != null) stat.close();
		}
		return res;
    }
    
	/**
	 * Turns one record into a map keyed by field code: column indices are 1-based, the column name
	 * goes through getCam and the value through trataValor. A column that fails is logged and
	 * skipped, so the map can lack keys instead of the row failing.
	 */
	protected HashMap procesaRecord(Record rec){
        HashMap resultado = new HashMap();
        for (int i = 1; i <= rec.size(); i++) {
			try{
                //Código de la columna, para devolver
                String ncol = getCam(rec.schema().column(i).name());
                String colVal = trataValor(rec.getValue(i));
                resultado.put(ncol, colVal);
            } catch (Exception e) {
                Debug.error(this, e);
            }
        }
        return resultado;
    }

	/**
	 * Same as procesaRecord but fills an InfoMensaje, the row type the message readers return.
	 */
	protected InfoMensaje procesaRecordMensaje(Record rec){
		InfoMensaje resultado = new InfoMensaje();
        for (int i = 1; i <= rec.size(); i++) {
			try{
                //Código de la columna, para devolver
                String ncol = getCam(rec.schema().column(i).name());
                String colVal = trataValor(rec.getValue(i));
                resultado.put(ncol, colVal);
            } catch (Exception e) {
                Debug.error(this, e);
            }
        }
        return resultado;
    }

	/**
	 * Single place where a dataset is opened on the connection; rows are only pulled later by
	 * fetchRecords, and being protected it can be overridden by a subclass.
	 */
	protected QueryDataSet ejecutaQuery(Connection conn, String sql)
        throws SQLException, DataSetException {
        return new QueryDataSet(conn, sql);
    }
    
	/**
	 * Returns one page of rows as field-code maps. indice is the page number, with 0 and 1 both
	 * meaning the first page, and numeroResultados the page size, where 0 or less means no limit.
	 * The loop fetches one chunk per page up to the requested one, keeps only the last, and stops
	 * early when the data runs out. Example: size 5 and indice 3 fetch rows 1-5 and 6-10, discard
	 * them and return 11-15; indice 4 on 12 rows returns an empty list.
	 */
	protected ArrayList getResultadoQuery(Connection conn, String query, int indice, int numeroResultados) throws SQLException {
        ArrayList resultado = new ArrayList();
        QueryDataSet qds = null;
        try {
			qds = ejecutaQuery(conn, query);
			// Starting at -1 makes indice 0 behave as page 1: one pass raises j to 0 and keeps
			// that chunk. A negative indice never enters the loop and returns an empty list.
			int j=indice<=0?-1:0;
			while (!qds.allRecordsRetrieved() && j<indice) {
				j++;
				if (numeroResultados>0) {
					// Without a size the first fetch takes everything, so any indice above 1 ends
					// with an empty result.
					qds.fetchRecords(numeroResultados);
				}
				else {
					qds.fetchRecords();
				}
				if (j==indice) {
					//Ahora sacamos el fetch en un array de mapas
					for (int r = 0; r < qds.size(); r++) {
						resultado.add(procesaRecord(qds.getRecord(r)));
					}
				}
				// Dropping each chunk once read, discarded pages included, keeps a single chunk in
				// memory at a time.
				qds.clearRecords();
			}
        } catch (DataSetException tdsex) {
            // Dataset errors are converted to SQLException carrying only the message.
            myLog.error(tdsex);
            throw new SQLException(tdsex.getMessage());
        } catch (SQLException sqlex) {
            myLog.error(this, sqlex);
            throw sqlex;
        } finally {
            //desconexion
            if (qds != null) qds.close();
        }
        return resultado;
    }
	
	/**
	 * Same paging as getResultadoQuery, but each row becomes an InfoMensaje through
	 * procesaRecordMensaje.
	 */
	protected ArrayList getResultadoQueryMensajes(Connection conn, String query, int indice, int numeroResultados) throws SQLException {
        ArrayList resultado = new ArrayList();
        QueryDataSet qds = null;
        try {
            qds = ejecutaQuery(conn, query);
			int j=indice<=0?-1:0;
			while (!qds.allRecordsRetrieved() && j<indice) {
				j++;
				if (numeroResultados>0) {
					qds.fetchRecords(numeroResultados);
				}
				else {
					qds.fetchRecords();
				}
				if (j==indice) {
					//Ahora sacamos el fetch en un array de mapas
					for (int r = 0; r < qds.size(); r++) {
						resultado.add(procesaRecordMensaje(qds.getRecord(r)));
					}
				}
				qds.clearRecords();
			}
        } catch (DataSetException tdsex) {
			Debug.error(this, tdsex);
			throw new SQLException(tdsex.getMessage());
        } catch (SQLException sqlex) {
			Debug.error(this, sqlex);
			throw sqlex;
        } finally {
            //desconexion
            if (qds != null) qds.close();
        }
        return resultado;
    }
	
	/**
	 * Same paging, but each row contributes only its first column as a string; used for counts, id
	 * lists and column names.
	 */
	protected ArrayList getResultadoQueryLista(Connection conn, String query, int indice, int numeroResultados) throws SQLException {
        ArrayList resultado = new ArrayList();
        QueryDataSet qds = null;
        try {
			qds = ejecutaQuery(conn, query);
			int j=indice<=0?-1:0;
			while (!qds.allRecordsRetrieved() && j<indice) {
				j++;
				if (numeroResultados>0) {
					qds.fetchRecords(numeroResultados);
				}
				else {
					qds.fetchRecords();
				}
				if (j==indice) {
					//Ahora sacamos el fetch en un array de mapas
					for (int r = 0; r < qds.size(); r++) {
						resultado.add(trataValor(qds.getRecord(r).getValue(1)));
					}
				}
				qds.clearRecords();
			}
        } catch (DataSetException tdsex) {
			Debug.error(this, tdsex);
			throw new SQLException(tdsex.getMessage());
        } catch (SQLException sqlex) {
			Debug.error(this, sqlex);
			throw sqlex;
        } finally {
            //desconexion
            if (qds != null) qds.close();
        }
        return resultado;
    }
	
	/**
	 * Same paging, building a map from the first column to the second, both as strings; later rows
	 * overwrite earlier ones with the same key.
	 */
	protected HashMap getResultadoQueryMap(Connection conn, String query, int indice, int numeroResultados) throws SQLException {
        HashMap resultado = new HashMap();
        QueryDataSet qds = null;
        try {
			qds = ejecutaQuery(conn, query);
			int j=indice<=0?-1:0;
			while (!qds.allRecordsRetrieved() && j<indice) {
				j++;
				if (numeroResultados>0) {
					qds.fetchRecords(numeroResultados);
				}
				else {
					qds.fetchRecords();
				}
				if (j==indice) {
					//Ahora sacamos el fetch en un array de mapas
					for (int r = 0; r < qds.size(); r++) {
						Record rec = qds.getRecord(r);
						resultado.put(trataValor(rec.getValue(1)), trataValor(rec.getValue(2)));
					}
				}
				qds.clearRecords();
			}
        } catch (DataSetException tdsex) {
			Debug.error(this, tdsex);
			throw new SQLException(tdsex.getMessage());
        } catch (SQLException sqlex) {
			Debug.error(this, sqlex);
			throw sqlex;
        } finally {
            //desconexion
            if (qds != null) qds.close();
        }
        return resultado;
    }
	
	/**
	 * Appends the filter to the query: keys are column names and values the rest of the condition,
	 * joined with AND, while the key '_FILTRO_' contributes its value alone as a raw condition. A
	 * null or empty filter returns the query unchanged. Example: base 'SELECT * FROM V ' with
	 * {'A':'=1'} gives 'SELECT * FROM V  WHERE A=1 '. Condition order follows HashMap iteration,
	 * so it is not fixed.
	 */
	protected String filtraQuery(String query, HashMap filtro) {
		String resultado = query;
		
		//-- Si la query no tiene WHERE se añade; si no, los filtros se encadenan con AND
        if (filtro != null && !filtro.isEmpty()) {
            Iterator it = filtro.keySet().iterator();
			// The test is case-sensitive and needs the surrounding spaces, so only an uppercase '
			// WHERE ' in the base query switches to AND.
			if (query.indexOf(" WHERE ") < 0)
				resultado = resultado + " WHERE ";
			else
				resultado = resultado + " AND ";
					
            while (it.hasNext()) {
                String ncol = (String) it.next();
				String valFiltro = (String) filtro.get(ncol);
				// '_FILTRO_' lets a caller pass a whole condition such as 'X IS NULL' that has no
				// key-plus-suffix shape.
				if (ncol.equals("_FILTRO_"))
					resultado = resultado + valFiltro + " AND ";
				else
					resultado = resultado + ncol + valFiltro + " AND ";
            }
			//Quitamos el último AND
			resultado = resultado.substring(0, resultado.length()-4);
        }
        return resultado;
    }
	

	/**
	 * Rewrites filter keys in place from field codes to real column names of the given table or
	 * comma-separated tables. For each key, getCam gives its mapped form; if that is a column of
	 * the table and differs from the key, the value moves to it. Keys with no such column stay as
	 * they are. Each call runs one query on ALL_TAB_COLUMNS.
	 */
	public void filtroToCol(Connection conn, HashMap filtro, String nombreTabla) throws Exception {
		try {
			//-- Obtenemos las columnas para la tabla nombreTabla
			ArrayList alNombreCols = getColsFromTabs(conn, nombreTabla);
			
			//-- Comprobar los filtros
			if (filtro != null) {
				// Iterates over a clone's keys because the loop adds entries to filtro, which
				// would break a live iterator over it.
				Iterator it = ((HashMap)filtro.clone()).keySet().iterator();
				ArrayList clavesOriginales = new ArrayList();
				//-- Recorrer los filtros
				while (it.hasNext()) {
					String claveFiltro = (String)it.next();
					//-- Si un filtro es de una columna conocida, se corrige la clave con el nombre de columna
					String colFiltro = getCam(claveFiltro);
					// Comparison is exact against the dictionary names, so the mapped name must
					// match their case. Example: key CAM_AGE_SMS_IDE with '=5', on a view with
					// column SMS_ID, becomes SMS_ID with '=5'.
					if (alNombreCols.contains(colFiltro) && !colFiltro.equals(claveFiltro)) {
						filtro.put(colFiltro, filtro.get(claveFiltro));
						//Añadimos el filtro original a la lista para borrarlo del filtro
						clavesOriginales.add(claveFiltro);
					}
				}
				//-- Si hemos añadido un filtro, borrar el original por si acaso, ya que la clave idCol no se usa!!
				for (int i=0; i<clavesOriginales.size(); i++) {
					// Old keys are removed only after the loop; left in place, filtraQuery would
					// add a second condition on a name that is not a column.
					filtro.remove(clavesOriginales.get(i));
				}
			}
		} catch(Exception ex) {
			Debug.error(this, ex);
			throw ex;
		}
	}

	/**
	 * Converts a column value to text: its string form by default, with dates and timestamps
	 * reformatted by Fecha.fechaAString. If that conversion fails, the error is logged and the
	 * plain string form is kept.
	 */
	private String trataValor(Value val) {
		String colVal=val.asString();
		try {
			if (val.isTimestamp()) {
				colVal = new Fecha(val.asTimestamp()).fechaAString();
			}
			if (val.isDate()) {
				colVal = new Fecha(val.asDate()).fechaAString();
			}
		} catch(Exception ex) {
			Debug.error(this, ex);
		}
		return colVal;
	}

	/**
	 * Collects the column names of one or more tables given as a comma-separated string. The first
	 * table adds ' AND TABLE_NAME = ...' after the owner filter and each further one ' OR
	 * TABLE_NAME = ...'; for 'A,B' the tail is " AND TABLE_NAME = 'A' OR TABLE_NAME = 'B'". Table
	 * names are pasted into the SQL text as literals.
	 */
	private ArrayList getColsFromTabs(Connection conn, String nombreTabla) throws Exception {
		try {
			StringTokenizer stk = new StringTokenizer(nombreTabla, ",");
			String query = queryColsFromTabs;
			
			//-- Obtenemos las columnas para cada tabla
			while (stk.hasMoreTokens()) {
				String tkNombreTabla = stk.nextToken();
				// The base query has no ' AND ', so this check is what tells the first table apart
				// from later ones.
				if (query.indexOf(" AND ") < 0)
					query += " AND ";
				else
					query += " OR ";
				query += "TABLE_NAME = '" + tkNombreTabla + "'";
			}

			return getResultadoQueryLista(conn, query, 0, 0);
		} catch(Exception ex) {
			Debug.error(this, ex);
			throw ex;
		}
	}
	
	/**
	 * @param codigo El código alfanumérico
	 * @return Un String con la definición de este código
	 */
	public String getCam(String codigo) {
		// Either direction works because the map holds both; an unmapped input is returned as is,
		// and the result is trimmed. A null input finds no entry and then fails on trim with
		// NullPointerException.
		String cam=(String) correspondenciaCam.get(codigo);
		if (cam==null) cam=codigo;
		return cam.trim();
	}
	
	/**
	 * Fills the map with column-to-code pairs first and code-to-column pairs after. A later put
	 * for the same key replaces the earlier one, which matters where a constant is reused.
	 */
	private static void rellenaCamView2CamId() {
		correspondenciaCam=new HashMap();
		
		correspondenciaCam.put(SMI_ID,CAM_AGE_SMI_ID);
		correspondenciaCam.put(SMI_DES,CAM_AGE_SMI_DES);
		correspondenciaCam.put(SMI_TIP,CAM_AGE_SMI_TIP);
		correspondenciaCam.put(SMI_TXT,CAM_AGE_SMI_TXT);
		correspondenciaCam.put(SMI_FEC_INI,CAM_AGE_SMI_FEC_INI);
		correspondenciaCam.put(SMI_FEC_FIN,CAM_AGE_SMI_FEC_FIN);
		
		correspondenciaCam.put(SMP_DES,CAM_AGE_SMP_DES);
		correspondenciaCam.put(SMP_ID,CAM_AGE_SMP_IDE);
		correspondenciaCam.put(SMP_ARE,CAM_AGE_SMP_ARE);
		correspondenciaCam.put(SMP_PRO_ORI,CAM_AGE_SMP_PRO_ORI);
		correspondenciaCam.put(SMP_PRO_ENL,CAM_AGE_SMP_PRO_ENL);
		correspondenciaCam.put(SMP_MOD_ORI,CAM_AGE_SMP_MOD_ORI);
		correspondenciaCam.put(SMP_MOD_ENL,CAM_AGE_SMP_MOD_ENL);
		correspondenciaCam.put(SMP_ASU,CAM_AGE_SMP_ASU);
		correspondenciaCam.put(SMP_TXT_PRE,CAM_AGE_SMP_TXT_PRE);
		correspondenciaCam.put(SMP_ACT_ENV_SMS,CAM_AGE_SMP_ACT_ENV_SMS);

		correspondenciaCam.put(SMP_BOR_MAN,CAM_AGE_SMP_BOR_MAN);
		correspondenciaCam.put(SMP_DIA_CAD,CAM_AGE_SMP_DIA_CAD);
		
		
		correspondenciaCam.put(MOD_ID_PRO_ORI,CAM_AGE_SMP_MOD_IDE_ORI);
		correspondenciaCam.put(MOD_ID_PRO_ENL,CAM_AGE_SMP_MOD_IDE_ENL);
		correspondenciaCam.put(MOD_NOM_PRO_ORI,CAM_AGE_MOD_NOM_PRO_ORI);
		correspondenciaCam.put(MOD_NOM_PRO_ENL,CAM_AGE_MOD_NOM_PRO_ENL);
		correspondenciaCam.put(MOD_DET_PRO_ORI,CAM_AGE_MOD_DET_PRO_ORI);
		correspondenciaCam.put(MOD_DET_PRO_ENL,CAM_AGE_MOD_DET_PRO_ENL);
		
		correspondenciaCam.put(ACC_NOM_PRO_ORI,CAM_AGE_ACC_NOM_PRO_ORI);
		correspondenciaCam.put(ACC_NOM_PRO_ENL,CAM_AGE_ACC_NOM_PRO_ENL);
		correspondenciaCam.put(ACC_DET_PRO_ORI,CAM_AGE_ACC_DET_PRO_ORI);
		correspondenciaCam.put(ACC_DET_PRO_ENL,CAM_AGE_ACC_DET_PRO_ENL);
		
		correspondenciaCam.put(SMS_ID,CAM_AGE_SMS_IDE);
		correspondenciaCam.put(ETG_ID_EMI,CAM_AGE_ETG_IDE_EMI);
		correspondenciaCam.put(ETG_NOM_COM_EMI,CAM_AGE_ETG_NOM_COM_EMI);
		correspondenciaCam.put(USR_ID_EMI,CAM_AGE_USR_IDE_EMI);
		correspondenciaCam.put(SMS_FEC_ENV,CAM_AGE_SMS_FEC_ENV);
		correspondenciaCam.put(SMS_TRA_ENV,CAM_AGE_SMS_TRA_ENV);
		correspondenciaCam.put(SMS_FEC_TRA,CAM_AGE_SMS_FEC_TRA);
		correspondenciaCam.put(SMS_ASU,CAM_AGE_SMS_ASU);

		correspondenciaCam.put(SMS_TXT,CAM_AGE_SMS_TXT);
		correspondenciaCam.put(SMS_TIP_DES,CAM_AGE_SMS_TIP_DES);
		correspondenciaCam.put(SMS_SID_MEN,CAM_AGE_SMS_SID_MEN);
		correspondenciaCam.put(SMS_ENL_ACC,CAM_AGE_SMS_ENL_ACC);
		correspondenciaCam.put(SMS_FIC_ADJ,CAM_AGE_SMS_FIC_ADJ);
		correspondenciaCam.put(SMS_FEC_BOR_ENV,CAM_AGE_SMS_FEC_BOR_ENV);
        
		correspondenciaCam.put(USR_ID_BOR,CAM_AGE_USR_IDE_BOR);
		correspondenciaCam.put(ETG_ID_REC,CAM_AGE_ETG_IDE_REC);
		correspondenciaCam.put(ETG_NOM_COM_REC,CAM_AGE_ETG_NOM_COM_REC);
		correspondenciaCam.put(SMS_EST_LEC,CAM_AGE_SMS_EST_LEC);
		
		correspondenciaCam.put(SMS_FEC_LEC,CAM_AGE_SMS_FEC_LEC);
		correspondenciaCam.put(SMS_FEC_BOR_REC,CAM_AGE_SMS_FEC_BOR_REC);
        
		correspondenciaCam.put(LIS_ID,CAM_AGE_LIS_IDE);
		correspondenciaCam.put(LIS_DES,CAM_AGE_LIS_DES);
		
		correspondenciaCam.put(ETG_ID,CAM_AGE_ETG_IDE);
		correspondenciaCam.put(ETG_COD,CAM_AGE_ETG_COD);
		correspondenciaCam.put(ETG_NOM_COM,CAM_AGE_ETG_NOM_COM);
		correspondenciaCam.put(EGG_TIP,CAM_AGE_EGG_TIP);
		correspondenciaCam.put(EGG_COD,CAM_AGE_EGG_COD);
		correspondenciaCam.put(ETG_SUB_TIP_INF,CAM_AGE_ETG_SUB_TIP_INF);
		correspondenciaCam.put(ETG_SUB_TIP_FUN,CAM_AGE_ETG_SUB_TIP_FUN);

		correspondenciaCam.put(FIC_ID,CAM_AGE_FIC_ID);
		correspondenciaCam.put(FIC_TIP_PUB,CAM_AGE_FIC_TIP_PUB);
		correspondenciaCam.put(FIC_TIT_PUB,CAM_AGE_FIC_TIT_PUB);
		correspondenciaCam.put(FIC_FEC_PUB,CAM_AGE_FIC_FEC_PUB);
		correspondenciaCam.put(FIC_NOM_PUB,CAM_AGE_FIC_NOM_PUB);
		correspondenciaCam.put(FIC_TIP_DES,CAM_AGE_FIC_TIP_DES);
		correspondenciaCam.put(FIC_NUM_ENT_DES,CAM_AGE_FIC_NUM_ENT_DES);
		correspondenciaCam.put(FIC_NUM_LEC_REA,CAM_AGE_FIC_NUM_LEC_REA);
		correspondenciaCam.put(FIC_FEC_BOR,CAM_AGE_FIC_FEC_BOR);
		
		correspondenciaCam.put(FIC_DES_PUB,CAM_AGE_FIC_DES_PUB);
		correspondenciaCam.put(FIC_ETG_RAZ_SOC,CAM_AGE_FIC_ETG_RAZ_SOC);
		correspondenciaCam.put(FIC_ETG_NOM_COM,CAM_AGE_FIC_ETG_NOM_COM);
		correspondenciaCam.put(FIC_ETG_TLF_COD_1,CAM_AGE_FIC_ETG_TLF_COD_1);
		correspondenciaCam.put(FIC_MUN_COD,CAM_AGE_FIC_MUN_COD);
		correspondenciaCam.put(FIC_FEC_ACT,CAM_AGE_FIC_FEC_ACT);
		
		correspondenciaCam.put(FIC_NOM,CAM_FIC_NOM);
		// Second put for ETG_ID_REC: it replaces the CAM_AGE_ETG_IDE_REC mapping above, so a
		// result column ETG_ID_REC comes back under CAM_ETG_ID_REC, the key
		// parseFitxAdjuntAndDeleteIt reads.
		correspondenciaCam.put(ETG_ID_REC,CAM_ETG_ID_REC);

		correspondenciaCam.put(USR_ID_TUT,CAM_AGE_USR_IDE_TUT);
		correspondenciaCam.put(USR_NOM,CAM_SEG_USR_NOM);
		correspondenciaCam.put(USR_APE_1,CAM_SEG_USR_APE_1);
		correspondenciaCam.put(USR_APE_2,CAM_SEG_USR_APE_2);
		
		
		//Correspondencia inversa
		correspondenciaCam.put(CAM_AGE_SMI_ID, SMI_ID);
		// Reverse entries let filtroToCol turn a field-code key into its column name; both
		// CAM_AGE_ETG_IDE_REC and CAM_ETG_ID_REC lead back to ETG_ID_REC.
		correspondenciaCam.put(CAM_AGE_SMI_DES, SMI_DES);
		correspondenciaCam.put(CAM_AGE_SMI_TIP, SMI_TIP);
		correspondenciaCam.put(CAM_AGE_SMI_TXT, SMI_TXT);
		correspondenciaCam.put(CAM_AGE_SMI_FEC_INI, SMI_FEC_INI);
		correspondenciaCam.put(CAM_AGE_SMI_FEC_FIN, SMI_FEC_FIN);
		
		correspondenciaCam.put(CAM_AGE_SMP_DES, SMP_DES);
		correspondenciaCam.put(CAM_AGE_SMP_IDE, SMP_ID);
		correspondenciaCam.put(CAM_AGE_SMP_ARE, SMP_ARE);
		correspondenciaCam.put(CAM_AGE_SMP_PRO_ORI, SMP_PRO_ORI);
		correspondenciaCam.put(CAM_AGE_SMP_PRO_ENL, SMP_PRO_ENL);
		correspondenciaCam.put(CAM_AGE_SMP_MOD_ORI, SMP_MOD_ORI);
		correspondenciaCam.put(CAM_AGE_SMP_MOD_ENL, SMP_MOD_ENL);
		correspondenciaCam.put(CAM_AGE_SMP_ASU, SMP_ASU);
		correspondenciaCam.put(CAM_AGE_SMP_TXT_PRE, SMP_TXT_PRE);
		correspondenciaCam.put(CAM_AGE_SMP_ACT_ENV_SMS, SMP_ACT_ENV_SMS);
		correspondenciaCam.put(CAM_AGE_SMP_BOR_MAN, SMP_BOR_MAN);
		correspondenciaCam.put(CAM_AGE_SMP_DIA_CAD, SMP_DIA_CAD);
		
		
		correspondenciaCam.put(CAM_AGE_SMP_MOD_IDE_ORI, MOD_ID_PRO_ORI);
		correspondenciaCam.put(CAM_AGE_SMP_MOD_IDE_ENL, MOD_ID_PRO_ENL);
		correspondenciaCam.put(CAM_AGE_MOD_NOM_PRO_ORI, MOD_NOM_PRO_ORI);
		correspondenciaCam.put(CAM_AGE_MOD_NOM_PRO_ENL, MOD_NOM_PRO_ENL);
		correspondenciaCam.put(CAM_AGE_MOD_DET_PRO_ORI, MOD_DET_PRO_ORI);
		correspondenciaCam.put(CAM_AGE_MOD_DET_PRO_ENL, MOD_DET_PRO_ENL);
		
		correspondenciaCam.put(CAM_AGE_ACC_NOM_PRO_ORI, ACC_NOM_PRO_ORI);
		correspondenciaCam.put(CAM_AGE_ACC_NOM_PRO_ENL, ACC_NOM_PRO_ENL);
		correspondenciaCam.put(CAM_AGE_ACC_DET_PRO_ORI, ACC_DET_PRO_ORI);
		correspondenciaCam.put(CAM_AGE_ACC_DET_PRO_ENL, ACC_DET_PRO_ENL);
		
		correspondenciaCam.put(CAM_AGE_SMS_IDE, SMS_ID);
		correspondenciaCam.put(CAM_AGE_ETG_IDE_EMI, ETG_ID_EMI);
		correspondenciaCam.put(CAM_AGE_ETG_NOM_COM_EMI, ETG_NOM_COM_EMI);
		correspondenciaCam.put(CAM_AGE_USR_IDE_EMI, USR_ID_EMI);
		correspondenciaCam.put(CAM_AGE_SMS_FEC_ENV, SMS_FEC_ENV);
		correspondenciaCam.put(CAM_AGE_SMS_TRA_ENV, SMS_TRA_ENV);
		correspondenciaCam.put(CAM_AGE_SMS_FEC_TRA, SMS_FEC_TRA);
		correspondenciaCam.put(CAM_AGE_SMS_ASU, SMS_ASU);

		correspondenciaCam.put(CAM_AGE_SMS_TXT, SMS_TXT);
		correspondenciaCam.put(CAM_AGE_SMS_TIP_DES, SMS_TIP_DES);
		correspondenciaCam.put(CAM_AGE_SMS_SID_MEN, SMS_SID_MEN);
		correspondenciaCam.put(CAM_AGE_SMS_ENL_ACC, SMS_ENL_ACC);
		correspondenciaCam.put(CAM_AGE_SMS_FIC_ADJ, SMS_FIC_ADJ);
		correspondenciaCam.put(CAM_AGE_SMS_FEC_BOR_ENV, SMS_FEC_BOR_ENV);
        
		correspondenciaCam.put(CAM_AGE_USR_IDE_BOR, USR_ID_BOR);
		correspondenciaCam.put(CAM_AGE_ETG_IDE_REC, ETG_ID_REC);
		correspondenciaCam.put(CAM_AGE_ETG_NOM_COM_REC, ETG_NOM_COM_REC);
		correspondenciaCam.put(CAM_AGE_SMS_EST_LEC, SMS_EST_LEC);
		
		correspondenciaCam.put(CAM_AGE_SMS_FEC_LEC, SMS_FEC_LEC);
		correspondenciaCam.put(CAM_AGE_SMS_FEC_BOR_REC, SMS_FEC_BOR_REC);
        
		correspondenciaCam.put(CAM_AGE_LIS_IDE, LIS_ID);
		correspondenciaCam.put(CAM_AGE_LIS_DES, LIS_DES);
		
		correspondenciaCam.put(CAM_AGE_ETG_IDE, ETG_ID);
		correspondenciaCam.put(CAM_AGE_ETG_COD, ETG_COD);
		correspondenciaCam.put(CAM_AGE_ETG_NOM_COM, ETG_NOM_COM);
		correspondenciaCam.put(CAM_AGE_EGG_TIP, EGG_TIP);
		correspondenciaCam.put(CAM_AGE_EGG_COD, EGG_COD);
		correspondenciaCam.put(CAM_AGE_ETG_SUB_TIP_INF, ETG_SUB_TIP_INF);
		correspondenciaCam.put(CAM_AGE_ETG_SUB_TIP_FUN, ETG_SUB_TIP_FUN);

		correspondenciaCam.put(CAM_AGE_FIC_ID, FIC_ID);
		correspondenciaCam.put(CAM_AGE_FIC_TIP_PUB, FIC_TIP_PUB);
		correspondenciaCam.put(CAM_AGE_FIC_TIT_PUB, FIC_TIT_PUB);
		correspondenciaCam.put(CAM_AGE_FIC_FEC_PUB, FIC_FEC_PUB);
		correspondenciaCam.put(CAM_AGE_FIC_NOM_PUB, FIC_NOM_PUB);
		correspondenciaCam.put(CAM_AGE_FIC_TIP_DES, FIC_TIP_DES);
		correspondenciaCam.put(CAM_AGE_FIC_NUM_ENT_DES, FIC_NUM_ENT_DES);
		correspondenciaCam.put(CAM_AGE_FIC_NUM_LEC_REA, FIC_NUM_LEC_REA);
		correspondenciaCam.put(CAM_AGE_FIC_FEC_BOR, FIC_FEC_BOR);
		correspondenciaCam.put(CAM_AGE_FIC_DES_PUB, FIC_DES_PUB);
		
		correspondenciaCam.put(CAM_AGE_FIC_ETG_RAZ_SOC, FIC_ETG_RAZ_SOC);
		correspondenciaCam.put(CAM_AGE_FIC_ETG_NOM_COM, FIC_ETG_NOM_COM);
		correspondenciaCam.put(CAM_AGE_FIC_ETG_TLF_COD_1, FIC_ETG_TLF_COD_1);
		correspondenciaCam.put(CAM_AGE_FIC_MUN_COD, FIC_MUN_COD);
		correspondenciaCam.put(CAM_AGE_FIC_FEC_ACT, FIC_FEC_ACT);
		correspondenciaCam.put(CAM_FIC_NOM, FIC_NOM);
		correspondenciaCam.put(CAM_ETG_ID_REC, ETG_ID_REC);

		correspondenciaCam.put(CAM_AGE_USR_IDE_TUT, USR_ID_TUT);
		correspondenciaCam.put(CAM_SEG_USR_NOM, USR_NOM);
		correspondenciaCam.put(CAM_SEG_USR_APE_1, USR_APE_1);
		correspondenciaCam.put(CAM_SEG_USR_APE_2, USR_APE_2);
		

	}


	/**
	 * Removes attachment files from disk in three passes and flags them in the database. Each pass
	 * reads candidate rows, splits them into batches of ten, deletes the batch's files, sets
	 * fic_ind_fit_fis_bor to 'S' for its ids and commits. The result map holds TOTAL, the rows
	 * read across passes, and KO, the error count, both as strings; v_term and v_term_def are day
	 * counts.
	 */
	public HashMap borraFichAdjMensajesCaducados(Connection conn, int v_term, int v_term_def, InterfaceSesionUsuario infoUsuario) throws NamingException, SQLException {
		
		myLog.debug("--> entra a BORRA FICH ADJ MENSAJES CADUCADOS");
		String queryTotsEsborrats = QUERY_T3_TOTS_ESBORRATS;
		String queryCaducatsDef = QUERY_T3_FICHADJ_CADUCATS_DEF + v_term_def + " < sysdate";
		// Day counts are appended as literal numbers; with v_term 15 this query ends in
		// 'mer.SMS_FEC_BOR + 15 < sysdate', so the recipient's deletion date must lie more than 15
		// days back.
		String queryCaducats = QUERY_T3_FICHADJ_CADUCATS + v_term + " < sysdate" ;

		myLog.debug("PCA: queryCaducats: " + queryCaducats);
		myLog.debug("PCA: queryTotsEsborrats= " + queryTotsEsborrats);

		ArrayList fitx = null;
		int iTotal = 0;
		int errors = 0;
		HashMap ret = new HashMap();
        // 1. Borrar els TOTALMENT esborrats:
		myLog.debug("Consulta 1: Init");
		// Pass 1: still unflagged attachments of messages the sender has deleted (usr_id_bor set)
		// and for which no recipient row is left undeleted.
		fitx = getResultadoQuery(conn, queryTotsEsborrats, 0, 0);
		// TOTAL counts result rows, one per recipient and attachment, so a file sent to several
		// recipients is counted once per recipient.
		if (fitx != null) iTotal += fitx.size();
		// Update tabla:
        if ((fitx != null) && (fitx.size() > 0)) {
    		myLog.debug("Consulta 1: End = " + fitx + " resultats");
    		int i=0;
    		int f=0;
    		while(i<fitx.size()){
    			try {
	        		// Batch end is min(i+10, size): 23 rows give batches 0-10, 10-20 and 20-23.
	        		f = (((i + 10) < fitx.size()) ? (i + 10) : fitx.size());
    				ArrayList cut = new ArrayList(fitx.subList(i, f));
    				// Files are deleted before the flag is written; if the update fails, the rows
    				// stay unflagged and a later run selects them again, where the existence
    				// checks skip files already gone.
    				errors += parseFitxAdjuntAndDeleteIt(cut);
    				// The statement has exactly ten placeholders, so a batch may never exceed ten
    				// ids; in a short batch the unused ones are bound to -1 so every parameter has
    				// a value.
    				String sql = "UPDATE seg_mens_envi_fich_adju SET fic_ind_fit_fis_bor = 'S' WHERE fic_id IN (?,?,?,?,?,?,?,?,?,?)";
    				PreparedStatement ps = conn.prepareStatement(sql);
    				for (int j=1; j<cut.size()+1; j++)
    					ps.setInt(j,Integer.parseInt( (String) ( (HashMap) cut.get(j-1) ).get(CAM_AGE_FIC_ID) ) );
    				for (int j=cut.size()+1; j<=10 ; j++)
    					ps.setInt(j,-1);  					
    				ps.executeUpdate();
    				ps.close();
    				// Committing per batch keeps the flags of finished batches even if a later
    				// batch fails.
    				conn.commit();
            		i+=10;
    			} catch (Exception e) {
    				// A failed batch adds all its rows to KO, on top of any file errors already
    				// added for it, so KO counts error events rather than distinct files; i still
    				// advances so the loop moves on.
    				errors += (f-i);
    				i+=10;
    			}
    		}
        } // -> If
        // Cleared before the list variable is reused for the next pass.
        if (fitx != null) fitx.clear();
        
        // 2. Borrar els NO LLEGITS caducats 
		myLog.debug("Consulta 2: Init");
		// Pass 2: still unflagged attachments of messages sent more than v_term_def days ago; rows
		// flagged in pass 1 drop out because the query requires the flag to be null.
		fitx = getResultadoQuery(conn,queryCaducatsDef,0,0);
		if (fitx != null) iTotal += fitx.size();
				
		if ((fitx != null) && (fitx.size() > 0)) {
			myLog.debug("Consulta 2: End = " + fitx + " resultats");
    		int i=0;
    		int f=0;
    		while(i<fitx.size()){
    			try {
    				f = (((i + 10) < fitx.size()) ? (i + 10) : fitx.size());
    				ArrayList cut = new ArrayList(fitx.subList(i, f));
    				errors +=parseFitxAdjuntAndDeleteIt(cut);
    				String sql = "UPDATE seg_mens_envi_fich_adju SET fic_ind_fit_fis_bor = 'S' WHERE fic_id IN (?,?,?,?,?,?,?,?,?,?)";
    				PreparedStatement ps = conn.prepareStatement(sql);
    				for (int j=1; j<cut.size()+1; j++)
    					ps.setInt(j,Integer.parseInt( (String) ( (HashMap) cut.get(j-1) ).get(CAM_AGE_FIC_ID) ) );
    				for (int j=cut.size()+1; j<=10 ; j++)
    					ps.setInt(j,-1);
    				ps.executeUpdate();
    				ps.close();
    				conn.commit();
            		i+=10;
    			} catch (Exception e) {
    				errors += (f-i);
    				i+=10;
    			}
    		}
		} // -> If
		if (fitx != null) fitx.clear();
		
		// 3. Borrem els LLEGITS caducats
		myLog.debug("Consulta 3: Init");
		// Pass 3: still unflagged attachments whose recipient row was deleted more than v_term
		// days ago.
		fitx = getResultadoQuery(conn,queryCaducats,0,0);
		if (fitx != null) iTotal += fitx.size();
		// itera pel resultset de 10 en 10
		if ((fitx != null) && (fitx.size() > 0)) {				
			myLog.debug("Consulta 3: End = " + fitx + " resultats");
    		int i=0;
    		int f=0;
    		while(i<fitx.size()) { 
    			try {
	        		f = (((i + 10) < fitx.size()) ? (i + 10) : fitx.size());
    				ArrayList cut = new ArrayList(fitx.subList(i, f));
    				errors +=parseFitxAdjuntAndDeleteIt(cut);
    				String sql = "UPDATE seg_mens_envi_fich_adju SET fic_ind_fit_fis_bor = 'S' WHERE fic_id IN (?,?,?,?,?,?,?,?,?,?)";
    				PreparedStatement ps = conn.prepareStatement(sql);
    				for (int j=1; j<cut.size()+1; j++)
    					ps.setInt(j,Integer.parseInt( (String) ( (HashMap) cut.get(j-1) ).get(CAM_AGE_FIC_ID) ) );
    				for (int j=cut.size()+1; j<=10 ; j++)
    					ps.setInt(j,-1);				
    				ps.executeUpdate();
    				ps.close();
    				conn.commit();
            		i+=10;
    			} catch (Exception e) {
    				errors += (f-i);
    				i+=10;
    			}
    		}
		} // -> If

		myLog.debug("--> sale de BORRA FICH ADJ MENSAJES CADUCADOS");
		// Final commit covers whatever work remains on the connection after the three passes.
		conn.commit();
		ret.put("TOTAL",Integer.toString(iTotal));
		ret.put("KO",Integer.toString(errors));
		return ret;
	}
	
	/**
	 * For each row, deletes the recipient copy at etg_id_rec/mensajes/sms_id/fic_nom and the
	 * sender copy at etg_id_emi/usr_id_emi/fic_nom under 'usuarios', then calls cascadeDirDeletion
	 * on both parent directories. Naming and I/O failures add one error for the row and move on;
	 * other exceptions leave the method and fail the caller's batch.
	 */
	private int parseFitxAdjuntAndDeleteIt(ArrayList fitx) {
		int errors = 0;
		for (int i=0; i<fitx.size() ;i++){
			String sms_id = (String) ( (HashMap) fitx.get(i) ).get(CAM_AGE_SMS_IDE);
			String etg_id_rec = (String) ( (HashMap) fitx.get(i) ).get(CAM_ETG_ID_REC);
			String fic_nom = (String) ( (HashMap) fitx.get(i) ).get(CAM_FIC_NOM);
			String etg_id_emi = (String) ( (HashMap) fitx.get(i) ).get(CAM_AGE_ETG_IDE_EMI);
			String usr_id_emi = (String) ( (HashMap) fitx.get(i) ).get(CAM_AGE_USR_IDE_EMI);
			
			// Example: recipient 3, sender entity 7, user 9, message 55 and file a.pdf give
			// '7/9/a.pdf' here and '3/mensajes/55/a.pdf' below. A null field appears as 'null' in
			// the path.
			String fileInRoot = etg_id_emi + "/" + usr_id_emi + "/" + fic_nom;
    		String file = etg_id_rec + "/mensajes/"+sms_id + "/"+fic_nom;
    		myLog.debug("Inici Esborrat de fitxer:"+file);
    		if (myLog.isDebugEnabled()) myLog.debug("-----> PATH: "+file);
    		
            try {
    			// Each copy is deleted only if it exists, so a file already gone is not counted as
    			// an error.
    			if(T3Util.existeFichero("usuarios", file) ){
            		if (myLog.isDebugEnabled()) myLog.debug("-----> EXISTE FILE");
		    		T3Util.borraFichero("usuarios", file);
    			}
    			if(T3Util.existeFichero("usuarios", fileInRoot) ){
            		if (myLog.isDebugEnabled()) myLog.debug("-----> EXISTE FILEINROOT");
		    		T3Util.borraFichero("usuarios", fileInRoot);
    			}
				String dirInRoot = etg_id_emi + "/" + usr_id_emi;
				if (myLog.isDebugEnabled()) myLog.debug(" directorio --> "+dirInRoot);
				// Directory cleanup runs for every row, whether or not either file was found.
				T3Util.cascadeDirDeletion(T3UtilJava.getMyFile("usuarios", dirInRoot), true);
				String dir = etg_id_rec+"/mensajes/"+sms_id;
				if (myLog.isDebugEnabled()) myLog.debug(" directorio --> "+dir);
				T3Util.cascadeDirDeletion(T3UtilJava.getMyFile("usuarios", dir), true);
            } catch (NamingException e) {
				errors++;
                e.printStackTrace();
            } catch (IOException ex) {
            	errors++;
            	ex.printStackTrace();
            }
            myLog.debug("Fi Esborrat de fitxer:"+file);
		}
		return errors;
	}
	

	/**
	 * Same flow as getMensajesAutomaticos over the tutor view, except that failures are rewrapped
	 * as SQLException with a fixed message.
	 */
	public ArrayList getMensajesAutomaticosTutor(Connection conn, HashMap filtro, int indice, int numeroResultados) throws Exception {
		if (myLog.isDebugEnabled()) myLog.debug("getMensajesAutomaticosTutor::");
		ArrayList alMensAuto = null;
		try {
			filtroToCol(conn, filtro, "VW_MENS_AUTO_TUTOR_PERS_INT");
			String query = filtraQuery("SELECT * FROM VW_MENS_AUTO_TUTOR_PERS_INT ", filtro);
			Debug.mensaje(this, "query ", query);
			if (myLog.isDebugEnabled()) myLog.debug("getMensajesAutomaticosTutor::query "+query);
			alMensAuto = getResultadoQueryMensajes(conn, query, indice, numeroResultados);
			
			//Rellenamos el campo de ficheros adjuntos.
			ponerNombreFicherosAdjuntos(conn, alMensAuto);
			
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw new SQLException("Se ha producido una excepción: SQLException en ConsultasAgenda.getMensajesAutomaticosTutor");
		}
		if (myLog.isDebugEnabled()) myLog.debug("getMensajesAutomaticosTutor::salida "+alMensAuto);
		return alMensAuto;
	}
	
}
