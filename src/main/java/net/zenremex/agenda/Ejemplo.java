/*
 * Runs by hand an example that creates one predefined message through the agenda bean from
 * FactoriaAgenda, counts all predefined messages, and then releases the bean. It then reads the
 * new message back through FachadaAgenda, with a filter on its id.
 */
package net.zenremex.agenda;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import local.seguridad.SesionUsuario;
import net.zenremex.agenda.EJBAgenda.EJBAgenda;

/**
 * Ejemplo de cliente de la agenda: da de alta un mensaje predefinido a traves de FactoriaAgenda y
 * lo lee con FachadaAgenda.
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        SesionUsuario isu = new SesionUsuario("1", "10");

        EJBAgenda agenda = FactoriaAgenda.getAgendaEntidad();
        // The subject and text hold ${NOMBRE} placeholders, and the returned BigDecimal is the id
        // of the new message, used in the filter below.
        BigDecimal id = agenda.altaMensajePredefinido("Bienvenida", "AGE", null, null,
                "Hola ${NOMBRE}", "Bienvenido a la agenda, ${NOMBRE}.", true, false, new BigDecimal(30), isu);
        System.out.println("Mensaje predefinido creado: " + id);
        System.out.println("Total de mensajes predefinidos: " + agenda.getTotalMensajesPredefinidos(new HashMap(), isu));
        // Releases the bean before the second read, so that read goes only through the facade.
        agenda.remove();

        HashMap filtro = new HashMap();
        // The filter value is SQL condition text, not a plain value: for id 42 it is " = '42'".
        filtro.put("SMP_ID", " = '" + id + "'");
        ArrayList lista = new FachadaAgenda(isu).getMensajesPredefinidos(filtro, 0, 0, isu);
        System.out.println("Leido con FachadaAgenda: " + lista);
        // Ends the JVM explicitly once the output has been printed.
        System.exit(0);
    }
}
