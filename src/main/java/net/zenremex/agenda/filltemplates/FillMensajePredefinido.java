/*
 * Builds the InfoMensaje for one predefined message id through MensajeGenerico, passing along the
 * recipient data, the sending data and any report object. An id of "XXX" returns null, as does any
 * exception, which is logged.
 */
package net.zenremex.agenda.filltemplates;

import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.agenda.filltemplates.templates.MensajeGenerico;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;

public class FillMensajePredefinido{
	InterfaceSesionUsuario isu;

	public FillMensajePredefinido(InterfaceSesionUsuario isu){
		this.isu=isu;
	}
	
	public InfoMensaje rellenaPlantilla(InfoTipoComGestor datos_com, String idMensPred, Map datos,Map datos_informe,Object informes){
		InfoMensaje infoMen = null;
		try{
			if (!idMensPred.equals("XXX")){
				MensajeGenerico mpred = new MensajeGenerico(idMensPred,isu);
				infoMen = mpred.crearInfoMensajes(datos_com, datos,datos_informe,informes);
				
			}
			return infoMen;
		}catch (Exception e){
			Debug.error(this,e);
			return null;
		}
	}
}
