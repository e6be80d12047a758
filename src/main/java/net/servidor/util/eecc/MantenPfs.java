package net.servidor.util.eecc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Status;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.util.SicasException;

/**
 * Mantenimiento de personas fisicas: auditoria de los accesos a candidatos confidenciales.
 */
public class MantenPfs {

    /** Origen de la consulta que se anota en la auditoria. */
    public static final String ORIGEN_INFORME = "INFORME";

    private static final String SQL_CONFIDENCIAL =
            "SELECT PFS_IND_CONF FROM PFS_PERSONAS WHERE PFS_COD = ?";

    private static final String SQL_AUDITA =
            "INSERT INTO AUD_CONS_PFS_CONF (ACP_PFS_COD, ACP_USU_ID, ACP_ETG_ID, ACP_FEC, ACP_MOD, ACP_PRO, ACP_ORI) "
            + "VALUES (?, ?, ?, SYSDATE, ?, ?, ?)";

    /**
     * Anota que el usuario de la sesion ha consultado en un informe a cada candidato confidencial
     * de la lista (una fila por persona). Cada candidato es un Map con CAM_PFS_COD; es confidencial
     * si su CAM_CCAA_PFS_IND_CONF vale "S" o, si el Map no trae esa clave, si PFS_IND_CONF = 'S'.
     *
     * @throws SicasException si no se puede leer o anotar
     */
    public void auditaConsultasInformesPfsConfidenciales(List candidatos, InterfaceSesionUsuario isu)
            throws SicasException {
        if (candidatos == null || candidatos.isEmpty())
            return;
        Connection conn = null;
        try {
            conn = FactoriaConexiones.getConnection(false);
            Set confidenciales = new LinkedHashSet();
            PreparedStatement consulta = conn.prepareStatement(SQL_CONFIDENCIAL);
            for (Iterator it = candidatos.iterator(); it.hasNext();) {
                Map candidato = (Map) it.next();
                Object pfs = (candidato == null) ? null : candidato.get("CAM_PFS_COD");
                if (pfs == null)
                    continue;
                String codigo = pfs.toString();
                boolean confidencial;
                if (candidato.containsKey("CAM_CCAA_PFS_IND_CONF")) {
                    confidencial = "S".equals(candidato.get("CAM_CCAA_PFS_IND_CONF"));
                } else {
                    consulta.setString(1, codigo);
                    ResultSet rs = consulta.executeQuery();
                    confidencial = rs.next() && "S".equals(rs.getString(1));
                    rs.close();
                }
                if (confidencial)
                    confidenciales.add(codigo);
            }
            consulta.close();

            if (!confidenciales.isEmpty()) {
                PreparedStatement alta = conn.prepareStatement(SQL_AUDITA);
                for (Iterator it = confidenciales.iterator(); it.hasNext();) {
                    alta.setString(1, (String) it.next());
                    alta.setString(2, isu.getIdUsuario());
                    alta.setString(3, isu.getIdEntidadGestora());
                    alta.setString(4, isu.getModulo());
                    alta.setString(5, isu.getProceso());
                    alta.setString(6, ORIGEN_INFORME);
                    alta.executeUpdate();
                }
                alta.close();
                if (sinTransaccionContenedor())
                    conn.commit();
            }
        } catch (Exception e) {
            Debug.error(this, e);
            try {
                if (conn != null && sinTransaccionContenedor())
                    conn.rollback();
            } catch (Exception ee) {
            }
            throw new SicasException("Error al auditar la consulta de candidatos confidenciales", e);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
    }

    /** true si no hay transaccion del contenedor (estado 6) o no se puede saber: se confirma aqui. */
    private static boolean sinTransaccionContenedor() {
        try {
            return FactoriaConexiones.getTransactionStatus() == Status.STATUS_NO_TRANSACTION;
        } catch (Exception e) {
            return true;
        }
    }
}
