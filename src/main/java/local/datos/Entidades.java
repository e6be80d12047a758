package local.datos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoEntidad;
import net.util.datos.UtilidadesDatos;

/**
 * Lecturas de las entidades gestoras (SEG_ENTI_GEST), sus direcciones (SEG_ENTI_GEST_DIRE) y su
 * jerarquia (SEG_ENTI_GEST_JERA). Cada columna XXX se devuelve como CAM_SEG_ETG_XXX.
 */
public class Entidades {

    /** Entidades suspendidas, con la entidad que recibe sus mensajes (CAM_SEG_ETG_REC_MEN_ID). */
    public List getSuspendidasEG() throws Exception {
        return consulta("SELECT ETG_ID, ETG_REC_MEN_ID FROM SEG_ENTI_GEST WHERE ETG_SUS = 'S'", new Object[0]);
    }

    public InfoEntidad getInfoEntidad(String idEntidad) throws Exception {
        InfoEntidad info = new InfoEntidad(idEntidad);
        List filas = consulta("SELECT * FROM SEG_ENTI_GEST WHERE ETG_ID = ?", new Object[] {idEntidad});
        if (!filas.isEmpty()) {
            info.putAll((Map) filas.get(0));
        }
        return info;
    }

    /** Direccion principal ("00") de la entidad. */
    public Map obtenerDireccionEG(String idEntidad) throws Exception {
        return obtenerDireccion(idEntidad, "00", null);
    }

    /** Direccion de la entidad del tipo dado; vacia si no tiene. */
    public Map obtenerDireccion(String idEntidad, String tipoDireccion, InterfaceSesionUsuario isu) throws Exception {
        List filas = consulta("SELECT * FROM SEG_ENTI_GEST_DIRE WHERE ETG_ID = ? AND ETG_DIR_TIP = ?",
                new Object[] {idEntidad, tipoDireccion});
        return filas.isEmpty() ? new HashMap() : (Map) filas.get(0);
    }

    /** Ids de las entidades superiores a la dada por la relacion jerarquica indicada. */
    public List getEntidadJerarquiaSuperior(String idEntidad, String relacion, InterfaceSesionUsuario isu) throws Exception {
        List filas = consulta("SELECT ETG_ID_SUP FROM SEG_ENTI_GEST_JERA WHERE ETG_ID = ? AND ETG_REL_JER = ? ORDER BY ETG_ID_SUP",
                new Object[] {idEntidad, relacion});
        List ids = new ArrayList();
        for (int i = 0; i < filas.size(); i++) {
            ids.add(((Map) filas.get(i)).get("CAM_SEG_ETG_ID_SUP"));
        }
        return ids;
    }

    private List consulta(String sql, Object[] parametros) throws Exception {
        return UtilidadesDatos.filas(sql, parametros, "CAM_SEG_");
    }
}
