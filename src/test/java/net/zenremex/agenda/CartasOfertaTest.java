/*
 * Tests for offer letters filled by SrvFillTemplates. A one-time setup merges an offerer, a
 * managing office, five offers, four people and their candidacies, plus the value tables for
 * result descriptions. Each test fills one of three templates for a destination map. It then
 * checks the errors, the single report row, the PDF text, the selection-form counters or the audit
 * count.
 */
package net.zenremex.agenda;

import static net.zenremex.agenda.RellenoPlantillasTest.com;
import static net.zenremex.agenda.RellenoPlantillasTest.leePdf;
import static net.zenremex.agenda.RellenoPlantillasTest.mapa;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dori.jasper.engine.JasperPrint;
import local.seguridad.SesionUsuario;
import net.obj.InfoGestorCom;
import net.zenremex.agenda.filltemplates.SrvFillTemplates;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cartas de oferta: resultados, reclamacion de resultados y candidatos con demanda activa enviados. */
class CartasOfertaTest {

    static final String RESULTADO = "oferta/documento_resultado_oferta";
    static final String RECLAMACION = "oferta/documento_reclamacion_resultado_oferta";
    static final String ACTIVA = "oferta/document_candidats_activa_enviats_oferent";

    private static final SesionUsuario isu = new SesionUsuario("9", "910");
    private static final SrvFillTemplates srv = new SrvFillTemplates(isu);

    @BeforeAll
    static void datos() throws Exception {
        isu.setCodigoEntidadGestora("C910");
        isu.setCodigoIdioma(1);
        Datos.entidad(911, "Oficina Gestora", "T0", "F0", "I0");
        // This type-00 address row supplies the office street that the result letter shows as
        // CAM_SEG_ETG_DIR_NOM_VIA.
        Datos.ejecuta("MERGE INTO SEG_ENTI_GEST_DIRE (ETG_ID, ETG_DIR_TIP, ETG_DIR_NOM_VIA) KEY (ETG_ID, ETG_DIR_TIP) VALUES (911, '00', 'Calle Gestora')");
        // The offerer's stored language 2 decides the letter language and the description set.
        Datos.ejecuta("MERGE INTO EPR_EMPRESARIOS (EPR_IDE, EPR_RAZ_SOC, EPR_IDI_COM, EPR_NOM_VIA) KEY (EPR_IDE) VALUES ('B9100001', 'Talleres SA', 2, 'Calle Taller')");
        String oferta = "MERGE INTO OFE_OFERTAS (OFE_IDE_OFE_BDA, OFE_COD_AUT, OFE_ANO_REG, OFE_NUM_SEC, OFE_COD_SIT_OFE, OFE_TIP_OFE, "
                + "OFE_ENT_GES_GES, EPR_IDE) KEY (OFE_IDE_OFE_BDA) VALUES (?, '08', '2026', ?, ?, 'O', 911, 'B9100001')";
        // Offers 910001, 910003 and 910005 are in situation 05, 910002 in 03 and 910004 in 02.
        Datos.ejecuta(oferta, 9101, "910001", "05");
        Datos.ejecuta(oferta, 9102, "910002", "03");
        Datos.ejecuta(oferta, 9103, "910003", "05");
        Datos.ejecuta(oferta, 9104, "910004", "02");
        Datos.ejecuta(oferta, 9105, "910005", "05");
        // Only 9102 is confidential, and only 9104 has no active demand.
        String persona = "MERGE INTO PFS_PERSONAS (PFS_COD, PFS_NOM, PFS_APE_1, PFS_APE_2, PFS_TIP_DOC, PFS_NUM_DOC, PFS_LET_DOC, "
                + "PFS_IND_CONF, PFS_DEM_ACT) KEY (PFS_COD) VALUES (?, ?, ?, ?, '1', ?, 'X', ?, ?)";
        Datos.ejecuta(persona, 9101, "Luis", "Zamora", "Ruiz", "11111111", "N", "S");
        Datos.ejecuta(persona, 9102, "Marta", "Alvarez", null, "22222222", "S", "S");
        Datos.ejecuta(persona, 9103, "Juan", "Perez", "Gil", "33333333", "N", "S");
        Datos.ejecuta(persona, 9104, "Eva", "Nieto", null, "44444444", "N", "N");
        String candidato = "MERGE INTO OFE_SELE_CAND (SCC_OFE_IDE, SCC_PER_COD, SCC_CAN_NUM, SCC_SIT, SCC_CAN_RES_SEL) "
                + "KEY (SCC_OFE_IDE, SCC_PER_COD) VALUES (?, ?, ?, ?, ?)";
        // Offer 9101 holds candidates in situations 06, 09, 04 and 06, two of them with results.
        // Offers 9102, 9103 and 9105 each hold one candidate in situation 04.
        Datos.ejecuta(candidato, 9101, 9101, 1, "06", "01");
        Datos.ejecuta(candidato, 9101, 9102, 2, "09", "03");
        Datos.ejecuta(candidato, 9101, 9103, 3, "04", null);
        Datos.ejecuta(candidato, 9101, 9104, 4, "06", null);
        Datos.ejecuta(candidato, 9102, 9103, 1, "04", null);
        Datos.ejecuta(candidato, 9103, 9103, 1, "04", null);
        Datos.ejecuta(candidato, 9105, 9102, 1, "04", null);
        // The values go in with plain INSERT, so they are cleared first to let the setup run again
        // without duplicates.
        Datos.ejecuta("DELETE FROM TABLAS_VALOR WHERE TAB_NOM IN ('RESUOFDE-PARAINTB', 'RESUOFDE-TIPODEOFER')");
        String valor = "INSERT INTO TABLAS_VALOR (TAB_NOM, TAB_COD, TAB_IDI, TAB_DES) VALUES (?, ?, ?, ?)";
        String[] resultados = {"Contratado", "No presentado", "Rechazado", "No idoneo", "Renuncia", "Otro"};
        // Codes 01 to 06 each get a language-1 description and a language-2 one ending in (ca).
        for (int i = 0; i < resultados.length; i++) {
            Datos.ejecuta(valor, "RESUOFDE-PARAINTB", "0" + (i + 1), 1, resultados[i]);
            Datos.ejecuta(valor, "RESUOFDE-PARAINTB", "0" + (i + 1), 2, resultados[i] + " (ca)");
        }
        // Code 04 is left out for type O, so only five results reach the letter.
        for (String r : new String[] {"01", "02", "03", "05", "06"})
            Datos.ejecuta(valor, "RESUOFDE-TIPODEOFER", "O" + r, 1, r);
    }

    static Map oferta(String numSec) {
        return mapa("CAM_OFE_COD_AUT", "08", "CAM_OFE_ANO_REG", "2026", "CAM_OFE_NUM_SEC", numSec, "CAM_EPR_IDE", "B9100001", "ID_OFERENTE", "EPR");
    }

    /**
     * Fills the template for one medium with offerer type EPR, one destination map and an empty
     * extra map.
     */
    static InfoGestorCom carta(String medio, String ruta, Map dest) {
        return srv.prepararPlantillasInfor(com(medio, "01", "EPR", null, "INF_OFE", ruta), dest, new HashMap());
    }

    /**
     * The single row carries grouped lists such as AGR_RELACION_CANDIDATOS.
     */
    static Map fila(InfoGestorCom igc) {
        assertEquals(List.of(), igc.getErrores());
        List filas = ((JasperPrint) igc.getDatos().get(0)).getFilas();
        assertEquals(1, filas.size());
        return (Map) filas.get(0);
    }

    /**
     * Keeps list order and yields null where a map lacks the key.
     */
    static List<Object> valores(Object lista, String clave) {
        List<Object> v = new ArrayList<>();
        for (Object m : (List) lista)
            v.add(((Map) m).get(clave));
        return v;
    }

    /**
     * Counts audit rows for 9102, the only confidential person, so the tests compare before and
     * after.
     */
    static int auditorias() throws Exception {
        return Integer.parseInt(Datos.columna("SELECT COUNT(*) FROM AUD_CONS_PFS_CONF WHERE ACP_PFS_COD = 9102").get(0));
    }

    @Test
    void cartaDeResultadosPorCorreoYContadoresDelFormulario() throws Exception {
        // The counter is read first because each letter adds one to it.
        String antes = Datos.columna("SELECT OFE_NUM_FOR_SEL FROM OFE_OFERTAS WHERE OFE_IDE_OFE_BDA = 9101").get(0);
        InfoGestorCom igc = carta("2", RESULTADO, oferta("910001"));

        assertEquals(List.of(), igc.getErrores());
        String pdf = leePdf((String) igc.getDatos().get(0));
        // The PDF is in language 2 and lists the candidates in situations 06 and 09 but not the
        // one in 04.
        assertTrue(pdf.contains("(Idioma: 2)"));
        assertTrue(pdf.contains("(        CAM_PFS_APE_1: Zamora)") && pdf.contains("(        CAM_PFS_APE_1: Alvarez)"));
        assertFalse(pdf.contains("Perez"));
        // The form counter rises by one, and the candidate count is 3, the candidates on the
        // letter.
        assertEquals(List.of((Integer.parseInt(antes) + 1) + "/3"),
                Datos.columna("SELECT OFE_NUM_FOR_SEL || '/' || OFE_NUM_CAN_FOR_SEL FROM OFE_OFERTAS WHERE OFE_IDE_OFE_BDA = 9101"));
    }

    @Test
    void resultadosDelTipoDeOfertaEnDosMitadesYCandidatosPorApellido() {
        // Candidates are sorted by first surname, with a single space for a null result. The five
        // type-O results split into three and two, described in language 2.
        Map f = fila(carta("4", RESULTADO, oferta("910001")));
        assertEquals(List.of("Alvarez", "Nieto", "Zamora"), valores(f.get("AGR_RELACION_CANDIDATOS"), "CAM_PFS_APE_1"));
        assertEquals(List.of("03", " ", "01"), valores(f.get("AGR_RELACION_CANDIDATOS"), "CAM_SCC_CAN_RES_SEL"));
        assertEquals(List.of("01", "02", "03"), valores(f.get("AGR_RESULTADOS_SELECCION"), "CODIGO"));
        assertEquals(List.of("05", "06"), valores(f.get("AGR_RESULTADOS_SELECCION2"), "CODIGO"));
        assertEquals("Contratado (ca)", valores(f.get("AGR_RESULTADOS_SELECCION"), "DESCRIPCION").get(0));
        assertEquals("Calle Gestora", f.get("CAM_SEG_ETG_DIR_NOM_VIA"));

        // A code of 3 in the destination overrides the stored 2, and with no rows for 3 the plain
        // language-1 text is used.
        Map sinIdioma = oferta("910001");
        sinIdioma.put("CAM_EPR_IDI_COM", "3");
        f = fila(carta("4", RESULTADO, sinIdioma));
        assertEquals("Contratado", valores(f.get("AGR_RESULTADOS_SELECCION"), "DESCRIPCION").get(0));
    }

    @Test
    void conLopdSeOcultanLosNombresYLosConfidencialesSeAuditan() throws Exception {
        int antes = auditorias();
        // The flag goes on the shared session and is cleared in finally, so the other tests still
        // see names.
        isu.setValor("DMD_CUR_LOPD", "S");
        try {
            Map f = fila(carta("4", RECLAMACION, oferta("910001")));
            List candidatos = (List) f.get("AGR_RELACION_CANDIDATOS");
            // The candidate id joins authority, year, sequence and candidate number with hyphens.
            // Names are dropped, and listing 9102 adds one audit row.
            assertEquals(List.of("08-2026-910001-1", "08-2026-910001-2", "08-2026-910001-4"), valores(candidatos, "CAM_CAN_ICV"));
            assertEquals(List.of("9101", "9102", "9104"), valores(candidatos, "CAM_PFS_COD"));
            assertNull(((Map) candidatos.get(0)).get("CAM_PFS_NOM"));
        } finally {
            isu.setValor("DMD_CUR_LOPD", null);
        }
        assertEquals(antes + 1, auditorias());
    }

    @Test
    void ofertaNoComunicableInexistenteOSinCandidatos() {
        // Situation 03 gives EROFE0063 here, an unknown sequence gives ERR_NO_EXISTE, and a lone
        // candidate in situation 04 gives EROFE0199 for both letters.
        assertEquals(List.of("EROFE0063"), carta("2", RESULTADO, oferta("910002")).getErrores());
        assertEquals(List.of("EROFE0001"), carta("2", RECLAMACION, oferta("999999")).getErrores());
        assertEquals(List.of("EROFE0199"), carta("2", RESULTADO, oferta("910003")).getErrores());
        assertEquals(List.of("EROFE0199"), carta("2", ACTIVA, oferta("910005")).getErrores());
    }

    @Test
    void candidatosConDemandaActivaEnviadosPorCorreo() throws Exception {
        int antes = auditorias();
        InfoGestorCom igc = carta("2", ACTIVA, oferta("910001"));

        assertEquals(List.of(), igc.getErrores());
        String pdf = leePdf((String) igc.getDatos().get(0));
        // Names are printed as surnames, then a comma and the given name. The demand id joins
        // document type, number and letter. 9102 and 9104 are absent, yet one audit row is
        // written.
        assertTrue(pdf.contains("(        CAM_PFS_NOM: Perez Gil, Juan)") && pdf.contains("(        CAM_DEM_IDE_DEM: 1-11111111-X)"));
        assertFalse(pdf.contains("Alvarez") || pdf.contains("Nieto"));
        assertTrue(pdf.contains("(    CAM_EPL_NOM_VIA_PUB: Calle Taller)") && pdf.contains("(    CAM_OFE_PER_CON: Talleres SA)"));
        assertEquals(antes + 1, auditorias());
    }

    @Test
    void unSoloCandidatoEnMemoriaSeExportaYSituacionesDeLaOferta() throws Exception {
        Map dest = oferta("910001");
        // CAM_SCC_PER_COD limits the active letter to one candidate, and the same map is then
        // pointed at 9103.
        dest.putAll(mapa("CAM_SCC_PER_COD", "9101", "CAM_OFE_IDE_OFE_BDA", "9101", "CAM_OFE_ENT_GES_GES", "911"));
        InfoGestorCom igc = carta("4", ACTIVA, dest);
        dest.put("CAM_SCC_PER_COD", "9103");
        InfoGestorCom otra = carta("4", ACTIVA, dest);

        assertEquals(List.of(), igc.getErrores());
        String ruta = (String) igc.getDatos().get(0);
        // Even with medium 4, this letter is a file under the session's entity and user folders.
        assertTrue(ruta.matches("910/9/informes/CandACTIVAEnviat\\d{8}_\\d{9}\\.pdf"), ruta);
        String pdf = leePdf(ruta);
        assertTrue(pdf.contains("Zamora") && !pdf.contains("Perez"));
        String otroPdf = leePdf((String) otra.getDatos().get(0));
        assertTrue(otroPdf.contains("Perez") && !otroPdf.contains("Zamora"));

        // Situation 03 is accepted for the active letter, but 910004 in situation 02 gives
        // EROFE0063.
        assertEquals(List.of("Perez"), valores(fila(carta("4", ACTIVA, oferta("910002"))).get("AGR_RELACION_CANDIDATOS"), "CAM_PFS_APE_1"));
        assertEquals(List.of("EROFE0063"), carta("4", ACTIVA, oferta("910004")).getErrores());
    }
}
