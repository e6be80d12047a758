/*
 * Covers the reader's side of messages: pending counts, read and treated marks, listings with
 * paging and attachments, sent lists with their recipients, and deletion by the receiver and by
 * the sender. Entity 400 sends and entity 401 receives, each through its own session. envia sends
 * a manual message through FachadaAgenda and returns its id. Counts are compared against a value
 * taken before sending, so rows left by earlier runs do not break them.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import net.obj.InfoMensaje;
import net.util.SicasException;
import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LecturaMensajesTest {

    private static final SesionUsuario emisora = new SesionUsuario("40", "400");
    private static final SesionUsuario receptora = new SesionUsuario("41", "401");

    @BeforeAll
    static void entidades() throws Exception {
        Datos.entidad(400, "Emisora", "T4", "F4", "I4");
        Datos.entidad(401, "Oficina A", "T4", "F4", "I4");
        Datos.entidad(402, "Oficina B", "T4", "F4", "I4");
    }

    /**
     * Type "00" is a manual list of entity ids. adjunto may be null to send the message without an
     * attachment.
     */
    private static BigDecimal envia(SesionUsuario isu, String asunto, Map adjunto, String... destinatarios) throws Exception {
        InfoMensaje im = new InfoMensaje();
        im.setAsunto(asunto);
        im.setTexto("Texto");
        im.setTipoDestinatarios("00");
        im.setDestinatarios(new ArrayList(Arrays.asList(destinatarios)));
        if (adjunto != null) {
            im.addFicheroAdjunto(adjunto);
        }
        return new FachadaAgenda(isu, im).enviarMensaje();
    }

    /**
     * Reads alternating keys and values, so the argument count must be even; an odd count reads
     * past the end of the array.
     */
    private static HashMap filtro(Object... claveValor) {
        HashMap f = new HashMap();
        for (int i = 0; i < claveValor.length; i += 2) {
            f.put(claveValor[i], claveValor[i + 1]);
        }
        return f;
    }

    @Test
    void leerTratarYContarLosPendientes() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        long antes = agenda.getMensajesPendientesLectura(receptora).longValue();
        BigDecimal manual = envia(emisora, "Leer", null, "401");
        BigDecimal smp = agenda.altaMensajePredefinido("Auto", "AGE", null, null, "Automatico", "T", true, false, null, emisora);
        InfoMensaje auto = new InfoMensaje();
        auto.setIdMensajePredefinido(smp);
        auto.setDestinatarios(new ArrayList(Arrays.asList("401")));
        agenda.enviarMensaje(auto, emisora);

        // The manual message and the automatic message each add one pending message for 401.
        assertEquals(antes + 2, agenda.getMensajesPendientesLectura(receptora).longValue());
        // The date overload, given a moment 86400000 ms (one day) ahead, is expected to count
        // nothing.
        assertEquals(0, agenda.getMensajesPendientesLectura(new Date(System.currentTimeMillis() + 86400000L), receptora).longValue());
        HashMap deLaEntidad = filtro("ETG_ID_REC", " = 401", "SMS_FEC_BOR_REC", " IS NULL");
        long total = agenda.getTotalMensajesAgenda(deLaEntidad, receptora).longValue();
        // Start 0 and count 0 return every row, so the list size equals the total.
        assertEquals(total, agenda.getMensajesAgenda(deLaEntidad, 0, 0, receptora).size());
        // Starting at position total with a page of one still returns one row, so the last row can
        // be reached from that start.
        assertEquals(1, agenda.getMensajesAgenda(deLaEntidad, (int) total, 1, receptora).size());
        assertEquals(Arrays.asList(smp.toString()), listaDe(agenda.getMensajesAutomaticos(filtro("SMP_ID", " = " + smp), 0, 0, receptora)));
        // The two conditions together match the single automatic message sent to 401.
        assertEquals(BigDecimal.ONE, agenda.getTotalMensajesAutomaticos(filtro("SMP_ID", " = " + smp, "ETG_ID_REC", " = 401"), receptora));

        agenda.mensajeLeido(manual, receptora);
        // Marking the manual message read lowers the pending count by one, which leaves only the
        // automatic message.
        assertEquals(antes + 1, agenda.getMensajesPendientesLectura(receptora).longValue());
        InfoMensaje estado = new FachadaAgenda(receptora).getEstadoMensaje(manual);
        // The read flag becomes "S" while the treated flag stays "N" until mensajeTratado runs.
        assertEquals("S", estado.get("CAM_AGE_SMS_EST_LEC"));
        assertEquals("N", estado.get("CAM_AGE_SMS_TRA_ENV"));
        agenda.mensajeTratado(manual, receptora);
        assertEquals("S", agenda.getEstadoMensaje(manual, receptora).get("CAM_AGE_SMS_TRA_ENV"));
        // The sender is not a recipient, so it may not mark the message read.
        assertThrows(Exception.class, () -> agenda.mensajeLeido(manual, emisora));
        agenda.remove();
    }

    private static List listaDe(List mensajes) {
        List ids = new ArrayList();
        for (Object m : mensajes) {
            ids.add(((Map) m).get("CAM_AGE_SMP_IDE"));
        }
        return ids;
    }

    @Test
    void listadosConAdjuntosYEnviadosConSusReceptores() throws Exception {
        Map adjunto = new HashMap(Map.of("CAM_AGE_FIC_NOM", "nota.txt", "FICHERO", "contenido".getBytes()));
        // NEXT VALUE FOR advances the sequence, so the number read here is used up and later
        // messages take higher values.
        BigDecimal siguiente = new BigDecimal(Datos.columna("SELECT NEXT VALUE FOR SEQ_SEG_MENS_ENVI").get(0));
        // el usuario emisor tiene el mismo numero que el segundo mensaje
        SesionUsuario isu = new SesionUsuario(siguiente.add(new BigDecimal(2)).toString(), "400");
        BigDecimal primero = envia(isu, "Con adjunto", adjunto, "401", "402");
        BigDecimal segundo = envia(isu, "Sin adjunto", null, "402");

        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        ArrayList recibidos = agenda.getMensajesManuales(filtro("SMS_ID", " = " + primero), 0, 0, receptora);
        assertEquals(1, recibidos.size());
        assertEquals(Arrays.asList(Map.of("CAM_AGE_FIC_NOM", "nota.txt")), ((Map) recibidos.get(0)).get("CAM_AGE_SMS_NOM_FIC_ADJ"));
        assertEquals(BigDecimal.ONE, agenda.getTotalMensajesManuales(filtro("SMS_ID", " = " + primero, "ETG_ID_REC", " = 401"), receptora));
        assertArrayEquals("contenido".getBytes(), agenda.getFicheroAdjunto(primero, "nota.txt", receptora));
        // A name that climbs out of the message folder with ".." must be refused.
        assertThrows(Exception.class, () -> agenda.getFicheroAdjunto(primero, "../402/nota.txt", receptora));

        // Sent listings filter on the aliased column ME.SMS_ID, unlike the received listings.
        ArrayList enviados = agenda.getMensajesManualesEnviados(filtro("ME.SMS_ID", " IN (" + primero + "," + segundo + ")"), 0, 0, isu);
        assertEquals(2, enviados.size());
        Map fila = (Map) enviados.stream().filter(m -> primero.toString().equals(((Map) m).get("CAM_AGE_SMS_IDE"))).findFirst().get();
        // CAM_AGE_ETG_NOM_COM_REC joins the recipients' names with commas, so there are two names,
        // one for 401 and one for 402.
        assertEquals(2, ((String) fila.get("CAM_AGE_ETG_NOM_COM_REC")).split(",").length);
        agenda.remove();
    }

    @Test
    void borrarEnviadosYRecibidos() throws Exception {
        BigDecimal id = envia(emisora, "Borrar", null, "401");
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        HashMap esteMensaje = filtro("SMS_ID", " = " + id);

        // A message with no id set is expected to be refused with SicasException.
        assertThrows(SicasException.class, () -> new FachadaAgenda(emisora, new InfoMensaje()).borrarMensaje());
        assertEquals(id, agenda.borrarMensajeRecibido(id, receptora));
        assertEquals(0, agenda.getMensajesManuales(esteMensaje, 0, 0, receptora).size());
        // A second delete of the same received message fails.
        assertThrows(RemoteException.class, () -> agenda.borrarMensajeRecibido(id, receptora));

        assertEquals(1, agenda.getMensajesManualesEnviados(filtro("ME.SMS_ID", " = " + id), 0, 0, emisora).size());
        assertEquals(id, agenda.borrarMensajeEnviado(id, emisora));
        // Once the sender has deleted the message, the sent listing is expected to be null rather
        // than empty.
        assertNull(agenda.getMensajesManualesEnviados(filtro("ME.SMS_ID", " = " + id), 0, 0, emisora));

        BigDecimal otro = envia(emisora, "Borrar general", null, "401");
        InfoMensaje im = new InfoMensaje();
        im.setIdMensaje(otro);
        // The facade's borrarMensaje with the receiver's session removes the receiver's copy,
        // after which agenda.borrarMensaje fails on that message.
        assertEquals(otro, new FachadaAgenda(receptora, im).borrarMensaje());
        assertEquals(0, agenda.getMensajesManuales(filtro("SMS_ID", " = " + otro), 0, 0, receptora).size());
        assertThrows(RemoteException.class, () -> agenda.borrarMensaje(otro, receptora));
        agenda.remove();
    }
}
