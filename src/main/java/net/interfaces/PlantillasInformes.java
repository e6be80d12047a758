package net.interfaces;

import java.util.Map;

import net.obj.InfoGestorCom;
import net.obj.InfoTipoComGestor;

/**
 * Relleno de la plantilla de informe de una comunicacion.
 */
public interface PlantillasInformes {

    InfoGestorCom rellenaPlantilla(InfoTipoComGestor datosCom, Map datosDest, Map datosEnvio);
}
