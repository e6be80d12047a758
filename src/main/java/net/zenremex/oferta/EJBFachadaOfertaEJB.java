package net.zenremex.oferta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;

import net.obj.InfoOfe;
import net.util.datos.BeanDatos;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

/**
 * Fachada de ofertas (SICAS/EJB/BSE/EJBFachadaOferta) sobre OFE_OFERTAS y los datos de su
 * oferente (EPR_EMPRESARIOS o EPL_EMPLEADORES).
 */
public class EJBFachadaOfertaEJB extends BeanDatos {

    /** La oferta pedida no existe. */
    public static final String ERR_NO_EXISTE = "EROFE0001";

    /**
     * Columnas de la oferta (OFE_XXX como CAM_OFE_XXX) y de su empresario (EPR_IDE) o su
     * empleador (EPL_REG_COT, EPL_PRO_COT, EPL_NUM_SEC) como CAM_EPR_XXX / CAM_EPL_XXX. Si la
     * oferta no existe, el error va en getErrores() y en "ERRORES".
     */
    public InfoOfe getComunicacionResultadosOferente(InterfaceSesionUsuario isu, String codAut, String anoReg,
            String numSec, String modulo, String proceso) throws DatosException {
        InfoOfe ofe = new InfoOfe();
        List filas = UtilidadesDatos.filas("SELECT * FROM OFE_OFERTAS WHERE OFE_COD_AUT = ? AND OFE_ANO_REG = ? AND OFE_NUM_SEC = ?",
                new Object[] {codAut, anoReg, numSec}, "CAM_");
        if (filas.isEmpty()) {
            ofe.addError(ERR_NO_EXISTE + " " + modulo + "/" + proceso + ": no existe la oferta " + codAut + "/" + anoReg + "/" + numSec);
            ofe.put("ERRORES", new ArrayList(ofe.getErrores()));
            return ofe;
        }
        ofe.putAll((Map) filas.get(0));
        if (ofe.get("CAM_EPR_IDE") != null)
            filas = UtilidadesDatos.filas("SELECT * FROM EPR_EMPRESARIOS WHERE EPR_IDE = ?", new Object[] {ofe.get("CAM_EPR_IDE")}, "CAM_");
        else
            filas = UtilidadesDatos.filas("SELECT * FROM EPL_EMPLEADORES WHERE EPL_REG_COT = ? AND EPL_PRO_COT = ? AND EPL_NUM_SEC = ?",
                    new Object[] {ofe.get("CAM_EPL_REG_COT"), ofe.get("CAM_EPL_PRO_COT"), ofe.get("CAM_EPL_NUM_SEC")}, "CAM_");
        if (!filas.isEmpty())
            ofe.putAll((Map) filas.get(0));
        return ofe;
    }

    /**
     * Suma un formulario de seleccion emitido (OFE_NUM_FOR_SEL) y anota cuantos candidatos lleva
     * (OFE_NUM_CAN_FOR_SEL, los de AGR_RELACION_CANDIDATOS) en la oferta CAM_OFE_IDE_OFE_BDA, y
     * devuelve la oferta con los contadores nuevos.
     */
    public InfoOfe actualizaContadoresFormularioSeleccion(InterfaceSesionUsuario isu, InfoOfe infoOfe) throws DatosException {
        Collection candidatos = (Collection) infoOfe.get("AGR_RELACION_CANDIDATOS");
        Object idOferta = infoOfe.get("CAM_OFE_IDE_OFE_BDA");
        Connection conn = null;
        try {
            conn = FactoriaConexiones.getConnection(true);
            PreparedStatement ps = conn.prepareStatement("UPDATE OFE_OFERTAS SET OFE_NUM_FOR_SEL = NVL(OFE_NUM_FOR_SEL, 0) + 1, "
                    + "OFE_NUM_CAN_FOR_SEL = ? WHERE OFE_IDE_OFE_BDA = ?");
            ps.setInt(1, candidatos == null ? 0 : candidatos.size());
            ps.setObject(2, idOferta);
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            throw new DatosException("Error de acceso a datos: " + e.getMessage(), e);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
        List filas = UtilidadesDatos.filas("SELECT OFE_NUM_FOR_SEL, OFE_NUM_CAN_FOR_SEL FROM OFE_OFERTAS WHERE OFE_IDE_OFE_BDA = ?",
                new Object[] {idOferta}, "CAM_");
        if (!filas.isEmpty())
            infoOfe.putAll((Map) filas.get(0));
        return infoOfe;
    }
}
