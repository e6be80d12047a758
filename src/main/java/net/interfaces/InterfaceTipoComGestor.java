package net.interfaces;

import java.util.Map;

import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;

/**
 * Servicio que el gestor de comunicaciones llama para rellenar el mensaje y el informe de una
 * comunicacion.
 */
public interface InterfaceTipoComGestor {

    InfoGestorCom prepararPlantillasInfor(InfoTipoComGestor datosCom, Map datosDest, Map datosEnvio);

    InfoMensaje prepararPlantillasMen(InfoTipoComGestor datosCom, Map datosDest, Map datosEnvio, Object informe);
}
