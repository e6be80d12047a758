package net.zenremex.candidato;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

/**
 * Interfaz remota de la fachada de candidatos (SICAS/EJB/BSE/EJBFachadaCandidato).
 */
public interface FachadaCandidato extends EJBObject {

    /**
     * Candidatos asociados a las ofertas dadas (ids CAM_OFE_IDE_OFE_BDA) en las situaciones de
     * relacion candidato/oferta dadas. Los filtros a null no se aplican.
     *
     * @return mapa con la clave "relOfeDem": lista de Map con CAM_SCC_PER_COD, CAM_SCC_CAN_NUM,
     *         CAM_SCC_CAN_RES_SEL, CAM_PFS_NOM, CAM_PFS_APE_1, CAM_PFS_APE_2, ...
     */
    HashMap getCandidatosAsociados(InterfaceSesionUsuario isu, List ofertas, List tiposSituacion,
            List resultadosSeleccion, String fechaDesde, String fechaHasta, String idEntidadGestora,
            Map filtro) throws DatosException, RemoteException;

    /**
     * Candidatos con demanda activa enviados a la oferta idOferta (CAM_OFE_IDE_OFE_BDA).
     *
     * @return mapa con la clave "relOfeDem" (como getCandidatosAsociados, mas CAM_PFS_TIP_DOC,
     *         CAM_PFS_NUM_DOC, CAM_PFS_LET_DOC y CAM_CCAA_PFS_IND_CONF)
     */
    HashMap getCandidatosAsociados_DemActiva(InterfaceSesionUsuario isu, String idOferta)
            throws DatosException, RemoteException;
}
