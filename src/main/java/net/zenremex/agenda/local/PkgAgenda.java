package net.zenremex.agenda.local;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Funciones del paquete PKG_AGENDA de la base de datos (H2: CREATE ALIAS PKG_AGENDA.X). Trabajan
 * en la conexion del llamante, que confirma o deshace; devuelven el id tratado, o un numero
 * negativo si no se ha podido hacer.
 */
public final class PkgAgenda {

    private static final BigDecimal ERROR = new BigDecimal(-1);

    private PkgAgenda() {
    }

    static BigDecimal siguiente(Connection conn, String secuencia) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT NEXT VALUE FOR " + secuencia);
        try {
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getBigDecimal(1);
        } finally {
            ps.close();
        }
    }

    static int ejecuta(Connection conn, String sql, Object[] parametros) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** El id si se ha tratado alguna fila; si no, -1. */
    static BigDecimal resultado(int filas, BigDecimal id) {
        return filas > 0 ? id : ERROR;
    }

    public static BigDecimal altaMensPred(Connection conn, String des, String area, BigDecimal proOri, BigDecimal proEnl,
            String asunto, String texto, String actEnvSms, String borMan, BigDecimal diasCad) throws SQLException {
        BigDecimal id = siguiente(conn, "SEQ_SEG_MENS_PRED");
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_PRED (SMP_ID, SMP_DES, SMP_ARE, SMP_PRO_ORI, SMP_PRO_ENL, SMP_ASU, "
                + "SMP_TXT_PRE, SMP_ACT_ENV_SMS, SMP_BOR_MAN, SMP_DIA_CAD) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[] {id, des, area, proOri, proEnl, asunto, texto, actEnvSms, borMan, diasCad}), id);
    }

    public static BigDecimal modiMensPred(Connection conn, BigDecimal id, String des, String area, BigDecimal proOri, BigDecimal proEnl,
            String asunto, String texto, String actEnvSms, String borMan, BigDecimal diasCad) throws SQLException {
        return resultado(ejecuta(conn, "UPDATE SEG_MENS_PRED SET SMP_DES = ?, SMP_ARE = ?, SMP_PRO_ORI = ?, SMP_PRO_ENL = ?, SMP_ASU = ?, "
                + "SMP_TXT_PRE = ?, SMP_ACT_ENV_SMS = ?, SMP_BOR_MAN = ?, SMP_DIA_CAD = ? WHERE SMP_ID = ?",
                new Object[] {des, area, proOri, proEnl, asunto, texto, actEnvSms, borMan, diasCad, id}), id);
    }

    public static BigDecimal borrMensPred(Connection conn, BigDecimal id) throws SQLException {
        return resultado(ejecuta(conn, "DELETE FROM SEG_MENS_PRED WHERE SMP_ID = ?", new Object[] {id}), id);
    }

    public static BigDecimal altaMensManu(Connection conn, BigDecimal etgEmi, BigDecimal usrEmi, String asunto, String texto,
            String tipDes, String indBaj, String enlAcc, String ficAdj) throws SQLException {
        return altaMensManu(conn, etgEmi, usrEmi, asunto, texto, tipDes, indBaj, enlAcc, ficAdj, null);
    }

    /** Mensaje manual de un tutor sobre la persona perCod. */
    public static BigDecimal altaMensManu(Connection conn, BigDecimal etgEmi, BigDecimal usrEmi, String asunto, String texto,
            String tipDes, String indBaj, String enlAcc, String ficAdj, BigDecimal perCod) throws SQLException {
        return altaMensaje(conn, new Object[] {etgEmi, usrEmi, asunto, texto, tipDes, indBaj, enlAcc, ficAdj, null, null, perCod});
    }

    public static BigDecimal altaMensAuto(Connection conn, BigDecimal etgEmi, BigDecimal usrEmi, String asunto, String texto,
            String tipDes, String indBaj, BigDecimal smpId, BigDecimal sidMen, BigDecimal usrRec, String ficAdj) throws SQLException {
        return altaMensAuto(conn, etgEmi, usrEmi, asunto, texto, tipDes, indBaj, smpId, sidMen, usrRec, ficAdj, null);
    }

    /**
     * Mensaje automatico enviado desde el mensaje predefinido smpId con el subidentificador sidMen;
     * el usuario receptor se guarda en cada recepcion (ALTA_RECE_MENS), no en el envio.
     */
    public static BigDecimal altaMensAuto(Connection conn, BigDecimal etgEmi, BigDecimal usrEmi, String asunto, String texto,
            String tipDes, String indBaj, BigDecimal smpId, BigDecimal sidMen, BigDecimal usrRec, String ficAdj, BigDecimal perCod)
            throws SQLException {
        return altaMensaje(conn, new Object[] {etgEmi, usrEmi, asunto, texto, tipDes, indBaj, null, ficAdj, smpId, sidMen, perCod});
    }

    private static BigDecimal altaMensaje(Connection conn, Object[] valores) throws SQLException {
        BigDecimal id = siguiente(conn, "SEQ_SEG_MENS_ENVI");
        Object[] parametros = new Object[valores.length + 1];
        parametros[0] = id;
        System.arraycopy(valores, 0, parametros, 1, valores.length);
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_ENVI (SMS_ID, ETG_ID_EMI, USR_ID_EMI, SMS_ASU, SMS_TXT, SMS_TIP_DES, "
                + "SMS_IND_BAJ, SMS_ENL_ACC, SMS_FIC_ADJ, SMP_ID, SMS_SID_MEN, PER_COD) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", parametros), id);
    }

    public static BigDecimal altaDestMens(Connection conn, BigDecimal smsId, String destinatario) throws SQLException {
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_DEST (SMS_ID, SMS_DES) VALUES (?,?)", new Object[] {smsId, destinatario}), smsId);
    }

    public static BigDecimal altaReceMens(Connection conn, BigDecimal smsId, BigDecimal etgRec, String estLec, BigDecimal smpId,
            BigDecimal usrRec) throws SQLException {
        return altaReceMens(conn, smsId, etgRec, estLec, smpId, usrRec, null);
    }

    /** Recepcion del mensaje por la entidad etgRec; usrTut es el tutor destinatario, si lo hay. */
    public static BigDecimal altaReceMens(Connection conn, BigDecimal smsId, BigDecimal etgRec, String estLec, BigDecimal smpId,
            BigDecimal usrRec, BigDecimal usrTut) throws SQLException {
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_ENVI_RECI (SMS_ID, ETG_ID_REC, SMS_EST_LEC, SMP_ID, USR_ID_REC, USR_ID_TUT) "
                + "VALUES (?,?,?,?,?,?)", new Object[] {smsId, etgRec, estLec, smpId, usrRec, usrTut}), smsId);
    }

    public static BigDecimal altaMensEnviFichAdju(Connection conn, BigDecimal smsId, String nombre) throws SQLException {
        BigDecimal id = siguiente(conn, "SEQ_SEG_MENS_ENVI_FICH_ADJU");
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_ENVI_FICH_ADJU (FIC_ID, SMS_ID, FIC_NOM) VALUES (?,?,?)",
                new Object[] {id, smsId, nombre}), id);
    }
}
