package net.zenremex.personaFisica;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.util.datos.BeanDatos;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

/**
 * Fachada de personas fisicas (SICAS/EJB/BSE/EJBFachadaPersonaFisica) sobre PFS_PERSONAS.
 */
public class EJBFachadaPersonaFisicaEJB extends BeanDatos {

    /**
     * Completa cada Map con las columnas de la persona de su CAM_PFS_COD (PFS_XXX como
     * CAM_PFS_XXX); los Map sin codigo o de una persona que no existe quedan como estaban.
     */
    public List emitirDarde(InterfaceSesionUsuario isu, ArrayList datos) throws DatosException {
        for (Iterator it = datos.iterator(); it.hasNext();) {
            Map persona = (Map) it.next();
            Object codigo = persona.get("CAM_PFS_COD");
            if (codigo == null)
                continue;
            List filas = UtilidadesDatos.filas("SELECT * FROM PFS_PERSONAS WHERE PFS_COD = ?", new Object[] {codigo.toString()}, "CAM_");
            if (!filas.isEmpty())
                persona.putAll((Map) filas.get(0));
        }
        return datos;
    }
}
