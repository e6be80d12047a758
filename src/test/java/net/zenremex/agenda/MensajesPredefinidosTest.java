/*
 * Exercises the agenda's predefined-message operations against the database: create, count, list,
 * update and delete one message, filter on its two boolean flags, and expect missing ids to be
 * rejected. Each test gets its own agenda from FactoriaAgenda, and the first two release it with
 * remove() at the end. Filters are maps from a column key to a condition string made of an
 * operator and a quoted literal, such as " = '42'", and every test narrows on the id it created so
 * that existing rows cannot change the counts.
 */
package net.zenremex.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import local.seguridad.SesionUsuario;
import net.zenremex.agenda.EJBAgenda.EJBAgenda;
import org.junit.jupiter.api.Test;

class MensajesPredefinidosTest {

    /**
     * One session object is reused for every agenda call in all three tests.
     */
    private final SesionUsuario isu = new SesionUsuario("1", "10");

    /**
     * Single-entry filter; for id 42, filtro("SMP_ID", " = '42'") selects only that message.
     */
    private static HashMap filtro(String clave, String valor) {
        HashMap f = new HashMap();
        f.put(clave, valor);
        return f;
    }

    @Test
    void altaListadoModificacionYBorrado() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // The only check on the result of the create call is that the new id is positive.
        BigDecimal id = agenda.altaMensajePredefinido("Aviso", "AGE", null, null, "Asunto", "Texto", true, false, new BigDecimal(5), isu);
        assertTrue(id.longValue() > 0);

        String porId = " = '" + id + "'";
        assertEquals(BigDecimal.ONE, agenda.getTotalMensajesPredefinidos(filtro("SMP_ID", porId), isu));
        ArrayList lista = agenda.getMensajesPredefinidos(filtro("SMP_ID", porId), 0, 0, isu);
        Map fila = (Map) lista.get(0);
        // Rows come back as maps of strings: the id as its decimal text and each boolean flag as
        // "true" or "false".
        assertEquals(id.toString(), fila.get("CAM_AGE_SMP_IDE"));
        assertEquals("Asunto", fila.get("CAM_AGE_SMP_ASU"));
        assertEquals("Texto", fila.get("CAM_AGE_SMP_TXT_PRE"));
        assertEquals("true", fila.get("CAM_AGE_SMP_ACT_ENV_SMS"));
        assertEquals("false", fila.get("CAM_AGE_SMP_BOR_MAN"));
        // The facade over the same session must return an equal list for the same filter and the
        // same 0, 0 paging arguments.
        assertEquals(lista, new FachadaAgenda(isu).getMensajesPredefinidos(filtro("SMP_ID", porId), 0, 0, isu));

        // The update flips both flags and passes null where the create passed 5, so the reread row
        // must show the new subject and an SMS flag of "false".
        agenda.modMensajePredefinido(id, "Aviso", "AGE", null, null, "Nuevo", "Otro", false, true, null, isu);
        fila = (Map) agenda.getMensajesPredefinidos(filtro("SMP_ID", porId), 0, 0, isu).get(0);
        assertEquals("Nuevo", fila.get("CAM_AGE_SMP_ASU"));
        assertEquals("false", fila.get("CAM_AGE_SMP_ACT_ENV_SMS"));

        // Delete returns the id it removed, and the count for the same filter must then drop to
        // zero.
        assertEquals(id, agenda.borrarMensajePredefinido(id, isu));
        assertEquals(BigDecimal.ZERO, agenda.getTotalMensajesPredefinidos(filtro("SMP_ID", porId), isu));
        agenda.remove();
    }

    @Test
    void filtrosTrueFalseSobreLosIndicadores() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        BigDecimal id = agenda.altaMensajePredefinido("Flags", "AGE", null, null, "A", "T", false, true, null, isu);

        HashMap f = filtro("SMP_ID", " = '" + id + "'");
        f.put("CAM_AGE_SMP_ACT_ENV_SMS", " = 'false'");
        // Upper-case 'TRUE' is still expected to match the stored true flag, so exactly one row is
        // found.
        f.put("CAM_AGE_SMP_BOR_MAN", " = 'TRUE'");
        assertEquals(1, agenda.getMensajesPredefinidos(f, 0, 0, isu).size());

        f = filtro("SMP_ID", " = '" + id + "'");
        f.put("CAM_AGE_SMP_ACT_ENV_SMS", " = 'true'");
        // Same id with the opposite SMS flag, so no row can match.
        assertEquals(BigDecimal.ZERO, agenda.getTotalMensajesPredefinidos(f, isu));
        agenda.remove();
    }

    @Test
    void modificarOBorrarUnoInexistenteFalla() throws Exception {
        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // This id is assumed not to exist; both update and delete must surface as RemoteException.
        BigDecimal noExiste = new BigDecimal(999999);
        assertThrows(RemoteException.class, () -> agenda.modMensajePredefinido(noExiste, "x", "x", null, null, "a", "t", true, true, null, isu));
        assertThrows(RemoteException.class, () -> agenda.borrarMensajePredefinido(noExiste, isu));
    }
}
