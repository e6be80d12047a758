/*
 * Follows an informative file through its life: publishing it to entities 701 and 702, listing it,
 * recording a read, refreshing it, republishing it to a smaller set and deleting it. After each
 * step it checks what the publisher and each receiving entity see. Setup gives 702 a phone number
 * and an address so that the detail of pending entities has data to show. A separate test covers
 * insertar and seleccionarTodos on the agenda's test table.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import local.seguridad.SesionUsuario;
import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FicherosInformativosTest {

    /**
     * Publisher session: user 70 of entity 700.
     */
    private static final SesionUsuario isu = new SesionUsuario("70", "700");

    @BeforeAll
    static void entidades() throws Exception {
        Datos.entidad(700, "Servicios centrales", "T8", "F8", "I8");
        Datos.entidad(701, "Oficina Alta", "T8", "F8", "I8");
        Datos.entidad(702, "Oficina Baja", "T8", "F8", "I8");
        Datos.ejecuta("UPDATE SEG_ENTI_GEST SET ETG_TLF_COD_1 = '960000702' WHERE ETG_ID = 702");
        // The address of type '00' with municipality 46250 is what the pending-entity detail
        // reports as CAM_AGE_FIC_MUN_COD.
        Datos.ejecuta("MERGE INTO SEG_ENTI_GEST_DIRE (ETG_ID, ETG_DIR_TIP, ETG_MUN_COD) KEY (ETG_ID, ETG_DIR_TIP) VALUES (702, '00', '46250')");
    }

    private static HashMap porId(BigDecimal id) {
        HashMap f = new HashMap();
        // The filter value is the SQL fragment placed after the key, such as " = " followed by the
        // id.
        f.put("CAM_AGE_FIC_ID", " = " + id);
        return f;
    }

    private static List recibidos(String etg, BigDecimal id) throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // Reads as user 71 of the given entity and keeps only entries equal to id, so files
        // already published to that entity do not disturb the check. The result is either empty or
        // [id].
        List ids = ((List<Map>) agenda.getFicherosInformativosRecibidos(new SesionUsuario("71", etg))).stream()
                .map(m -> m.get("CAM_AGE_FIC_ID")).filter(id.toString()::equals).collect(Collectors.toList());
        agenda.remove();
        return ids;
    }

    @Test
    void publicarLeerRepublicarYBorrar() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        BigDecimal id = agenda.altaFicheroInformativo("Circular", "Horarios", "horarios.pdf", "00",
                new ArrayList(Arrays.asList("701", "702")), isu);

        Map fila = (Map) agenda.getFicherosInformativos(porId(id), 0, 0, isu).get(0);
        assertEquals("Horarios", fila.get("CAM_AGE_FIC_TIT_PUB"));
        assertEquals("horarios.pdf", fila.get("CAM_AGE_FIC_NOM_PUB"));
        assertEquals("2", fila.get("CAM_AGE_FIC_NUM_ENT_DES"));
        assertEquals(Arrays.asList("701", "702"), ((List<Map>) fila.get("DESTINATARIOS")).stream()
                .map(m -> m.get("CAM_AGE_FIC_DES_PUB")).sorted().collect(Collectors.toList()));
        assertEquals(BigDecimal.ONE, agenda.getTotalFicherosInformativos(new HashMap(Map.of("FIC_ID", " = " + id)), isu));
        assertEquals(Arrays.asList(id.toString()), recibidos("701", id));
        // Asking from position 2 with a page size of 1 returns one of the two destination
        // entities. Which one depends on ordering, so either name is accepted.
        List segunda = agenda.getDetalleEtgFicherosInformativos(id, 2, 1, isu);
        assertEquals(1, segunda.size());
        assertTrue(Arrays.asList("Oficina Alta", "Oficina Baja").contains(((Map) segunda.get(0)).get("CAM_AGE_FIC_ETG_NOM_COM")), segunda.toString());

        // Reading as entity 701 returns the file id and removes 701 from the pending detail below.
        assertEquals(id, agenda.modNumLecturasFicheroInformativo(id, new SesionUsuario("71", "701")));
        List detalle = agenda.getDetalleEtgFicherosInformativos(id, 0, 0, isu);
        assertEquals(1, detalle.size());
        Map pendiente = (Map) detalle.get(0);
        assertEquals("Oficina Baja", pendiente.get("CAM_AGE_FIC_ETG_NOM_COM"));
        assertEquals("960000702", pendiente.get("CAM_AGE_FIC_ETG_TLF_COD_1"));
        assertEquals("46250", pendiente.get("CAM_AGE_FIC_MUN_COD"));
        // The read counter comes back as text: "1" after 701's read.
        assertEquals("1", ((Map) agenda.getFicherosInformativos(porId(id), 0, 0, isu).get(0)).get("CAM_AGE_FIC_NUM_LEC_REA"));

        agenda.actuFicheroInformativo(id, isu);
        assertNotNull(((Map) agenda.getFicherosInformativos(porId(id), 0, 0, isu).get(0)).get("CAM_AGE_FIC_FEC_ACT"));
        // Republishing to 702 alone drops 701 as a receiver, and the read counter goes back to
        // "0".
        agenda.modFicheroInformativo(id, "Circular", "Horarios 2", "horarios2.pdf", "00", new ArrayList(Arrays.asList("702")), isu);
        fila = (Map) agenda.getFicherosInformativos(porId(id), 0, 0, isu).get(0);
        assertEquals("horarios2.pdf", fila.get("CAM_AGE_FIC_NOM_PUB"));
        assertEquals("0", fila.get("CAM_AGE_FIC_NUM_LEC_REA"));
        assertTrue(recibidos("701", id).isEmpty());
        assertEquals(Arrays.asList(id.toString()), recibidos("702", id));

        // Deleting returns the id and removes the file from the publisher's listing and from 702's
        // received list.
        assertEquals(id, agenda.borrarFicheroInformativo(id, isu));
        assertTrue(agenda.getFicherosInformativos(porId(id), 0, 0, isu).isEmpty());
        assertTrue(recibidos("702", id).isEmpty());
        agenda.remove();
    }

    @Test
    void tablaDePruebas() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        BigDecimal id = agenda.insertar("cadena de prueba", new Date(), Integer.valueOf(3));
        // Finds the inserted row by its ID. Values come back as strings, so the Integer 3 reads as
        // "3".
        Map fila = ((List<Map>) agenda.seleccionarTodos()).stream().filter(m -> id.toString().equals(m.get("ID"))).findFirst().get();
        assertEquals("cadena de prueba", fila.get("CADENA"));
        assertEquals("3", fila.get("TIPO"));
        agenda.remove();
    }
}
