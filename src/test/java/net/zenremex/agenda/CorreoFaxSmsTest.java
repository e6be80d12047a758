/*
 * Tests for mail, fax, SMS and listener delivery. An in-process GreenMail SMTP server receives
 * what FachadaAgenda, FachadaFax and FachadaSms send. Sending is set up through system properties
 * or through a mail session bound in the naming context. Setup writes attachment files inside the
 * user area and one outside it, and stores two predefined messages used as language footers. Each
 * test starts with empty mailboxes and unauthenticated settings.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import local.seguridad.SesionUsuario;
import local.util.FactoriaConexiones;
import local.util.T3UtilJava;
import net.obj.InfoMensaje;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CorreoFaxSmsTest {

    /**
     * User 7 of entity 300, so attachment paths and the fax folder sit under 300.
     */
    private static final SesionUsuario isu = new SesionUsuario("7", "300");
    private static GreenMail smtp;

    /** Oyente de prueba: guarda lo recibido y acepta el comunicado solo si lleva numeros de SMS. */
    public static class Oyente implements Notificador {
        /**
         * notificarListener is given this class by name. These static fields keep the last message
         * and user id it received.
         */
        static InfoMensaje recibido;
        static String usuario;

        public boolean procesaComunicado(InfoMensaje mensaje, String idUsuario) {
            recibido = mensaje;
            usuario = idUsuario;
            return !mensaje.getNumerosSmsDestino().isEmpty();
        }
    }

    @BeforeAll
    static void servidorYDatos() throws Exception {
        // The server uses loopback with a dynamic port, so correo() reads the actual port back
        // from the server.
        smtp = new GreenMail(ServerSetupTest.SMTP.createCopy("127.0.0.1").dynamicPort());
        smtp.start();
        // Tras una clave mala el transporte de geronimo espera un saludo que no llega hasta el timeout del servidor
        smtp.getSmtp().setClientSocketTimeout(2000);
        // This account backs correoAutenticado: the right password sends, and any other is
        // refused.
        smtp.setUser("agenda@zenremex.net", "agenda", "secreto");
        // The mail test shows 1176 used by default and 1177 for language 14.
        String sql = "MERGE INTO SEG_MENS_PRED (SMP_ID, SMP_ASU, SMP_TXT_PRE, SMP_ACT_ENV_SMS, SMP_BOR_MAN) KEY (SMP_ID) VALUES (?,?,?,?,?)";
        Datos.ejecuta(sql, 1176, "LOPD", "Pie LOPD castellano", "N", "N");
        Datos.ejecuta(sql, 1177, "LOPD", "Peu LOPD valencia", "N", "N");
        escribe("usuarios", "300/7/informe.pdf", "%PDF informe");
        escribe("usuarios", "300/7/anexo.txt", "anexo");
        // This file is reachable from the user area only through .., for the tests that expect
        // such attachments to be refused.
        escribe("fuera", "secreto.txt", "no debe salir");
        // Sends fax output for entity 300 into the folder that fax() reads.
        System.setProperty("sicas.fax.redir.etg.to", "centralita");
    }

    @AfterAll
    static void para() {
        smtp.stop();
    }

    @BeforeEach
    void sinCorreosNiCredenciales() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
        // Without this reset, a previous test's user and password would carry over.
        correo(null, null);
    }

    private static void correo(String usuario, String clave) {
        System.setProperty("sicas.mail.host", "127.0.0.1");
        System.setProperty("sicas.mail.host.port", String.valueOf(smtp.getSmtp().getPort()));
        System.setProperty("sicas.mail.from", "agenda@zenremex.net");
        // The auth flag is true only when a user is given, and the credentials are cleared
        // otherwise.
        System.setProperty("sicas.mail.smtp.auth", String.valueOf(usuario != null));
        if (usuario == null) {
            System.clearProperty("sicas.mail.host.usuario");
            System.clearProperty("sicas.mail.host.clave");
        } else {
            System.setProperty("sicas.mail.host.usuario", usuario);
            System.setProperty("sicas.mail.host.clave", clave);
        }
    }

    private static void escribe(String area, String ruta, String texto) throws Exception {
        File f = T3UtilJava.getMyFile(area, ruta);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    private static InfoMensaje mensaje(String asunto, String texto, String... correos) {
        InfoMensaje im = new InfoMensaje();
        im.setAsunto(asunto);
        im.setTexto(texto);
        for (String c : correos) {
            im.addCorreoDestinatario(c);
        }
        return im;
    }

    /** Partes del correo por nombre de fichero ("cuerpo" para el texto) con su contenido. */
    private static Map<String, String> partes(MimeMessage m) throws Exception {
        // LinkedHashMap keeps part order. Attachments are raw bytes decoded as UTF-8, and the text
        // part comes from getContent.
        Multipart mp = (Multipart) m.getContent();
        Map<String, String> partes = new LinkedHashMap<>();
        for (int i = 0; i < mp.getCount(); i++) {
            BodyPart p = mp.getBodyPart(i);
            // El cuerpo se lee con el juego de caracteres que declara la parte
            partes.put(p.getFileName() == null ? "cuerpo" : p.getFileName(), p.getFileName() == null
                    ? (String) p.getContent() : new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        return partes;
    }

    private static MimeMessage[] recibidos(int n) throws Exception {
        // Waits up to 5 seconds for n messages but does not fail on timeout, so callers check the
        // count.
        smtp.waitForIncomingEmail(5000, n);
        return smtp.getReceivedMessages();
    }

    private static int buzon(String correo) throws Exception {
        // Counts one address's inbox through GreenMail's IMAP host manager.
        return smtp.getManagers().getImapHostManager().getInbox(smtp.getUserManager().getUserByEmail(correo)).getMessageCount();
    }

    @Test
    void correoConAdjuntosYPieSegunIdioma() throws Exception {
        InfoMensaje im = mensaje("Cita previa", "Linea uno\nLinea dos", "ana@zenremex.net", "luis@zenremex.net");
        Map adjunto = new HashMap();
        adjunto.put("ADJUNTO", "memoria.txt");
        adjunto.put("FICHERO", "de memoria".getBytes(StandardCharsets.UTF_8));
        im.addFicheroAdjunto(adjunto);
        // The path attachment takes the name given next, while the in-memory one uses its ADJUNTO
        // name and FICHERO bytes.
        im.addFicheroAdjuntoPath("300/7/informe.pdf");
        im.addNomFicheroAdjuntoPath("Informe.pdf");

        assertTrue(new FachadaAgenda(isu, im).enviarMail());

        // GreenMail keeps one copy per recipient, so two addressees give two messages and one in
        // each inbox.
        MimeMessage[] llegados = recibidos(2);
        assertEquals(2, llegados.length);
        MimeMessage m = llegados[0];
        assertEquals("Cita previa", m.getSubject());
        assertEquals("agenda@zenremex.net", m.getFrom()[0].toString());
        assertEquals(1, buzon("ana@zenremex.net"));
        assertEquals(1, buzon("luis@zenremex.net"));
        Map<String, String> partes = partes(m);
        assertEquals(List.of("cuerpo", "memoria.txt", "Informe.pdf"), List.copyOf(partes.keySet()));
        // Newlines in the text become <br>, and the default footer ends the body.
        assertTrue(partes.get("cuerpo").startsWith("Linea uno<br>Linea dos<br>"), partes.get("cuerpo"));
        assertTrue(partes.get("cuerpo").endsWith("Pie LOPD castellano"), partes.get("cuerpo"));
        assertEquals("de memoria", partes.get("memoria.txt"));
        assertEquals("%PDF informe", partes.get("Informe.pdf"));

        smtp.purgeEmailFromAllMailboxes();
        InfoMensaje valenciano = mensaje("Cita", "Benvinguda, Núria: la reunió és dimarts (5 €)", "ana@zenremex.net");
        // Language 14 in the text parameters selects the 1177 footer, and the accents and euro
        // sign must arrive intact.
        valenciano.getParametrosTexto().put("CAM_PFS_IDI_COM", "14");
        assertTrue(new FachadaAgenda(isu, valenciano).enviarMail());
        String cuerpo = partes(recibidos(1)[0]).get("cuerpo");
        assertTrue(cuerpo.startsWith("Benvinguda, Núria: la reunió és dimarts (5 €)<br>") && cuerpo.endsWith("Peu LOPD valencia"), cuerpo);
    }

    @Test
    void correoConAdjuntoFueraDelAreaNoSeEnvia() throws Exception {
        InfoMensaje im = mensaje("Fuga", "x", "ana@zenremex.net");
        im.addFicheroAdjuntoPath("../fuera/secreto.txt");
        assertTrue(T3UtilJava.getMyFile("usuarios", "../fuera/secreto.txt").isFile());

        // The path names an existing file outside the area, yet the send returns false and nothing
        // reaches the server.
        assertFalse(new FachadaAgenda(isu, im).enviarMail());
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void correoPorLaSesionDelDirectorio() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", "127.0.0.1");
        props.put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        props.put("mail.from", "agenda@zenremex.net");
        Context ctx = FactoriaConexiones.getInitialContext();
        // With the host property cleared, the send must use the session bound here. The session is
        // unbound in finally so later tests use properties again.
        ctx.bind("SICAS_MAIL_SESSION", Session.getInstance(props));
        System.clearProperty("sicas.mail.host");
        try {
            assertTrue(new FachadaAgenda(isu, mensaje("Por el directorio", "x", "ana@zenremex.net")).enviarMail());
            assertEquals("agenda@zenremex.net", recibidos(1)[0].getFrom()[0].toString());
        } finally {
            ctx.unbind("SICAS_MAIL_SESSION");
        }
    }

    @Test
    void correoAutenticado() throws Exception {
        correo("agenda", "secreto");
        assertTrue(new FachadaAgenda(isu, mensaje("Con clave", "x", "ana@zenremex.net")).enviarMail());
        assertEquals("Con clave", recibidos(1)[0].getSubject());

        correo("agenda", "mala");
        // A wrong password returns false, and the server still holds only the earlier message.
        assertFalse(new FachadaAgenda(isu, mensaje("Clave mala", "x", "ana@zenremex.net")).enviarMail());
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    private static File fax(String fichero) {
        // Fax files land under the entity, the redirect folder and fax.
        return T3UtilJava.getMyFile("usuarios", "300/centralita/fax/" + fichero);
    }

    @Test
    void faxEscribeTextoYAdjuntos() throws Exception {
        // Files from earlier runs are removed so the checks see only this run's output.
        for (String f : new String[] {"8101.txt", "8101Adj1.pdf", "8101Adj2.pdf"}) {
            Files.deleteIfExists(fax(f).toPath());
        }
        InfoMensaje im = mensaje("Convocatoria", "Texto del fax");
        im.setIdMensaje(new BigDecimal(8101));
        im.addNumeroFaxDestino("961112233");
        im.addNumeroFaxDestino("962223344");
        im.addFicheroAdjuntoPath("300/7/informe.pdf");
        im.addFicheroAdjuntoPath("300/7/anexo.txt");

        assertTrue(new FachadaAgenda(isu, im).enviarFax());

        // Message id 8101 names the text file, whose lines are separated by \n\r. Each attachment
        // is copied as <id>Adj<n>.pdf, numbered from 1, even the .txt source.
        assertEquals("Listado Numeros Destino FAX:[961112233, 962223344]\n\rAsunto:Convocatoria\n\rMensaje:Texto del fax"
                + "\n\rFichero Adjunto 1: 8101Adj1.pdf\n\rFichero Adjunto 2: 8101Adj2.pdf", Files.readString(fax("8101.txt").toPath()));
        assertEquals("%PDF informe", Files.readString(fax("8101Adj1.pdf").toPath()));
        assertEquals("anexo", Files.readString(fax("8101Adj2.pdf").toPath()));
    }

    @Test
    void faxConAdjuntoFueraDelAreaFalla() throws Exception {
        Files.deleteIfExists(fax("8102.txt").toPath());
        InfoMensaje im = mensaje("Fuga", "x");
        im.setIdMensaje(new BigDecimal(8102));
        im.addNumeroFaxDestino("961112233");
        im.addFicheroAdjuntoPath("../fuera/secreto.txt");

        // Called on FachadaFax directly, it returns false and writes neither the text file nor the
        // first attachment.
        assertFalse(new FachadaFax().enviarFax(im, isu));
        assertFalse(fax("8102.txt").exists());
        assertFalse(fax("8102Adj1.pdf").exists());
    }

    @Test
    void smsPorLaSesionDeCorreo() throws Exception {
        // This property makes FachadaSms deliver by mail, so the SMS text arrives as a body
        // followed by <br>.
        System.setProperty("sicas.sms.meca.redir", "mail");
        assertTrue(new FachadaSms().enviarMail(mensaje("SMS", "Su cita es el lunes", "600111222@sms.zenremex.net"), isu));
        Map<String, String> partes = partes(recibidos(1)[0]);
        assertTrue(partes.get("cuerpo").startsWith("Su cita es el lunes<br>"), partes.get("cuerpo"));
    }

    @Test
    void notificarListener() throws Exception {
        System.setProperty("sicas.sms.meca.redir", "mail");
        FachadaSms sms = new FachadaSms();
        String oyente = Oyente.class.getName();
        InfoMensaje im = mensaje("Aviso", "x");
        im.addNumeroSmsDestino("600111222");

        // The listener's result is returned as is, with the same message instance and the
        // session's user id. An unknown class, or one that is not a Notificador, gives false.
        assertTrue(sms.notificarListener(oyente, im, isu));
        assertSame(im, Oyente.recibido);
        assertEquals("7", Oyente.usuario);
        assertFalse(sms.notificarListener(oyente, mensaje("Sin numeros", "x"), isu));
        assertFalse(sms.notificarListener("net.zenremex.agenda.NoExiste", im, isu));
        assertFalse(sms.notificarListener("java.util.ArrayList", im, isu));
    }
}
