/*
 * Tests for deleting automatic agenda messages. Helpers create predefined messages through the
 * agenda bean and send automatic messages through FachadaAgenda. The tests then call the delete
 * and purge methods and read SEG_MENS_ENVI and SEG_MENS_ENVI_RECI to see which rows were marked or
 * removed. Both tests share the session and entities set up once, and they use separate
 * subidentifiers.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;

import local.seguridad.SesionUsuario;
import local.util.T3UtilJava;
import net.obj.InfoMensaje;
import net.util.SicasException;
import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BorradoAutomaticosTest {

    private static final SesionUsuario isu = new SesionUsuario("50", "500");

    @BeforeAll
    static void entidades() throws Exception {
        Datos.entidad(500, "Emisora", "T5", "F5", "I5");
        Datos.entidad(501, "Oficina", "T5", "F5", "I5");
        Datos.entidad(502, "Otra oficina", "T5", "F5", "I5");
        // Both thresholds are 10. The purge test later backdates a deletion mark by 11 days and
        // expects a second purge to remove the recipient rows.
        isu.setValor("TERM_MIN_ANTIG_ESBOR_MISSATGES", "10");
        isu.setValor("TERM_MIN_ANTIG_ESBOR_DEF_MIS", "10");
    }

    /**
     * The factory creates a new bean on each call, so the bean is removed once the predefined
     * message exists. Null expiry days become a null BigDecimal.
     */
    private static BigDecimal predefinido(Integer diasCaducidad) throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        BigDecimal id = agenda.altaMensajePredefinido("Auto", "AGE", null, null, "A", "T", true, false,
                diasCaducidad == null ? null : new BigDecimal(diasCaducidad), isu);
        agenda.remove();
        return id;
    }

    /**
     * Returns the id of the sent row. Recipients are entity codes given as strings, and the
     * optional attachment is an in-memory a.txt.
     */
    private static BigDecimal automatico(BigDecimal smp, int subid, boolean adjunto, String... destinatarios) throws Exception {
        InfoMensaje im = new InfoMensaje();
        im.setIdMensajePredefinido(smp);
        im.setSubidentificadorMensaje(new BigDecimal(subid));
        im.setDestinatarios(new ArrayList(Arrays.asList(destinatarios)));
        if (adjunto) {
            im.addFicheroAdjunto(new HashMap(Map.of("CAM_AGE_FIC_NOM", "a.txt", "FICHERO", "x".getBytes())));
        }
        return new FachadaAgenda(isu, im).enviarMensaje();
    }

    /**
     * Gives S or N per id, in argument order: S when SMS_FEC_BOR_ENV is set. get(0) needs the sent
     * row to still exist.
     */
    private static List<String> borrados(BigDecimal... ids) throws Exception {
        List<String> r = new ArrayList<>();
        for (BigDecimal id : ids) {
            r.add(Datos.columna("SELECT CASE WHEN SMS_FEC_BOR_ENV IS NULL THEN 'N' ELSE 'S' END FROM SEG_MENS_ENVI WHERE SMS_ID = ?", id).get(0));
        }
        return r;
    }

    @Test
    void borrarPorPredefinidoEntidadYSubidentificador() throws Exception {
        // a and b go under smp1 to 501, c under smp2 to 501, and d under smp2 to 502, so each list
        // delete can single them out.
        BigDecimal smp1 = predefinido(null);
        BigDecimal smp2 = predefinido(null);
        BigDecimal a = automatico(smp1, 5001, false, "501");
        BigDecimal b = automatico(smp1, 5002, false, "501");
        BigDecimal c = automatico(smp2, 5003, false, "501");
        BigDecimal d = automatico(smp2, 5004, false, "502");
        FachadaAgenda fachada = new FachadaAgenda(isu);

        // The smp1 delete counts 2 and marks only a and b, and a's recipient row records user 50
        // as the deleter.
        assertEquals(new BigDecimal(2), fachada.borrarMensajeAutomatico(smp1));
        assertEquals(Arrays.asList("S", "S", "N", "N"), borrados(a, b, c, d));
        assertEquals(Arrays.asList("50"), Datos.columna("SELECT USR_ID_BOR FROM SEG_MENS_ENVI_RECI WHERE SMS_ID = ?", a));
        // El contexto de sesion es del llamante: solo se marca para deshacer si el borrado falla
        List<String> llamadas = new ArrayList<>();
        // Records every method name called on the context and returns null.
        SessionContext sc = (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
                new Class[] {SessionContext.class}, (proxy, metodo, args) -> llamadas.add(metodo.getName()) ? null : null);
        // A repeat finds nothing to mark and returns zero without touching the context. A
        // non-numeric user id makes the call throw, leaving setRollbackOnly as the only call.
        assertEquals(BigDecimal.ZERO, fachada.borrarMensajeAutomatico(smp1, sc));
        assertThrows(SicasException.class, () -> new FachadaAgenda(new SesionUsuario("sin numero", "500")).borrarMensajeAutomatico(smp1, sc));
        assertEquals(List.of("setRollbackOnly"), llamadas);

        // 5003 matches c and 5999 matches nothing, giving 1. Entity 502 matches only d, and that
        // delete dates d's recipient row.
        assertEquals(BigDecimal.ONE, fachada.borrarMensajesAutomaticosListaSubid(new ArrayList(Arrays.asList("5003", "5999"))));
        assertEquals(BigDecimal.ONE, fachada.borrarMensajesAutomaticosListaETGS(new ArrayList(Arrays.asList("502"))));
        assertEquals(Arrays.asList("S"), Datos.columna("SELECT CASE WHEN SMS_FEC_BOR IS NULL THEN 'N' ELSE 'S' END FROM SEG_MENS_ENVI_RECI WHERE SMS_ID = ?", d));

        BigDecimal e = automatico(smp2, 5005, false, "501");
        // With the new e, the smp2 delete counts 2 and leaves d and e both marked.
        assertEquals(new BigDecimal(2), fachada.borrarMensajesAutomaticosListaMensPre(new ArrayList(Arrays.asList(smp2))));
        assertEquals(Arrays.asList("S", "S"), borrados(d, e));
    }

    @Test
    void purgaDeLosCaducados() throws Exception {
        // Expiry of 1 day with a send date 2 days back, 30 days left current, and no expiry with a
        // send date 20 days back.
        BigDecimal caduca = automatico(predefinido(1), 5101, true, "501");
        BigDecimal vigente = automatico(predefinido(30), 5102, true, "501");
        BigDecimal antiguo = automatico(predefinido(null), 5103, true, "501");
        Datos.ejecuta("UPDATE SEG_MENS_ENVI SET SMS_FEC_ENV = SYSDATE - 2 WHERE SMS_ID = ?", caduca);
        Datos.ejecuta("UPDATE SEG_MENS_ENVI SET SMS_FEC_ENV = SYSDATE - 20 WHERE SMS_ID = ?", antiguo);

        HashMap resultado = new FachadaAgenda(isu).borrarMensajesAutomaticosCaducados();
        // TOTAL comes back as a string and is only bounded from below, while KO must be zero.
        assertTrue(Integer.parseInt((String) resultado.get("TOTAL")) >= 4, resultado.toString());
        assertEquals("0", resultado.get("KO"));
        assertEquals(Arrays.asList("S", "N"), borrados(caduca, vigente));
        // The expired message keeps its attachment row, flagged S, but loses its file. The message
        // with no expiry loses its file and its sent row.
        assertEquals(Arrays.asList("S"), Datos.columna("SELECT FIC_IND_FIT_FIS_BOR FROM SEG_MENS_ENVI_FICH_ADJU WHERE SMS_ID = ?", caduca));
        assertFalse(T3UtilJava.getMyFile("usuarios", "501/mensajes/" + caduca + "/a.txt").exists());
        assertFalse(T3UtilJava.getMyFile("usuarios", "501/mensajes/" + antiguo + "/a.txt").exists());
        assertTrue(T3UtilJava.getMyFile("usuarios", "501/mensajes/" + vigente + "/a.txt").exists());
        assertEquals(0, Datos.columna("SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMS_ID = ?", antiguo).size());

        // After an 11-day-old deletion mark, the next purge removes the recipient rows, while the
        // current message survives.
        Datos.ejecuta("UPDATE SEG_MENS_ENVI SET SMS_FEC_BOR_ENV = SYSDATE - 11 WHERE SMS_ID = ?", caduca);
        new FachadaAgenda(isu).borrarMensajesAutomaticosCaducados();
        assertEquals(0, Datos.columna("SELECT SMS_ID FROM SEG_MENS_ENVI_RECI WHERE SMS_ID = ?", caduca).size());
        assertEquals(1, Datos.columna("SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMS_ID = ?", vigente).size());
    }
}
