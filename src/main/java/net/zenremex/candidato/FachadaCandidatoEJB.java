package net.zenremex.candidato;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.util.datos.BeanDatos;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

/**
 * Fachada de candidatos (SICAS/EJB/BSE/EJBFachadaCandidato): candidatos enviados a las ofertas
 * (OFE_SELE_CAND) con los datos de la persona (PFS_PERSONAS).
 */
public class FachadaCandidatoEJB extends BeanDatos {

    private static final String SQL_CANDIDATOS = "SELECT C.SCC_PER_COD AS CAM_SCC_PER_COD, C.SCC_CAN_NUM AS CAM_SCC_CAN_NUM, "
            + "C.SCC_CAN_RES_SEL AS CAM_SCC_CAN_RES_SEL, P.PFS_NOM AS CAM_PFS_NOM, P.PFS_APE_1 AS CAM_PFS_APE_1, "
            + "P.PFS_APE_2 AS CAM_PFS_APE_2";

    /**
     * Candidatos de las ofertas dadas en las situaciones dadas (una lista null no filtra), en
     * orden de oferta y numero de candidato. Los demas filtros no los usa ningun llamante y no se
     * aplican.
     */
    public HashMap getCandidatosAsociados(InterfaceSesionUsuario isu, List ofertas, List tiposSituacion,
            List resultadosSeleccion, String fechaDesde, String fechaHasta, String idEntidadGestora, Map filtro)
            throws DatosException {
        StringBuffer sql = new StringBuffer(SQL_CANDIDATOS)
                .append(" FROM OFE_SELE_CAND C LEFT JOIN PFS_PERSONAS P ON P.PFS_COD = C.SCC_PER_COD WHERE 1 = 1");
        List parametros = new ArrayList();
        enLista(sql, parametros, "C.SCC_OFE_IDE", ofertas);
        enLista(sql, parametros, "C.SCC_SIT", tiposSituacion);
        sql.append(" ORDER BY C.SCC_OFE_IDE, C.SCC_CAN_NUM");
        HashMap resultado = new HashMap();
        resultado.put("relOfeDem", UtilidadesDatos.filas(sql.toString(), parametros.toArray(), ""));
        return resultado;
    }

    /**
     * Candidatos de la oferta cuya persona tiene la demanda activa (PFS_DEM_ACT = 'S'), con su
     * documento y su indicador de confidencialidad (CAM_CCAA_PFS_IND_CONF).
     */
    public HashMap getCandidatosAsociados_DemActiva(InterfaceSesionUsuario isu, String idOferta) throws DatosException {
        String sql = SQL_CANDIDATOS + ", P.PFS_TIP_DOC AS CAM_PFS_TIP_DOC, P.PFS_NUM_DOC AS CAM_PFS_NUM_DOC, "
                + "P.PFS_LET_DOC AS CAM_PFS_LET_DOC, P.PFS_IND_CONF AS CAM_CCAA_PFS_IND_CONF "
                + "FROM OFE_SELE_CAND C JOIN PFS_PERSONAS P ON P.PFS_COD = C.SCC_PER_COD "
                + "WHERE C.SCC_OFE_IDE = ? AND P.PFS_DEM_ACT = 'S' ORDER BY C.SCC_CAN_NUM";
        HashMap resultado = new HashMap();
        resultado.put("relOfeDem", UtilidadesDatos.filas(sql, new Object[] {idOferta}, ""));
        return resultado;
    }

    private static void enLista(StringBuffer sql, List parametros, String columna, List valores) {
        if (valores == null)
            return;
        sql.append(" AND ").append(columna).append(" IN (");
        for (int i = 0; i < valores.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
            parametros.add(valores.get(i));
        }
        sql.append(")");
    }
}
