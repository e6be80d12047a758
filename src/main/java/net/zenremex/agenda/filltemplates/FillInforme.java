/*
 * Chooses a report builder from the communication type's report route, runs it for one recipient
 * and returns the resulting InfoGestorCom. A report id of "XXXXX" skips building and returns null.
 * Any exception, including one from a null id or route, is logged through Debug and also yields
 * null.
 */
package net.zenremex.agenda.filltemplates;

import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.PlantillasInformes;
import net.zenremex.agenda.filltemplates.templates.InfCartaTxtLibre;
import net.zenremex.agenda.filltemplates.templates.InfLlistaActivaEnviats;
import net.zenremex.agenda.filltemplates.templates.InfReclamaResultOferta;
import net.zenremex.agenda.filltemplates.templates.InformeGenerico;
import net.obj.InfoGestorCom;
import net.obj.InfoTipoComGestor;

public class FillInforme implements PlantillasInformes{
	
	/**
	 * The session handed to the constructor of every report builder.
	 */
	InterfaceSesionUsuario isu;
	
	
	public FillInforme(InterfaceSesionUsuario isu){
		this.isu=isu;
	}
	
	public InfoGestorCom rellenaPlantilla(InfoTipoComGestor datos_com,Map datos_dest,Map datos_envio){
		String idInforme = datos_com.getInforme();
		String ruta = datos_com.getInfRuta();
		InfoGestorCom igc=null;
		try{
			if (!idInforme.equals("XXXXX")){
				
				// This route and the reclamation route further down both use
				// InfReclamaResultOferta. The three free-text letter routes share
				// InfCartaTxtLibre.
				if (ruta.equals("oferta/documento_resultado_oferta")){
					InfReclamaResultOferta resulOfe = new InfReclamaResultOferta(idInforme,isu);
					igc=resulOfe.crearInformes(datos_com.getTipoMedioContacto(),datos_dest,datos_envio);
					
				}else if
				   (ruta.equals("demanda/CartaTextoLibreDemandantes") || ruta.equals("can/CartaTextoLibreCandidatos") || 
				    ruta.equals("oferta/CartaTextoLibreOferentes") ){
						InfCartaTxtLibre txtLibre = new InfCartaTxtLibre(idInforme,isu);
						igc=txtLibre.crearInformes(datos_com.getTipoMedioContacto(),datos_dest,datos_envio);
						
				}else if (ruta.equals("oferta/documento_reclamacion_resultado_oferta")){
					InfReclamaResultOferta resulOfe = new InfReclamaResultOferta(idInforme,isu);
					igc=resulOfe.crearInformes(datos_com.getTipoMedioContacto(),datos_dest,datos_envio);
				
				}else if (ruta.equals("oferta/document_candidats_activa_enviats_oferent")){
					InfLlistaActivaEnviats llistaActivaOfe = new InfLlistaActivaEnviats(idInforme,isu);
					igc=llistaActivaOfe.crearInformes(datos_com.getTipoMedioContacto(),datos_dest,datos_envio);
					
				}else{
					InformeGenerico infGen = new InformeGenerico(idInforme,isu);
					igc=infGen.crearInformes(datos_com.getTipoMedioContacto(),datos_dest,datos_envio);
				}
			}
		}catch (Exception e){
			Debug.error(this,e);
		}
		return igc;
	}
	
	
}
