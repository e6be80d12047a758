package local.informes.generador;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import local.seguridad.SesionUsuario;

import net.obj.InfoProceso;

/**
 * Interfaz remota del generador de informes (SICAS/EJB/BSE/EJBGeneradorInformes).
 */
public interface GeneradorInformes extends EJBObject {

    /**
     * Rellena los informes descritos en datos. datos.getDatos().get(0) es la lista posicional
     * que arma InformeGenerico (parametros, filas, id generico, id del plan, ..., idioma).
     *
     * @return un InfoProceso cuyo getDatos().get(0) es una lista cuyo elemento 0 es la lista de
     *         AlmacenInforme generados; los fallos van en getMapaMsgErrores()
     */
    InfoProceso generaInformes(InfoProceso datos, SesionUsuario su) throws RemoteException;
}
