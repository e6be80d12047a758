/*
 * Tests distribution lists, recipient lookup by selection type, access checks on entities, and
 * login messages shown to entities within a date window. The shared session, user 60 of entity
 * 600, can reach 600, 601 and 602 but not 603, and carries a TIPENTGEST value table. Entities are
 * grouped by type (T6/T7) and by functional subtype (F6/F7), so each selection picks a known set.
 * The type codes used here are "00" for ids, "01" for types, "02" for functional subtypes and "04"
 * for distribution lists.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.rmi.RemoteException;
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

class ListasYMensajesInicioTest {

    private static final SesionUsuario isu = new SesionUsuario("60", "600");
    /**
     * One day in milliseconds, used to build dates around now.
     */
    private static final long DIA = 86400000L;

    @BeforeAll
    static void entidades() throws Exception {
        Datos.entidad(600, "Central", "T6", "F6", "I6");
        Datos.entidad(601, "Norte", "T6", "F6", "I6");
        // Sur shares type T6 with Norte but has functional subtype F7 like Este, so F7 selections
        // separate it from Norte.
        Datos.entidad(602, "Sur", "T6", "F7", "I6");
        Datos.entidad(603, "Este", "T7", "F7", "I7");
        isu.setEntidadesAccesibles(new ArrayList(Arrays.asList("600", "601", "602")));
        isu.setTablaValores("TIPENTGEST", Map.of("T6", "Oficinas", "T7", "Centros"));
    }

    private static ArrayList ids(int... ids) {
        ArrayList l = new ArrayList();
        for (int id : ids) {
            l.add(new BigDecimal(id));
        }
        return l;
    }

    private static HashMap filtro(String clave, Object valor) {
        HashMap f = new HashMap();
        // Wraps the value as " = value", the SQL fragment form that filters take.
        f.put(clave, " = " + valor);
        return f;
    }

    private static List<String> valores(List filas, String clave) {
        return ((List<Map>) filas).stream().map(m -> (String) m.get(clave)).sorted().collect(Collectors.toList());
    }

    @Test
    void listasDeDistribucion() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        BigDecimal lista = agenda.altaListaDistribucion("Zona", ids(601, 602), isu);
        assertEquals(BigDecimal.ONE, agenda.getTotalListasDistribucion(filtro("CAM_AGE_LIS_IDE", lista), isu));
        Map fila = (Map) agenda.getListasDistribucion(filtro("CAM_AGE_LIS_IDE", lista), 0, 0, isu).get(0);
        assertEquals("Zona", fila.get("CAM_AGE_LIS_DES"));
        assertEquals(Arrays.asList("Norte", "Sur"), valores((List) fila.get("COMPONENTES"), "CAM_AGE_ETG_NOM_COM"));

        // The new members include 603, even though the session cannot reach that entity.
        agenda.modListaDistribucion(lista, "Zona 2", ids(602, 603), isu);
        fila = (Map) agenda.getListasDistribucion(filtro("CAM_AGE_LIS_IDE", lista), 0, 0, isu).get(0);
        assertEquals("Zona 2", fila.get("CAM_AGE_LIS_DES"));
        assertEquals(Arrays.asList("602", "603"), valores((List) fila.get("COMPONENTES"), "CAM_AGE_ETG_IDE"));
        // Type "04" maps list id to description. The test expects this session to own only this
        // one list.
        assertEquals(Map.of(lista.toString(), "Zona 2"), agenda.getDestinatarios("04", null, isu));
        // Given a list id, "04" expands it to its member entities.
        assertEquals(Arrays.asList("602", "603"), agenda.getDestinatariosETG("04", new ArrayList(Arrays.asList(lista.toString())), isu)
                .stream().sorted().collect(Collectors.toList()));

        assertEquals(lista, agenda.borrarListaDistribucion(lista, isu));
        assertEquals(BigDecimal.ZERO, agenda.getTotalListasDistribucion(filtro("CAM_AGE_LIS_IDE", lista), isu));
        agenda.remove();
    }

    @Test
    void destinatariosYEntidadesAccesibles() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // Type "00" lists only accessible entities, as id to trade name, so 603 is absent.
        assertEquals(Map.of("600", "Central", "601", "Norte", "602", "Sur"), agenda.getDestinatarios("00", null, isu));
        // Type "01" with an empty second argument returns the session's TIPENTGEST table.
        assertEquals(Map.of("T6", "Oficinas", "T7", "Centros"), agenda.getDestinatarios("01", "", isu));
        assertEquals(Arrays.asList("601", "602"), agenda.getDestinatariosETG("00", new ArrayList(Arrays.asList("601", "602")), isu));
        // F7 matches 602 and 603, and only 602 is accessible.
        assertEquals(Arrays.asList("602"), agenda.getDestinatariosETG("02", new ArrayList(Arrays.asList("F7")), isu));

        HashMap porTipo = new HashMap();
        porTipo.put("CAM_AGE_EGG_COD", " IN ('T6', 'T7')");
        assertEquals(Arrays.asList("600", "601", "602"), valores(agenda.getEntidadesTipoSubtipo(porTipo, 0, 0, isu), "CAM_AGE_ETG_IDE"));
        SesionUsuario sinAccesibles = new SesionUsuario("60", "600");
        sinAccesibles.setEntidadesAccesibles(null);
        // With no accessible entities, the lookup is refused with RemoteException.
        assertThrows(RemoteException.class, () -> agenda.getEntidadesTipoSubtipo(porTipo, 0, 0, sinAccesibles));
        agenda.remove();
    }

    @Test
    void mensajesDeInicioDeConexion() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        Date hoy = new Date();
        // Valid from yesterday until tomorrow, so it is current today; "pasado" ended two days ago
        // and must not show.
        BigDecimal vigente = agenda.altaMensajeInicioConexion("Bienvenidos", new Date(hoy.getTime() - DIA), new Date(hoy.getTime() + DIA),
                "00", new ArrayList(Arrays.asList("601", "602")), isu);
        BigDecimal pasado = agenda.altaMensajeInicioConexion("Ya paso", new Date(hoy.getTime() - 9 * DIA), new Date(hoy.getTime() - 2 * DIA),
                "00", new ArrayList(Arrays.asList("601")), isu);
        SesionUsuario norte = new SesionUsuario("61", "601");
        SesionUsuario sur = new SesionUsuario("62", "602");

        // Norte gets only the current message, because the expired one is filtered out.
        assertEquals(Arrays.asList("Bienvenidos"), valores(agenda.getMensajesInicioRecibidos(null, 0, 0, norte), "CAM_AGE_SMI_TXT"));
        assertEquals(BigDecimal.ONE, agenda.getTotalMensajesInicioConexion(null, norte));
        Map fila = (Map) agenda.getMensajesInicioConexion(filtro("CAM_AGE_SMI_ID", vigente), 0, 0, isu).get(0);
        assertEquals(Arrays.asList("601", "602"), valores((List) fila.get("DESTINATARIOS"), "CAM_AGE_SMI_DES"));

        agenda.modMensajeInicioConexion(vigente, "Cambiado", new Date(hoy.getTime() - DIA), new Date(hoy.getTime() + DIA),
                "02", new ArrayList(Arrays.asList("F7")), isu);
        assertTrue(agenda.getMensajesInicioRecibidos(null, 0, 0, norte).isEmpty());
        assertEquals(Arrays.asList("Cambiado"), valores(agenda.getMensajesInicioRecibidos(null, 0, 0, sur), "CAM_AGE_SMI_TXT"));

        assertEquals(vigente, agenda.borrarMensajeInicioConexion(vigente, isu));
        // Each delete returns its id. After both are removed, Sur receives nothing and the
        // publisher's listing is empty.
        assertEquals(pasado, agenda.borrarMensajeInicioConexion(pasado, isu));
        assertTrue(agenda.getMensajesInicioRecibidos(null, 0, 0, sur).isEmpty());
        assertTrue(agenda.getMensajesInicioConexion(filtro("CAM_AGE_SMI_ID", vigente), 0, 0, isu).isEmpty());
        agenda.remove();
    }
}
