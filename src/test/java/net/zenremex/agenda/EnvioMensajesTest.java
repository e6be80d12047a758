/*
 * Checks how the agenda chooses and stores recipients when a message is sent: manual lists, type
 * and subtype selections, suspended entities, attachments taken from memory or from the sender's
 * file area, predefined automatic messages with placeholders, and tutor messages. A shared session
 * for user 7 of entity 300 is configured once in entidades. Each test sends through FachadaAgenda
 * or through an EJBAgenda from FactoriaAgenda, then reads the tables directly through Datos to
 * check the rows written.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import local.util.T3UtilJava;
import net.obj.InfoMensaje;
import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnvioMensajesTest {

    /**
     * Shared by every test; entidades must run first to give it its accessible entities and its
     * generic entity.
     */
    private static final SesionUsuario isu = new SesionUsuario("7", "300");

    @BeforeAll
    static void entidades() throws Exception {
        Datos.entidad(300, "Emisora", "T0", "F0", "I0");
        Datos.entidad(301, "Oficina uno", "T1", "F1", "I1");
        Datos.entidad(302, "Oficina suspendida", "T1", "F1", "I2");
        Datos.entidad(303, "Oficina que recibe", "T2", "F1", "I2");
        // Entity 302 is suspended and names 303 as its receiving entity, so messages meant for 302
        // are expected to arrive at 303. 302 is also left out of the accessible list below.
        Datos.ejecuta("UPDATE SEG_ENTI_GEST SET ETG_SUS = 'S', ETG_REC_MEN_ID = 303 WHERE ETG_ID = 302");
        isu.setEntidadesAccesibles(new ArrayList(Arrays.asList("300", "301", "303")));
        isu.setIdEntidadGestoraGenerica("399");
    }

    private static InfoMensaje manual(String asunto, String tipo, String... destinatarios) {
        InfoMensaje im = new InfoMensaje();
        im.setAsunto(asunto);
        im.setTexto("Texto de " + asunto);
        im.setTipoDestinatarios(tipo);
        im.setDestinatarios(new ArrayList(Arrays.asList(destinatarios)));
        return im;
    }

    /**
     * A byte[] value is stored as the attachment content, while a String value is a path inside
     * the usuarios file area, as the first test shows.
     */
    private static Map adjunto(String nombre, Object fichero) {
        Map m = new HashMap();
        m.put("CAM_AGE_FIC_NOM", nombre);
        m.put("FICHERO", fichero);
        return m;
    }

    private static List<String> receptores(BigDecimal id) throws Exception {
        return Datos.columna("SELECT ETG_ID_REC FROM SEG_MENS_ENVI_RECI WHERE SMS_ID = ? ORDER BY ETG_ID_REC", id);
    }

    @Test
    void manualATodasConSuspendidaYAdjuntos() throws Exception {
        File doc = T3UtilJava.getMyFile("usuarios", "300/7/doc.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "en el area".getBytes());
        InfoMensaje im = manual("Todas", "00", "301", "302");
        im.addFicheroAdjunto(adjunto("memoria.txt", "de memoria".getBytes()));
        // The path points at the file written above, inside the sender's own area for entity 300
        // and user 7.
        im.addFicheroAdjunto(adjunto("ruta.txt", "300/7/doc.txt"));

        FachadaAgenda fachada = new FachadaAgenda(isu, im);
        BigDecimal id = fachada.enviarMensaje();

        // 301 receives directly and 302's copy goes to 303, which gives [301, 303] in ETG_ID_REC
        // order.
        assertEquals(Arrays.asList("301", "303"), receptores(id));
        assertEquals(Arrays.asList("Todas"), Datos.columna("SELECT SMS_ASU FROM SEG_MENS_ENVI WHERE SMS_ID = ?", id));
        assertEquals(Arrays.asList("memoria.txt", "ruta.txt"),
                Datos.columna("SELECT FIC_NOM FROM SEG_MENS_ENVI_FICH_ADJU WHERE SMS_ID = ? ORDER BY FIC_NOM", id));
        for (String etg : new String[] {"301", "303"}) {
            assertArrayEquals("de memoria".getBytes(), Files.readAllBytes(T3UtilJava.getMyFile("usuarios", etg + "/mensajes/" + id + "/memoria.txt").toPath()));
            assertArrayEquals("en el area".getBytes(), Files.readAllBytes(T3UtilJava.getMyFile("usuarios", etg + "/mensajes/" + id + "/ruta.txt").toPath()));
        }
    }

    @Test
    void porTipoSoloLasEntidadesAccesibles() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // Type "01" with T1 matches 301 and 302, and only 301 is accessible, so there is a single
        // recipient.
        BigDecimal id = agenda.enviarMensaje(manual("Tipo T1", "01", "T1"), isu, true);
        assertEquals(Arrays.asList("301"), receptores(id));
        // Type "03" selects by informative subtype. I2 matches 302 and 303, and the test expects
        // only 303.
        id = agenda.enviarMensaje(manual("Subtipo I2", "03", "I2"), isu);
        assertEquals(Arrays.asList("303"), receptores(id));
        agenda.remove();
    }

    @Test
    void sinDestinatariosOConAdjuntoMalNombradoNoQuedaNada() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // Functional subtype F9 matches no entity, so the send fails with the "No existen
        // destinatarios" message.
        RemoteException e = assertThrows(RemoteException.class, () -> agenda.enviarMensaje(manual("Nadie", "02", "F9"), isu));
        assertTrue(e.getMessage().contains("No existen destinatarios"), e.getMessage());

        InfoMensaje im = manual("Ruta mala", "00", "301");
        // An attachment name containing ".." must be refused.
        im.addFicheroAdjunto(adjunto("../fuera.txt", "x".getBytes()));
        assertThrows(RemoteException.class, () -> agenda.enviarMensaje(im, isu));

        File ajeno = T3UtilJava.getMyFile("usuarios", "301/8/ajeno.txt");
        ajeno.getParentFile().mkdirs();
        Files.write(ajeno.toPath(), "de otra entidad".getBytes());
        InfoMensaje otra = manual("Ruta ajena", "00", "303");
        // The path lies in entity 301's area, not in the sender's 300/7 area, and the send is
        // expected to fail.
        otra.addFicheroAdjunto(adjunto("ajeno.txt", "301/8/ajeno.txt"));
        assertThrows(RemoteException.class, () -> agenda.enviarMensaje(otra, isu));

        // None of the three failed sends may leave a SEG_MENS_ENVI row behind.
        assertEquals(0, Datos.columna("SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMS_ASU IN ('Nadie', 'Ruta mala', 'Ruta ajena')").size());
    }

    @Test
    void automaticoRellenaParametrosYRespetaElIndicadorDeEnvio() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // The seventh argument, true, is the send indicator that the test later switches off.
        // ${NOMBRE} and ${DIA} are filled from the message's parameter maps.
        BigDecimal smp = agenda.altaMensajePredefinido("Cita", "AGE", null, null, "Cita de ${NOMBRE}", "El ${DIA} a las 9", true, false, null, isu);
        InfoMensaje im = new InfoMensaje();
        im.setIdMensajePredefinido(smp);
        im.setSubidentificadorMensaje(new BigDecimal(42));
        im.setDestinatarios(new ArrayList(Arrays.asList("301")));
        im.setParametrosAsunto(new HashMap(Map.of("NOMBRE", "Ana")));
        im.setParametrosTexto(new HashMap(Map.of("DIA", "lunes")));

        BigDecimal id = agenda.enviarMensaje(im, isu);
        // Subject and text come back with their placeholders replaced, and SMS_SID_MEN holds the
        // subidentifier 42.
        assertEquals(Arrays.asList("Cita de Ana|El lunes a las 9|42"),
                Datos.columna("SELECT SMS_ASU || '|' || SMS_TXT || '|' || SMS_SID_MEN FROM SEG_MENS_ENVI WHERE SMS_ID = ?", id));
        assertEquals(Arrays.asList(smp.toString()), Datos.columna("SELECT SMP_ID FROM SEG_MENS_ENVI_RECI WHERE SMS_ID = ?", id));

        agenda.modMensajePredefinido(smp, "Cita", "AGE", null, null, "Cita de ${NOMBRE}", "x", false, false, null, isu);
        // With the indicator set to false, the send returns zero and writes nothing, so only the
        // first message refers to smp.
        assertEquals(BigDecimal.ZERO, agenda.enviarMensaje(im, isu));
        assertEquals(1, Datos.columna("SELECT SMS_ID FROM SEG_MENS_ENVI WHERE SMP_ID = ?", smp).size());
        agenda.remove();
    }

    @Test
    void mensajesDeTutor() throws Exception {
        Datos.ejecuta("MERGE INTO SEG_USUA (USR_ID, USR_NOM, USR_APE_1) KEY (USR_ID) VALUES (350, 'Eva', 'Tutora')");
        // A null TUT_FEC_FIN marks a current tutor. The period for 1001 ended yesterday, so
        // getTutores must leave that user out.
        Datos.ejecuta("INSERT INTO SEG_USUA_TUTO (USR_ID, TUT_FEC_INI, TUT_FEC_FIN) VALUES (350, SYSDATE - 1, NULL)");
        Datos.ejecuta("INSERT INTO SEG_USUA_TUTO (USR_ID, TUT_FEC_INI, TUT_FEC_FIN) VALUES (1001, SYSDATE - 9, SYSDATE - 1)");
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        List tutores = agenda.getTutores(new HashMap(), isu);
        // Each tutor entry maps CAM_AGE_DES_ID to the user id and CAM_AGE_DES_NOM to the name
        // followed by the first surname.
        assertTrue(tutores.contains(Map.of("CAM_AGE_DES_ID", "350", "CAM_AGE_DES_NOM", "Eva Tutora")), tutores.toString());
        assertTrue(tutores.stream().noneMatch(t -> "1001".equals(((Map) t).get("CAM_AGE_DES_ID"))));

        BigDecimal smp = agenda.altaMensajePredefinido("Tutor", "AGE", null, null, "Aviso tutor", "Texto", true, false, null, isu);
        InfoMensaje im = new InfoMensaje();
        im.setIdMensajePredefinido(smp);
        im.setPfsMsjTutor("555");
        im.addFicheroAdjunto(adjunto("cv.txt", "cv".getBytes()));
        // No destinatarios are set. The receiving entity is expected to be the session's generic
        // entity, 399.
        BigDecimal id = new FachadaAgenda(isu).enviarMensajeTutor(im, isu);

        assertEquals(Arrays.asList("399"), receptores(id));
        // USR_ID_TUT is expected to be 1001, not the current tutor 350.
        assertEquals(Arrays.asList("1001"), Datos.columna("SELECT USR_ID_TUT FROM SEG_MENS_ENVI_RECI WHERE SMS_ID = ?", id));
        HashMap filtro = new HashMap();
        // Filter values are SQL fragments placed after the column name, here " = 555" and " = 06".
        filtro.put("PER_COD", " = 555");
        filtro.put("CAM_AGE_SMS_TIP_DES", " = 06");
        ArrayList lista = agenda.getMensajesAutomaticosTutor(filtro, 0, 0, isu);
        assertEquals(1, lista.size());
        Map fila = (Map) lista.get(0);
        assertEquals(id.toString(), fila.get("CAM_AGE_SMS_IDE"));
        // Listings report attachment names only, as maps that hold CAM_AGE_FIC_NOM.
        assertEquals(Arrays.asList(Map.of("CAM_AGE_FIC_NOM", "cv.txt")), fila.get("CAM_AGE_SMS_NOM_FIC_ADJ"));
        agenda.remove();
    }
}
