package net.zenremex.oferta;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoOfe;
import net.zenremex.clases.DatosException;

/**
 * Interfaz remota de la fachada de ofertas (SICAS/EJB/BSE/EJBFachadaOferta).
 */
public interface EJBFachadaOferta extends EJBObject {

    /**
     * Datos de la oferta codAut/anoReg/numSec (CAM_OFE_*, oferente CAM_EPL_* / CAM_EPR_*) para
     * comunicar sus resultados. Los errores de la consulta vuelven en getErrores() y en la clave
     * "ERRORES", para traducirlos con TraductorEAI en el contexto modulo/proceso.
     */
    InfoOfe getComunicacionResultadosOferente(InterfaceSesionUsuario isu, String codAut, String anoReg,
            String numSec, String modulo, String proceso) throws DatosException, RemoteException;

    /**
     * Actualiza los contadores del formulario de seleccion de la oferta y la devuelve; los errores
     * van en getErrores().
     */
    InfoOfe actualizaContadoresFormularioSeleccion(InterfaceSesionUsuario isu, InfoOfe infoOfe)
            throws DatosException, RemoteException;
}
