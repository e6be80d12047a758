/*
 * Tests SrvFillTemplates along two paths. prepararPlantillasMen builds an InfoMensaje (recipients,
 * subject, text, attachments) from a predefined message and a recipient map.
 * prepararPlantillasInfor fills a report and returns either the path of an exported PDF or an
 * in-memory JasperPrint, reporting problems as error codes. One service built over a session for
 * user "9" of entity 900 is shared by the tests, and datos() seeds entities, addresses, a
 * hierarchy link, messages 221 and 222 and recipient records before any test runs.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dori.jasper.engine.JasperPrint;
import local.seguridad.SesionUsuario;
import local.util.T3UtilJava;
import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;
import net.zenremex.agenda.filltemplates.SrvFillTemplates;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Relleno del mensaje y de los informes genericos y de texto libre (SrvFillTemplates). */
class RellenoPlantillasTest {

    /**
     * Session under entity 900 with language 1; its entity data supplies the name and fax that the
     * templates substitute for ${CAM_SEG_ETG_RAZ_SOC} and ${CAM_SEG_ETG_NUM_FAX}.
     */
    static SesionUsuario sesion(String usuario) {
        SesionUsuario isu = new SesionUsuario(usuario, "900");
        isu.setCodigoEntidadGestora("C900");
        isu.setCodigoIdioma(1);
        isu.setDatosEntidadGestoraUsuario(mapa("CAM_SEG_ETG_RAZ_SOC", "Oficina Centro", "CAM_SEG_ETG_NUM_FAX", "960000000"));
        return isu;
    }

    /**
     * The session's entity 900 and user 9 give the "900/9/informes" prefix expected on exported
     * file paths.
     */
    private static final SrvFillTemplates srv = new SrvFillTemplates(sesion("9"));

    /**
     * Pairs consecutive arguments as key and value, so mapa("A", 1, "B", 2) gives {A=1, B=2}; an
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map mapa(Object... claveValor) {
        Map m = new HashMap();
        for (int i = 0; i < claveValor.length; i += 2)
            m.put(claveValor[i], claveValor[i + 1]);
        return m;
    }

    /**
     * Medium codes as the tests use them: "1" selects an SMS number, "2" e-mail, "6" fax, and "4"
     * returns the filled JasperPrint itself.
     */
    static InfoTipoComGestor com(String medio, String subsistema, String oferente, String mensaje, String informe, String ruta) {
        InfoTipoComGestor c = new InfoTipoComGestor();
        c.setTipoMedioContacto(medio);
        c.setSubsistemaComunicacion(subsistema);
        c.setTipoOferente(oferente);
        c.setMensajePredefinido(mensaje);
        c.setInforme(informe);
        c.setInfRuta(ruta);
        return c;
    }

    /** Datos de envio: una fila DATOS y, si se dan, los PARAMETROS. */
    static Map envio(Map fila, Map parametros) {
        // Copying into a new ArrayList makes the list resizable, unlike the fixed-size view from
        // Arrays.asList.
        Map e = mapa("DATOS", new ArrayList(Arrays.asList(fila)));
        // With null parameters the PARAMETROS key is left out entirely rather than stored as null.
        if (parametros != null)
            e.put("PARAMETROS", new ArrayList(Arrays.asList(parametros)));
        return e;
    }

    static String leePdf(String ruta) throws Exception {
        // Decoding as ISO-8859-1 maps each byte to exactly one char, so the ASCII text lines
        // inside the PDF can be found with contains().
        byte[] pdf = Files.readAllBytes(T3UtilJava.getMyFile("usuarios", ruta).toPath());
        String texto = new String(pdf, "ISO-8859-1");
        // On failure, the whole file content is shown as the assertion message.
        assertTrue(texto.startsWith("%PDF-"), texto);
        return texto;
    }

    @BeforeAll
    static void datos() throws Exception {
        Datos.entidad(900, "Oficina Centro", "T0", "F0", "I0");
        Datos.entidad(901, "Oficina Oferta", "T0", "F0", "I0");
        Datos.entidad(902, "Direccion Provincial", "T0", "F0", "I0");
        // Every entity gets an address of type '00'; the three street names reappear in the
        // free-text letter test.
        String dir = "MERGE INTO SEG_ENTI_GEST_DIRE (ETG_ID, ETG_DIR_TIP, ETG_DIR_NOM_VIA) KEY (ETG_ID, ETG_DIR_TIP) VALUES (?, '00', ?)";
        Datos.ejecuta(dir, 900, "Calle Mayor");
        Datos.ejecuta(dir, 901, "Plaza Oferta");
        Datos.ejecuta(dir, 902, "Avenida Superior");
        // Deleting first lets the setup run again without duplicating the 901 -> 902 hierarchy
        // link, since this statement is a plain INSERT and not a keyed MERGE.
        Datos.ejecuta("DELETE FROM SEG_ENTI_GEST_JERA WHERE ETG_ID = 901");
        Datos.ejecuta("INSERT INTO SEG_ENTI_GEST_JERA (ETG_ID, ETG_ID_SUP, ETG_REL_JER) VALUES (901, 902, '1')");
        // Message 221 is the fallback when a communication type names no message; message 222 has
        // no subject, and the test expects no message to be built from it.
        Datos.ejecuta("MERGE INTO SEG_MENS_PRED (SMP_ID, SMP_ASU, SMP_TXT_PRE, SMP_ACT_ENV_SMS, SMP_BOR_MAN) KEY (SMP_ID) "
                + "VALUES (221, 'General de ${CAM_SEG_ETG_RAZ_SOC}', 'Aviso', 'N', 'N')");
        Datos.ejecuta("MERGE INTO SEG_MENS_PRED (SMP_ID, SMP_TXT_PRE, SMP_ACT_ENV_SMS, SMP_BOR_MAN) KEY (SMP_ID) VALUES (222, 'Sin asunto', 'N', 'N')");
        // Languages 2, 3 and 4 here are what the language test expects when the recipient map
        // carries no language field of its own.
        Datos.ejecuta("MERGE INTO PFS_PERSONAS (PFS_COD, PFS_NOM, PFS_IDI_COM) KEY (PFS_COD) VALUES (9001, 'Ana', 2)");
        Datos.ejecuta("MERGE INTO EPR_EMPRESARIOS (EPR_IDE, EPR_RAZ_SOC, EPR_IDI_COM) KEY (EPR_IDE) VALUES ('B9000001', 'Talleres SA', 3)");
        Datos.ejecuta("MERGE INTO EPL_EMPLEADORES (EPL_REG_COT, EPL_PRO_COT, EPL_NUM_SEC, EPL_NOM_COM, EPL_IDI_COM) "
                + "KEY (EPL_REG_COT, EPL_PRO_COT, EPL_NUM_SEC) VALUES ('0111', '09', '9000001', 'Obras SL', 4)");
    }

    @Test
    void mensajeDelTipoConParametrosDestinatarioYAdjunto() throws Exception {
        // Subject and text use placeholders filled from two places: the recipient map for the
        // company name, and the session for the entity name and fax.
        String id = FactoriaAgenda.getAgendaEntidad().altaMensajePredefinido("Cita", "AGE", null, null,
                "Oferta de ${CAM_EPR_RAZ_SOC}", "Llame a ${CAM_SEG_ETG_RAZ_SOC}, fax ${CAM_SEG_ETG_NUM_FAX}", false, false, null, sesion("9")).toString();
        Map dest = mapa("CAM_EPR_COR_ELE", "talleres@example.org", "CAM_EPR_RAZ_SOC", "Talleres SA");

        // Medium 2 with offerer EPR takes the address from CAM_EPR_COR_ELE; the last argument
        // becomes the single attachment path, named adjunto.pdf.
        InfoMensaje im = srv.prepararPlantillasMen(com("2", "01", "EPR", id, null, null), dest, new HashMap(), "900/9/informes/f1");

        // The service writes the entity name into the caller's recipient map as a side effect.
        assertEquals("Oficina Centro", dest.get("CAM_SEG_ETG_RAZ_SOC"));
        assertEquals(id, im.getIdMensajePredefinido().toString());
        assertEquals(List.of("talleres@example.org"), im.getCorreosDestinatarios());
        assertEquals("Oferta de Talleres SA", im.getAsunto());
        assertEquals("Llame a Oficina Centro, fax 960000000", im.getTexto());
        assertEquals(List.of("900/9/informes/f1"), im.getFicherosAdjuntosPath());
        assertEquals(List.of("adjunto.pdf"), im.getNomFicherosAdjuntosPath());
    }

    @Test
    void destinatarioSegunMedioSubsistemaYOferente() {
        // One map holds every kind of contact; each call below must pick a different key.
        Map dest = mapa("CAM_PFS_SMS", "600111222", "CAM_PFS_COR_ELE", "ana@example.org", "CAM_AGN_MAIL", "agencia@example.org",
                "CAM_OFE_FAX_SEL", "960111222", "CAM_EPL_COR_ELE", "obras@example.org");
        // 1/02 picks CAM_PFS_SMS, 6/01/OFE picks CAM_OFE_FAX_SEL, 2/02 picks CAM_PFS_COR_ELE
        // unless the offerer is AGENCIA (CAM_AGN_MAIL), and 2/01/EPL picks CAM_EPL_COR_ELE.
        assertEquals(List.of("600111222"), srv.prepararPlantillasMen(com("1", "02", null, null, null, null), dest, null, null).getNumerosSmsDestino());
        assertEquals(List.of("960111222"), srv.prepararPlantillasMen(com("6", "01", "OFE", null, null, null), dest, null, null).getNumerosFaxDestino());
        assertEquals(List.of("ana@example.org"), srv.prepararPlantillasMen(com("2", "02", null, null, null, null), dest, null, null).getCorreosDestinatarios());
        assertEquals(List.of("agencia@example.org"), srv.prepararPlantillasMen(com("2", "02", "AGENCIA", null, null, null), dest, null, null).getCorreosDestinatarios());
        assertEquals(List.of("obras@example.org"), srv.prepararPlantillasMen(com("2", "01", "EPL", null, null, null), dest, null, null).getCorreosDestinatarios());
    }

    @Test
    void sinMensajeDelTipoSeUsaEl221YSinDestinatarioOConXXXNoHayMensaje() {
        InfoMensaje im = srv.prepararPlantillasMen(com("2", "02", null, null, null, null), mapa("CAM_PFS_COR_ELE", "ana@example.org"), null, null);
        assertEquals("221", im.getIdMensajePredefinido().toString());
        assertEquals("General de Oficina Centro", im.getAsunto());
        // A null result is expected for an empty SMS number, for an EPR recipient without an
        // address, for the unknown id "XXX" and for message 222, which has no subject.
        assertNull(srv.prepararPlantillasMen(com("1", "02", null, null, null, null), mapa("CAM_PFS_SMS", ""), null, null));
        assertNull(srv.prepararPlantillasMen(com("2", "01", "EPR", null, null, null), new HashMap(), null, null));
        assertNull(srv.prepararPlantillasMen(com("2", "02", null, "XXX", null, null), mapa("CAM_PFS_COR_ELE", "ana@example.org"), null, null));
        assertNull(srv.prepararPlantillasMen(com("2", "02", null, "222", null, null), mapa("CAM_PFS_COR_ELE", "ana@example.org"), null, null));
    }

    @Test
    void informeGenericoPorCorreoSeExportaEnPdf() throws Exception {
        Map dest = mapa("CAM_PFS_COD", "9001", "CAM_PFS_NOM", "Ana");
        // Medium 2 exports to PDF; parameters, recipient fields and data-row fields are printed as
        // indented lines, and language 2 comes from person 9001's record.
        InfoGestorCom igc = srv.prepararPlantillasInfor(com("2", "02", null, null, "INF_CITA", "demanda/cita"), dest,
                envio(mapa("HORA_CITA", "10:30"), mapa("TITULO", "Citacion")));

        assertEquals(List.of(), igc.getErrores());
        String ruta = (String) igc.getDatos().get(0);
        assertTrue(ruta.startsWith("900/9/informes/fichero_"), ruta);
        String pdf = leePdf(ruta);
        for (String linea : new String[] {"(Informe: INF_CITA)", "(Idioma: 2)", "(  TITULO: Citacion)", "(    CAM_PFS_NOM: Ana)", "(    HORA_CITA: 10:30)"})
            assertTrue(pdf.contains(linea), linea);
    }

    @Test
    void informeConDosFilasDaDosRegistrosElPrimeroConElDestinatario() {
        // With two data rows, the recipient's fields are merged into the first row only, and the
        // second row is left as given.
        InfoGestorCom igc = srv.prepararPlantillasInfor(com("4", "02", null, null, "INF_LISTA", "demanda/lista"),
                mapa("CAM_PFS_NOM", "Ana", "IDIOMA_COMUNICACION", "1"), mapa("DATOS", new ArrayList(List.of(mapa("HORA", "10:30"), mapa("HORA", "11:00")))));

        assertEquals(List.of(mapa("CAM_PFS_NOM", "Ana", "IDIOMA_COMUNICACION", "1", "HORA", "10:30"), mapa("HORA", "11:00")), ((JasperPrint) igc.getDatos().get(0)).getFilas());
    }

    @Test
    void cartaDeTextoLibreConEntidadOfertaYSuperiorEnMemoria() {
        // The offer entity 901 and its superior 902 (from the seeded hierarchy) add fields with
        // _OFE and _JER_SUP suffixes, next to the address of the session's entity 900.
        InfoGestorCom igc = srv.prepararPlantillasInfor(com("4", "02", null, null, "INF_LIBRE", "oferta/CartaTextoLibreOferentes"),
                mapa("CAM_PFS_IDI_COM", "3", "CAM_OFE_ENT_GES_GES", "901", "CAM_OFE_TIP_OFE", "O"), envio(mapa("TEXTO", "Hola"), null));

        JasperPrint jp = (JasperPrint) igc.getDatos().get(0);
        assertEquals("INF_LIBRE", jp.getIdInforme());
        Map fila = (Map) jp.getFilas().get(0);
        assertEquals("Hola", fila.get("TEXTO"));
        assertEquals("Calle Mayor", fila.get("CAM_SEG_ETG_DIR_NOM_VIA"));
        assertEquals("Oficina Oferta S.A.", fila.get("CAM_SEG_ETG_RAZ_SOC_OFE"));
        assertEquals("Plaza Oferta", fila.get("CAM_SEG_ETG_DIR_NOM_VIA_OFE"));
        assertEquals("Direccion Provincial S.A.", fila.get("CAM_SEG_ETG_RAZ_SOC_JER_SUP"));
        assertEquals("Avenida Superior", fila.get("CAM_SEG_ETG_DIR_NOM_VIA_JER_SUP"));
        // Only the dd/MM/yyyy shape is checked, because the value depends on the day the test
        // runs.
        assertTrue(((String) fila.get("CAM_FECHA_SISTEMA")).matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    /**
     * Fills a medium-4 report with one empty data row and returns the language recorded in the
     * JasperPrint.
     */
    private static String idioma(String oferente, Map dest) {
        InfoGestorCom igc = srv.prepararPlantillasInfor(com("4", "02", oferente, null, "INF", "demanda/idioma"), dest, envio(new HashMap(), null));
        return ((JasperPrint) igc.getDatos().get(0)).getIdioma();
    }

    @Test
    void idiomaDelDestinatarioDeSuFichaODeLaSesion() {
        // A language field in the map wins (5, 6); otherwise it is looked up by person code,
        // company id or the three-part employer key (2, 3, 4); the unknown person 9999 falls back
        // to the session's language 1.
        assertEquals("5", idioma(null, mapa("CAM_PFS_IDI_COM", "5", "CAM_PFS_COD", "9001")));
        assertEquals("2", idioma(null, mapa("CAM_PFS_COD", "9001")));
        assertEquals("6", idioma("EPR", mapa("CAM_EPR_IDI_COM", "6")));
        assertEquals("3", idioma("EPR", mapa("CAM_EPR_IDE", "B9000001")));
        assertEquals("4", idioma("EPL", mapa("CAM_EPL_REG_COT", "0111", "CAM_EPL_PRO_COT", "09", "CAM_EPL_NUM_SEC", "9000001")));
        assertEquals("1", idioma(null, mapa("CAM_PFS_COD", "9999")));
    }

    @Test
    void erroresDelInforme() throws Exception {
        Map dest = mapa("CAM_PFS_IDI_COM", "1");
        // An unknown report id gives null; an empty id gives ERAGE0025, null send data ERAGE0029,
        // and an empty send map for CartaTextoLibreCandidatos ERAGE0020.
        assertNull(srv.prepararPlantillasInfor(com("2", "02", null, null, "XXXXX", "demanda/cita"), dest, envio(new HashMap(), null)));
        assertEquals(List.of("ERAGE0025"), srv.prepararPlantillasInfor(com("2", "02", null, null, "", "demanda/cita"), dest, envio(new HashMap(), null)).getErrores());
        assertEquals(List.of("ERAGE0029"), srv.prepararPlantillasInfor(com("2", "02", null, null, "INF", "demanda/cita"), dest, null).getErrores());
        assertEquals(List.of("ERAGE0020"), srv.prepararPlantillasInfor(com("2", "02", null, null, "INF", "can/CartaTextoLibreCandidatos"), dest, new HashMap()).getErrores());

        // An ordinary file is created at the path that user 98's reports directory would use, so
        // the fax export cannot write there and ERAGE0028 is expected.
        File bloqueo = T3UtilJava.getMyFile("usuarios", "900/98/informes");
        bloqueo.getParentFile().mkdirs();
        bloqueo.createNewFile();
        SrvFillTemplates srv98 = new SrvFillTemplates(sesion("98"));
        assertEquals(List.of("ERAGE0028"), srv98.prepararPlantillasInfor(com("6", "02", null, null, "INF", "demanda/cita"), dest, envio(new HashMap(), null)).getErrores());
    }
}
