/*
 * Fills report templates and predefined-message templates for one communication using the user's
 * session. prepararPlantillasInfor builds reports only when the communication type has one, after
 * it resolves the recipient's language into the recipient map under IDIOMA_COMUNICACION.
 * prepararPlantillasMen first copies the user's managing-entity fields into the recipient map and
 * then fills the type's predefined message, or ID_MENS_PRED_GENERAL when the type has none,
 * passing along the report object it receives as igc. Both methods change the caller's recipient
 * map in place and return null on any error.
 */
package net.zenremex.agenda.filltemplates;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceTipoComGestor;
import net.zenremex.agenda.CtesGestorCom;
import net.zenremex.empleador.EJBFachadaEmpleador;
import net.zenremex.empleador.FactoriaEmpleador;
import net.zenremex.empresario.EJBFachadaEmpresario;
import net.zenremex.empresario.FactoriaEmpresario;
import net.zenremex.personaFisica.EJBFachadaPersonaFisica;
import net.zenremex.personaFisica.FactoriaPersonaFisica;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;

import org.apache.log4j.Logger;

public class SrvFillTemplates implements InterfaceTipoComGestor{
	InterfaceSesionUsuario isu;
	/**
	 * Message id used by rellenaMensajesPredefinidos when the communication type has no predefined
	 * message of its own.
	 */
	public static final String ID_MENS_PRED_GENERAL="221";
    Logger myLog=Logger.getLogger(this.getClass().getName());
	public SrvFillTemplates(InterfaceSesionUsuario isu){
		this.isu=isu;
	}
	
	/**
	 * Errors are logged and give null, the same value returned when the communication type has no
	 * report.
	 */
	public InfoGestorCom prepararPlantillasInfor(InfoTipoComGestor datos_com,Map datos_dest,Map datos_envio){
		InfoGestorCom igc = null;
		try{
			igc=rellenaInformes(datos_com, datos_dest, datos_envio);
		}catch (Exception e){
			Debug.error(this,e);
		}
		//Devolvemos nuestros informes 
		return igc;
	}

	/**
	 * The entity fields are copied before filling so the message template gets them. datos_envio
	 * reaches FillMensajePredefinido as its datos_informe argument, and igc reaches it as
	 * informes.
	 */
	public InfoMensaje prepararPlantillasMen(InfoTipoComGestor datos_com,Map datos_dest,Map datos_envio,Object igc){
		try{
			autoRellenoETG(datos_dest);
			return rellenaMensajesPredefinidos(datos_com,datos_dest,datos_envio,igc);
		}catch (Exception e){
			Debug.error(this,e);
			return null;  
		}
	}	

	private InfoGestorCom rellenaInformes(InfoTipoComGestor datos_com,Map datos_des,Map datos_envio){
		InfoGestorCom igc=null;
		if (datos_com.tieneInforme()) {
			FillInforme inf = new FillInforme(isu);
			// Must run before filling, because it adds IDIOMA_COMUNICACION to the same recipient
			// map that is then handed to the report builder.
			informarIdiomaComunicacion(datos_com, datos_des);
			igc=inf.rellenaPlantilla(datos_com, datos_des,datos_envio);
		}
		return igc;
	}
	
	/**
	 * Si el tipo de comunicación tiene mensaje predefinido se rellena ése;
	 * si no, se usa el mensaje predefinido genérico.
	 * @param datos_com
	 * @param datos
	 * @param datos_envio
	 * @param igc
	 * @return
	 */
	private InfoMensaje rellenaMensajesPredefinidos(InfoTipoComGestor datos_com,Map datos,Map datos_envio,Object igc){
		String idMensaje=ID_MENS_PRED_GENERAL; //Mensaje genérico
		
		if (datos_com.tieneMensajePred()){
			idMensaje=datos_com.getMensajePredefinido();			
		}
		
		FillMensajePredefinido mpred = new FillMensajePredefinido(isu);
		return mpred.rellenaPlantilla(datos_com,idMensaje,datos,datos_envio,igc);
	}
	
	
	
	
	//Copia en los datos los de la entidad gestora del usuario.
	private void autoRellenoETG(Map datos){
		// Overwrites any values the caller already put under these five keys. A key absent from
		// the session's map is copied as whatever dE.get returns for it.
		Map dE=isu.getDatosEntidadGestoraUsuario();
		datos.put("CAM_SEG_ETG_NUM_FAX",dE.get("CAM_SEG_ETG_NUM_FAX"));
		datos.put("CAM_SEG_ETG_TLF_COD_1",dE.get("CAM_SEG_ETG_TLF_COD_1"));
		datos.put("CAM_SEG_ETG_TLF_COD_2",dE.get("CAM_SEG_ETG_TLF_COD_2"));
		datos.put("CAM_SEG_ETG_COR_ELE",dE.get("CAM_SEG_ETG_COR_ELE"));
		datos.put("CAM_SEG_ETG_RAZ_SOC",dE.get("CAM_SEG_ETG_RAZ_SOC"));
	}

	/**
	 * A null offerer type selects the CAM_PFS branch, EMPRESARIO selects the empresario branch,
	 * and anything else selects the employer branch. Each branch reads the language from the
	 * recipient map first and queries its facade only when that value is null. The session
	 * language code is the last fallback. Any exception is logged and swallowed, which leaves
	 * IDIOMA_COMUNICACION unset.
	 */
	private void informarIdiomaComunicacion(InfoTipoComGestor datosCom,Map datosDes){
		String idiomCom = null;
		try{
			if (myLog.isInfoEnabled()){
				myLog.info("DATOS COM"+datosCom);
				myLog.info("DATOS DES"+datosDes);
			}
			String tipOferente = datosCom.getTipoOferente();
			if (tipOferente==null){
				idiomCom = (String)datosDes.get("CAM_PFS_IDI_COM");
				if (idiomCom==null){
					if (myLog.isInfoEnabled()){
						myLog.info("Bdd busqueda IdiCom Demandante");
					}
					List lDatos = new ArrayList();
					// emitirDarde takes and returns an ArrayList, so the recipient map is wrapped
					// in a one-element list and the language is read from the first returned
					// element. An empty result throws and ends in the catch below.
					lDatos.add(datosDes);
					if (myLog.isInfoEnabled())
					{
						myLog.info("In lDatos:"+lDatos);
					}
					EJBFachadaPersonaFisica fPfs = FactoriaPersonaFisica.getFachadaPfs();
					lDatos = fPfs.emitirDarde(isu,(ArrayList)lDatos);
					if (myLog.isInfoEnabled())
					{
						myLog.info("Out lDatos:"+lDatos);
					}
					idiomCom = (String)((Map)lDatos.get(0)).get("CAM_PFS_IDI_COM");
				}
				if (myLog.isInfoEnabled()){
					myLog.info("IdiCom Demandante:"+idiomCom);
				}
			}else if (tipOferente.equals(CtesGestorCom.EMPRESARIO)){
				idiomCom=(String)datosDes.get("CAM_EPR_IDI_COM");
				if (idiomCom==null){
					if (myLog.isInfoEnabled()){
						myLog.info("Bdd busqueda IdiCom Empresario");
					}
					// The empresario is looked up by the CAM_EPR_IDE value alone.
					String nif = (String)datosDes.get("CAM_EPR_IDE");
					if (myLog.isInfoEnabled()){
						myLog.info("In id empr:"+nif);
					}
					EJBFachadaEmpresario fempr = FactoriaEmpresario.getFachadaEmpresario();
					InfoEpr oInfoEpr = fempr.consultaDatosPropios(isu, nif);
					if (myLog.isInfoEnabled()){
						myLog.info("Out oInfoEpr:"+oInfoEpr);
					}
					idiomCom = (String)oInfoEpr.get("CAM_EPR_IDI_COM");
				}
				if (myLog.isInfoEnabled()){
					myLog.info("IdiCom Empresario:"+idiomCom);
				}
			}else{
				idiomCom=(String)datosDes.get("CAM_EPL_IDI_COM");
				if (idiomCom==null){
					if (myLog.isInfoEnabled()){
						myLog.info("Bdd busqueda IdiCom Empleador");
					}
					// The employer is identified by the three values CAM_EPL_REG_COT,
					// CAM_EPL_PRO_COT and CAM_EPL_NUM_SEC, all taken from the recipient map.
					String regCot = (String)datosDes.get("CAM_EPL_REG_COT");
					String provCot = (String)datosDes.get("CAM_EPL_PRO_COT");
					String numCot = (String)datosDes.get("CAM_EPL_NUM_SEC");
					if (myLog.isInfoEnabled()){
						myLog.info("In regCot:"+regCot);
						myLog.info("In provCot:"+provCot);
						myLog.info("In numCot:"+numCot);
					}
					EJBFachadaEmpleador fempl = FactoriaEmpleador.getFachadaEmpleador();
					InfoEpl oInfoEpl = fempl.consultaDatosPropios(isu,regCot,provCot,numCot);
					idiomCom = (String)oInfoEpl.get("CAM_EPL_IDI_COM");
				}
				if (myLog.isInfoEnabled()){
					myLog.info("IdiCom Empleador:"+idiomCom);
				}
			}
			if (idiomCom==null){
				// For example, if neither the map nor the lookup gives a language and the session
				// code is 2, the string "2" is stored.
				idiomCom=String.valueOf(isu.getCodigoIdioma());
			}
			datosDes.put("IDIOMA_COMUNICACION",idiomCom);
			if (myLog.isInfoEnabled()){
				myLog.info("DatosDes:"+datosDes);
			}
		}catch(Exception e){
			myLog.error("Error:",e);
		}
	}	
}
