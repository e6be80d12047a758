/*
 * Implements database functions for agenda messages, distribution lists, startup messages,
 * information files and a test table, each as a static method on the caller's connection. Each
 * method builds a parameterized statement and runs it through ejecuta; most pass the affected row
 * count through resultado, so they return the id they handled, or -1 when no row matched. New ids
 * are read from a sequence with siguiente before the insert, so the same value is both stored and
 * returned. Nothing here commits, rolls back or closes, so several calls can share one
 * transaction. Where a parent and its child rows are removed, the child rows go first.
 */
package net.zenremex.agenda.local;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Funciones de los paquetes PKG_AGENDA y PKG_TEST de la base de datos (H2: CREATE ALIAS PKG_AGENDA.X). Trabajan
 * en la conexion del llamante, que confirma o deshace; devuelven el id tratado, o un numero
 * negativo si no se ha podido hacer.
 */
public final class PkgAgenda {

    /**
     * A single shared immutable -1, returned whenever a statement touched no rows.
     */
    private static final BigDecimal ERROR = new BigDecimal(-1);

    private PkgAgenda() {
    }

    /**
     * Uses the NEXT VALUE FOR syntax; the sequence name is concatenated into the SQL, and every
     * call in this class passes a constant. The value is read before the finally block runs, and
     * closing the statement also closes its result set.
     */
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

    /**
     * The number of parameters must equal the number of ? marks, bound from 1. The statement is
     * closed even when execution throws, and the raw update count is returned.
     */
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

    /** primero seguido de los valores, como parametros de una sentencia. */
    private static Object[] antepone(Object primero, Object[] valores) {
        // For example, antepone(usr, {5, 7}) gives {usr, 5, 7}. The statements that use it have
        // SET USR_ID_BOR = ? as their first ?, so the user always comes first.
        Object[] parametros = new Object[valores.length + 1];
        parametros[0] = primero;
        System.arraycopy(valores, 0, parametros, 1, valores.length);
        return parametros;
    }

    /** El id si se ha tratado alguna fila; si no, -1. */
    static BigDecimal resultado(int filas, BigDecimal id) {
        // Any positive count returns the id: 1 row with id 42 gives 42, 3 rows also give 42, and 0
        // rows give -1.
        return filas > 0 ? id : ERROR;
    }

    public static BigDecimal altaMensPred(Connection conn, String des, String area, BigDecimal proOri, BigDecimal proEnl,
            String asunto, String texto, String actEnvSms, String borMan, BigDecimal diasCad) throws SQLException {
        // The id is taken from the sequence before the insert, so the caller gets it without a
        // second query.
        BigDecimal id = siguiente(conn, "SEQ_SEG_MENS_PRED");
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_PRED (SMP_ID, SMP_DES, SMP_ARE, SMP_PRO_ORI, SMP_PRO_ENL, SMP_ASU, "
                + "SMP_TXT_PRE, SMP_ACT_ENV_SMS, SMP_BOR_MAN, SMP_DIA_CAD) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[] {id, des, area, proOri, proEnl, asunto, texto, actEnvSms, borMan, diasCad}), id);
    }

    public static BigDecimal modiMensPred(Connection conn, BigDecimal id, String des, String area, BigDecimal proOri, BigDecimal proEnl,
            String asunto, String texto, String actEnvSms, String borMan, BigDecimal diasCad) throws SQLException {
        // The id is last in the array because it binds the WHERE clause; an unknown id updates
        // nothing and yields -1.
        return resultado(ejecuta(conn, "UPDATE SEG_MENS_PRED SET SMP_DES = ?, SMP_ARE = ?, SMP_PRO_ORI = ?, SMP_PRO_ENL = ?, SMP_ASU = ?, "
                + "SMP_TXT_PRE = ?, SMP_ACT_ENV_SMS = ?, SMP_BOR_MAN = ?, SMP_DIA_CAD = ? WHERE SMP_ID = ?",
                new Object[] {des, area, proOri, proEnl, asunto, texto, actEnvSms, borMan, diasCad, id}), id);
    }

    public static BigDecimal borrMensPred(Connection conn, BigDecimal id) throws SQLException {
        // This is a physical delete, unlike the date-stamped deletes of sent messages below.
        return resultado(ejecuta(conn, "DELETE FROM SEG_MENS_PRED WHERE SMP_ID = ?", new Object[] {id}), id);
    }

    public static BigDecimal altaMensManu(Connection conn, BigDecimal etgEmi, BigDecimal usrEmi, String asunto, String texto,
            String tipDes, String indBaj, String enlAcc, String ficAdj) throws SQLException {
        // Short form with no person: PER_COD is stored as null.
        return altaMensManu(conn, etgEmi, usrEmi, asunto, texto, tipDes, indBaj, enlAcc, ficAdj, null);
    }

    /** Mensaje manual de un tutor sobre la persona perCod. */
    public static BigDecimal altaMensManu(Connection conn, BigDecimal etgEmi, BigDecimal usrEmi, String asunto, String texto,
            String tipDes, String indBaj, String enlAcc, String ficAdj, BigDecimal perCod) throws SQLException {
        // These 11 values follow the column order after SMS_ID. A manual message keeps the access
        // link and leaves SMP_ID and SMS_SID_MEN null.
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
        // An automatic message always stores a null access link in the slot manual messages use
        // for enlAcc, and fills SMP_ID and SMS_SID_MEN instead.
        return altaMensaje(conn, new Object[] {etgEmi, usrEmi, asunto, texto, tipDes, indBaj, null, ficAdj, smpId, sidMen, perCod});
    }

    private static BigDecimal altaMensaje(Connection conn, Object[] valores) throws SQLException {
        // Shared by manual and automatic messages: antepone puts the new id in front, which makes
        // the 12 parameters the 12 columns expect.
        BigDecimal id = siguiente(conn, "SEQ_SEG_MENS_ENVI");
        Object[] parametros = antepone(id, valores);
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_ENVI (SMS_ID, ETG_ID_EMI, USR_ID_EMI, SMS_ASU, SMS_TXT, SMS_TIP_DES, "
                + "SMS_IND_BAJ, SMS_ENL_ACC, SMS_FIC_ADJ, SMP_ID, SMS_SID_MEN, PER_COD) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", parametros), id);
    }

    public static BigDecimal altaDestMens(Connection conn, BigDecimal smsId, String destinatario) throws SQLException {
        // Returns smsId itself, since destinations get no id of their own.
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

    /**
     * COALESCE keeps the first reading date, so reading again changes nothing visible. The result
     * is -1 if the entity has no reception row for the message.
     */
    public static BigDecimal lectMensEnvi(Connection conn, BigDecimal smsId, BigDecimal etgRec) throws SQLException {
        return resultado(ejecuta(conn, "UPDATE SEG_MENS_ENVI_RECI SET SMS_EST_LEC = 'S', SMS_FEC_LEC = COALESCE(SMS_FEC_LEC, SYSDATE) "
                + "WHERE SMS_ID = ? AND ETG_ID_REC = ?", new Object[] {smsId, etgRec}), smsId);
    }

    /** Un mensaje tratado queda tambien leido. */
    public static BigDecimal tracMensEnvi(Connection conn, BigDecimal smsId, BigDecimal etgRec) throws SQLException {
        // The processing date is overwritten on each call, but the reading date, like in
        // lectMensEnvi, is set only once.
        return resultado(ejecuta(conn, "UPDATE SEG_MENS_ENVI_RECI SET SMS_TRA_ENV = 'S', SMS_FEC_TRA = SYSDATE, SMS_EST_LEC = 'S', "
                + "SMS_FEC_LEC = COALESCE(SMS_FEC_LEC, SYSDATE) WHERE SMS_ID = ? AND ETG_ID_REC = ?", new Object[] {smsId, etgRec}), smsId);
    }

    /** Borra el mensaje de los enviados de la entidad, si es la emisora, y de sus recibidos, si lo ha recibido. */
    public static BigDecimal borrMens(Connection conn, BigDecimal smsId, BigDecimal usr, BigDecimal etg) throws SQLException {
        // IS NULL makes the delete stamp idempotent, so a second call matches nothing. The
        // reception part always runs too, even when the entity is not the sender.
        int filas = ejecuta(conn, "UPDATE SEG_MENS_ENVI SET SMS_FEC_BOR_ENV = SYSDATE, USR_ID_BOR = ? "
                + "WHERE SMS_ID = ? AND ETG_ID_EMI = ? AND SMS_FEC_BOR_ENV IS NULL", new Object[] {usr, smsId, etg});
        // The sender and reception counts are added: an entity that only received the message
        // gives 0 + 1 and returns smsId; if both were already deleted, 0 + 0 gives -1.
        return resultado(filas + borraRecepcion(conn, smsId, usr, etg), smsId);
    }

    public static BigDecimal borrMensEnvi(Connection conn, BigDecimal smsId, BigDecimal usr) throws SQLException {
        // Matches on the message id alone, with no check of the sending entity, and only if the
        // message is not already marked.
        return resultado(ejecuta(conn, "UPDATE SEG_MENS_ENVI SET SMS_FEC_BOR_ENV = SYSDATE, USR_ID_BOR = ? "
                + "WHERE SMS_ID = ? AND SMS_FEC_BOR_ENV IS NULL", new Object[] {usr, smsId}), smsId);
    }

    public static BigDecimal borrMensReci(Connection conn, BigDecimal smsId, BigDecimal usr, BigDecimal etgRec) throws SQLException {
        return resultado(borraRecepcion(conn, smsId, usr, etgRec), smsId);
    }

    /**
     * Returns the raw count so borrMens can add it to the sender count before calling resultado.
     */
    private static int borraRecepcion(Connection conn, BigDecimal smsId, BigDecimal usr, BigDecimal etgRec) throws SQLException {
        return ejecuta(conn, "UPDATE SEG_MENS_ENVI_RECI SET SMS_FEC_BOR = SYSDATE, USR_ID_BOR = ? "
                + "WHERE SMS_ID = ? AND ETG_ID_REC = ? AND SMS_FEC_BOR IS NULL", new Object[] {usr, smsId, etgRec});
    }

    /**
     * Marca como borrados por el usuario los mensajes automaticos que cumplen la condicion (sobre
     * SEG_MENS_ENVI) y sus recepciones; devuelve cuantos mensajes.
     */
    private static BigDecimal borraAutomaticos(Connection conn, String condicion, Object[] valores, BigDecimal usr) throws SQLException {
        // Both statements take the same array, because each has one ? for the user followed by the
        // condition's own ? marks.
        Object[] parametros = antepone(usr, valores);
        // The reception subquery selects messages by the condition alone, whether or not the
        // sender row is already marked.
        ejecuta(conn, "UPDATE SEG_MENS_ENVI_RECI SET SMS_FEC_BOR = SYSDATE, USR_ID_BOR = ? WHERE SMS_FEC_BOR IS NULL AND SMS_ID IN "
                + "(SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMP_ID IS NOT NULL AND " + condicion + ")", parametros);
        // Only sender rows not yet marked are counted: if 3 messages match and one was already
        // deleted by its sender, 2 is returned.
        return new BigDecimal(ejecuta(conn, "UPDATE SEG_MENS_ENVI SET SMS_FEC_BOR_ENV = SYSDATE, USR_ID_BOR = ? "
                + "WHERE SMS_FEC_BOR_ENV IS NULL AND SMP_ID IS NOT NULL AND " + condicion, parametros));
    }

    /** Los numeros de una lista separada por comas ("1, 2, 3"). */
    private static Object[] numeros(String lista) {
        // "1, 2, 3" gives {1, 2, 3}. An empty or non-numeric part, including an empty input
        // string, throws NumberFormatException.
        String[] partes = lista.split(",");
        Object[] valores = new Object[partes.length];
        for (int i = 0; i < partes.length; i++) {
            valores[i] = new BigDecimal(partes[i].trim());
        }
        return valores;
    }

    /** " IN (?,?,...)" con un parametro por valor. */
    private static String enLista(Object[] valores) {
        // Three values give " IN (?,?,?)". The text always starts with one placeholder, so it
        // expects a non-empty array.
        StringBuilder sb = new StringBuilder(" IN (?");
        for (int i = 1; i < valores.length; i++) {
            sb.append(",?");
        }
        return sb.append(')').toString();
    }

    public static BigDecimal borrMensEnviPred(Connection conn, BigDecimal smpId, BigDecimal usr) throws SQLException {
        // The condition has a single ?, bound to smpId right after the user.
        return borraAutomaticos(conn, "SMP_ID = ?", new Object[] {smpId}, usr);
    }

    public static BigDecimal borrMensEnviPredListMens(Connection conn, String smpIds, BigDecimal usr) throws SQLException {
        Object[] ids = numeros(smpIds);
        // For "4,9" the condition is "SMP_ID IN (?,?)" and the parameters are {usr, 4, 9}.
        return borraAutomaticos(conn, "SMP_ID" + enLista(ids), ids, usr);
    }

    public static BigDecimal borrMensEnviPredListSid(Connection conn, String subids, BigDecimal usr) throws SQLException {
        Object[] ids = numeros(subids);
        // Same as the list by predefined message, but it matches the subidentifier column.
        return borraAutomaticos(conn, "SMS_SID_MEN" + enLista(ids), ids, usr);
    }

    /** Borra los mensajes automaticos recibidos por las entidades; devuelve cuantas recepciones. */
    public static BigDecimal borrMensEnviPredListEtgs(Connection conn, String etgs, BigDecimal usr) throws SQLException {
        Object[] ids = numeros(etgs);
        Object[] parametros = antepone(usr, ids);
        // Marks only reception rows of the listed entities, and only for automatic messages; the
        // sender rows stay unmarked, and the count returned is of receptions.
        return new BigDecimal(ejecuta(conn, "UPDATE SEG_MENS_ENVI_RECI SET SMS_FEC_BOR = SYSDATE, USR_ID_BOR = ? WHERE SMS_FEC_BOR IS NULL "
                + "AND ETG_ID_REC" + enLista(ids) + " AND SMS_ID IN (SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMP_ID IS NOT NULL)", parametros));
    }

    /** Marca borrados los mensajes automaticos que han superado los dias de caducidad de su mensaje predefinido. */
    public static BigDecimal borrMensAutoCadu(Connection conn, BigDecimal usr) throws SQLException {
        // Each message's send date plus the expiry days of its predefined message is compared with
        // SYSDATE. A predefined message with null days makes the sum null, so those messages never
        // match. No condition values are bound, only the user.
        return borraAutomaticos(conn, "SMS_FEC_ENV + (SELECT SMP_DIA_CAD FROM SEG_MENS_PRED P WHERE P.SMP_ID = SEG_MENS_ENVI.SMP_ID) < SYSDATE",
                new Object[0], usr);
    }

    /** Elimina los mensajes automaticos enviados hace mas de dias dias. */
    public static BigDecimal borrMensAutoCaduDefinitiu(Connection conn, BigDecimal dias) throws SQLException {
        // The message age in days is bound once per statement, through the CAST.
        return eliminaAutomaticos(conn, "SMS_FEC_ENV + CAST(? AS INTEGER) < SYSDATE", dias);
    }

    /** Elimina los mensajes automaticos borrados por el emisor hace mas de dias dias. */
    public static BigDecimal borrMensAutoEsborratCadu(Connection conn, BigDecimal dias) throws SQLException {
        return eliminaAutomaticos(conn, "SMS_FEC_BOR_ENV + CAST(? AS INTEGER) < SYSDATE", dias);
    }

    /**
     * This is a physical delete. Receptions, destinations and attachments are removed before the
     * messages, because their subquery must still find the messages in SEG_MENS_ENVI; deleting the
     * messages first would leave the child rows behind. Every statement has exactly one ?, so one
     * array serves all four, and only deleted messages are counted.
     */
    private static BigDecimal eliminaAutomaticos(Connection conn, String condicion, BigDecimal dias) throws SQLException {
        String mensajes = " WHERE SMS_ID IN (SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMP_ID IS NOT NULL AND " + condicion + ")";
        Object[] parametros = new Object[] {dias};
        ejecuta(conn, "DELETE FROM SEG_MENS_ENVI_RECI" + mensajes, parametros);
        ejecuta(conn, "DELETE FROM SEG_MENS_DEST" + mensajes, parametros);
        ejecuta(conn, "DELETE FROM SEG_MENS_ENVI_FICH_ADJU" + mensajes, parametros);
        return new BigDecimal(ejecuta(conn, "DELETE FROM SEG_MENS_ENVI WHERE SMP_ID IS NOT NULL AND " + condicion, parametros));
    }

    public static BigDecimal altaListDist(Connection conn, BigDecimal etg, String descripcion) throws SQLException {
        BigDecimal id = siguiente(conn, "SEQ_SEG_LIST_DIST");
        return resultado(ejecuta(conn, "INSERT INTO SEG_LIST_DIST (LIS_ID, ETG_ID, LIS_DES) VALUES (?,?,?)",
                new Object[] {id, etg, descripcion}), id);
    }

    public static BigDecimal altaCompListDist(Connection conn, BigDecimal lisId, BigDecimal etg) throws SQLException {
        // A component has no id of its own, so lisId is returned.
        return resultado(ejecuta(conn, "INSERT INTO SEG_COMP_LIST_DIST (LIS_ID, ETG_ID) VALUES (?,?)", new Object[] {lisId, etg}), lisId);
    }

    public static BigDecimal modiListDist(Connection conn, BigDecimal lisId, String descripcion) throws SQLException {
        return resultado(ejecuta(conn, "UPDATE SEG_LIST_DIST SET LIS_DES = ? WHERE LIS_ID = ?", new Object[] {descripcion, lisId}), lisId);
    }

    /** Borra la lista con sus componentes. */
    public static BigDecimal borrListDist(Connection conn, BigDecimal lisId) throws SQLException {
        // Components are removed first. If the list did not exist the result is still -1, even
        // though this delete runs.
        ejecuta(conn, "DELETE FROM SEG_COMP_LIST_DIST WHERE LIS_ID = ?", new Object[] {lisId});
        return resultado(ejecuta(conn, "DELETE FROM SEG_LIST_DIST WHERE LIS_ID = ?", new Object[] {lisId}), lisId);
    }

    public static BigDecimal borrCompListDist(Connection conn, BigDecimal lisId, BigDecimal etg) throws SQLException {
        return resultado(ejecuta(conn, "DELETE FROM SEG_COMP_LIST_DIST WHERE LIS_ID = ? AND ETG_ID = ?", new Object[] {lisId, etg}), lisId);
    }

    public static BigDecimal altaMensInicCone(Connection conn, String tipoDest, String texto, Date inicio, Date fin) throws SQLException {
        BigDecimal id = siguiente(conn, "SEQ_SEG_MENS_INIC");
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_INIC (SMI_ID, SMI_DES, SMI_TXT, SMI_FEC_INI, SMI_FEC_FIN) VALUES (?,?,?,?,?)",
                new Object[] {id, tipoDest, texto, inicio, fin}), id);
    }

    public static BigDecimal modiMensInicCone(Connection conn, BigDecimal smiId, String tipoDest, String texto, Date inicio, Date fin)
            throws SQLException {
        return resultado(ejecuta(conn, "UPDATE SEG_MENS_INIC SET SMI_DES = ?, SMI_TXT = ?, SMI_FEC_INI = ?, SMI_FEC_FIN = ? WHERE SMI_ID = ?",
                new Object[] {tipoDest, texto, inicio, fin, smiId}), smiId);
    }

    /** Borra el mensaje de inicio con sus destinatarios y sus recepciones. */
    public static BigDecimal borrMensInicCone(Connection conn, BigDecimal smiId) throws SQLException {
        // Both helpers return smiId whatever they delete, so only the final delete decides whether
        // -1 is returned.
        borrDestMensInicCone(conn, smiId);
        borrMensInicReci(conn, smiId);
        return resultado(ejecuta(conn, "DELETE FROM SEG_MENS_INIC WHERE SMI_ID = ?", new Object[] {smiId}), smiId);
    }

    public static BigDecimal altaDestMensInic(Connection conn, BigDecimal smiId, String destinatario) throws SQLException {
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_INIC_DEST (SMI_ID, SMI_DES) VALUES (?,?)", new Object[] {smiId, destinatario}), smiId);
    }

    /** Quita los destinatarios del mensaje, tenga o no alguno. */
    public static BigDecimal borrDestMensInicCone(Connection conn, BigDecimal smiId) throws SQLException {
        // Always returns smiId, never -1, even when nothing was deleted.
        ejecuta(conn, "DELETE FROM SEG_MENS_INIC_DEST WHERE SMI_ID = ?", new Object[] {smiId});
        return smiId;
    }

    public static BigDecimal altaMensInicReci(Connection conn, BigDecimal smiId, BigDecimal etg) throws SQLException {
        return resultado(ejecuta(conn, "INSERT INTO SEG_MENS_INIC_RECI (SMI_ID, ETG_ID) VALUES (?,?)", new Object[] {smiId, etg}), smiId);
    }

    /** Quita las recepciones del mensaje, tenga o no alguna. */
    public static BigDecimal borrMensInicReci(Connection conn, BigDecimal smiId) throws SQLException {
        ejecuta(conn, "DELETE FROM SEG_MENS_INIC_RECI WHERE SMI_ID = ?", new Object[] {smiId});
        return smiId;
    }

    public static BigDecimal altaFichInfo(Connection conn, String tipoPub, String titulo, Date fecha, String nombre, String tipoDest,
            BigDecimal numDest) throws SQLException {
        BigDecimal id = siguiente(conn, "SEQ_SEG_FICH_INFO");
        return resultado(ejecuta(conn, "INSERT INTO SEG_FICH_INFO (FIC_ID, FIC_TIP_PUB, FIC_TIT_PUB, FIC_FEC_PUB, FIC_NOM_PUB, FIC_TIP_DES, "
                + "FIC_NUM_ENT_DES) VALUES (?,?,?,?,?,?,?)", new Object[] {id, tipoPub, titulo, fecha, nombre, tipoDest, numDest}), id);
    }

    /** Republica el fichero: sus recepciones se crean de nuevo, por eso las lecturas vuelven a cero. */
    public static BigDecimal modiFichInfo(Connection conn, BigDecimal ficId, String tipoPub, String titulo, Date fecha, String nombre,
            String tipoDest, BigDecimal numDest) throws SQLException {
        // A file already marked deleted is not matched and yields -1. The read counter goes back
        // to 0.
        return resultado(ejecuta(conn, "UPDATE SEG_FICH_INFO SET FIC_TIP_PUB = ?, FIC_TIT_PUB = ?, FIC_FEC_PUB = ?, FIC_NOM_PUB = ?, "
                + "FIC_TIP_DES = ?, FIC_NUM_ENT_DES = ?, FIC_NUM_LEC_REA = 0 WHERE FIC_ID = ? AND FIC_FEC_BOR IS NULL",
                new Object[] {tipoPub, titulo, fecha, nombre, tipoDest, numDest, ficId}), ficId);
    }

    public static BigDecimal modiFichInfoActu(Connection conn, BigDecimal ficId, Timestamp fecha) throws SQLException {
        return resultado(ejecuta(conn, "UPDATE SEG_FICH_INFO SET FIC_FEC_ACT = ? WHERE FIC_ID = ?", new Object[] {fecha, ficId}), ficId);
    }

    /** Anota la lectura del fichero por la entidad; cada entidad cuenta una vez. */
    public static BigDecimal modiFichInfoDesc(Connection conn, BigDecimal ficId, BigDecimal etg, BigDecimal usr) throws SQLException {
        // Only an unread ('N') reception matches, so the counter goes up once per entity: the
        // first read adds 1, and later reads match nothing and leave it unchanged.
        if (ejecuta(conn, "UPDATE SEG_FICH_INFO_RECI SET FIR_LEC_EST = 'S', FIR_FEC_LEC = SYSDATE, USR_ID_LEC = ? "
                + "WHERE FIC_ID = ? AND ETG_ID = ? AND FIR_LEC_EST = 'N'", new Object[] {usr, ficId, etg}) > 0) {
            ejecuta(conn, "UPDATE SEG_FICH_INFO SET FIC_NUM_LEC_REA = FIC_NUM_LEC_REA + 1 WHERE FIC_ID = ?", new Object[] {ficId});
        }
        // This unconditional update decides the result: -1 only when the entity has no reception
        // row for the file.
        return resultado(ejecuta(conn, "UPDATE SEG_FICH_INFO_RECI SET FIR_LEC_EST = 'S' WHERE FIC_ID = ? AND ETG_ID = ?",
                new Object[] {ficId, etg}), ficId);
    }

    public static BigDecimal borrFichInfo(Connection conn, BigDecimal ficId) throws SQLException {
        // A second call finds the date already set and returns -1.
        return resultado(ejecuta(conn, "UPDATE SEG_FICH_INFO SET FIC_FEC_BOR = SYSDATE WHERE FIC_ID = ? AND FIC_FEC_BOR IS NULL",
                new Object[] {ficId}), ficId);
    }

    public static BigDecimal altaDestFichInfo(Connection conn, BigDecimal ficId, String destinatario) throws SQLException {
        return resultado(ejecuta(conn, "INSERT INTO SEG_FICH_INFO_DEST (FIC_ID, FIC_DES_PUB) VALUES (?,?)", new Object[] {ficId, destinatario}), ficId);
    }

    /** Quita los destinatarios del fichero, tenga o no alguno. */
    public static BigDecimal borrDestFichInfo(Connection conn, BigDecimal ficId) throws SQLException {
        // Always returns ficId, whether or not any destinations existed.
        ejecuta(conn, "DELETE FROM SEG_FICH_INFO_DEST WHERE FIC_ID = ?", new Object[] {ficId});
        return ficId;
    }

    public static BigDecimal altaMensFichReci(Connection conn, BigDecimal ficId, BigDecimal etg, String asunto, String texto) throws SQLException {
        return resultado(ejecuta(conn, "INSERT INTO SEG_FICH_INFO_RECI (FIC_ID, ETG_ID, FIR_ASU, FIR_TXT) VALUES (?,?,?,?)",
                new Object[] {ficId, etg, asunto, texto}), ficId);
    }

    /** Quita las recepciones del fichero, tenga o no alguna. */
    public static BigDecimal elimMensFichReci(Connection conn, BigDecimal ficId) throws SQLException {
        // Always returns ficId, even when the file had no receptions.
        ejecuta(conn, "DELETE FROM SEG_FICH_INFO_RECI WHERE FIC_ID = ?", new Object[] {ficId});
        return ficId;
    }

    /** PKG_TEST.INSERT_INTO_TEST */
    public static BigDecimal insertIntoTest(Connection conn, String cadena, Date fecha, Integer tipo) throws SQLException {
        // Same pattern as the other inserts: the sequence value becomes the row id and is returned
        // if the insert touched a row.
        BigDecimal id = siguiente(conn, "SEQ_TEST");
        return resultado(ejecuta(conn, "INSERT INTO TEST (ID, CADENA, FECHA, TIPO) VALUES (?,?,?,?)", new Object[] {id, cadena, fecha, tipo}), id);
    }
}
