package local.informes.generador;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dori.jasper.engine.JasperPrint;

import local.informes.obj.AlmacenInforme;
import local.seguridad.SesionUsuario;

import net.obj.InfoProceso;
import net.util.datos.BeanDatos;

import org.apache.log4j.Logger;

/**
 * Generador de informes (SICAS/EJB/BSE/EJBGeneradorInformes): rellena el plan de informe con los
 * parametros, las filas y el idioma que recibe.
 */
public class GeneradorInformesEJB extends BeanDatos {

    /** Falta el identificador del plan de informe. */
    public static final String ERR_SIN_INFORME = "ERINF0001";
    /** La entrada no tiene la forma de la lista posicional. */
    public static final String ERR_DATOS = "ERINF0002";

    private static final Logger logger = Logger.getLogger(GeneradorInformesEJB.class.getName());

    /**
     * Lee de datos.getDatos().get(0) los parametros (0: lista de Map, que se juntan en uno), las
     * filas (1), el id del plan (3) y el idioma (7), y devuelve un InfoProceso cuyo
     * getDatos().get(0) es una lista cuyo elemento 0 es la lista con el AlmacenInforme relleno.
     */
    public InfoProceso generaInformes(InfoProceso datos, SesionUsuario su) {
        InfoProceso resultado = new InfoProceso(null);
        try {
            List entrada = (List) datos.getDatos().get(0);
            String idInforme = (String) entrada.get(3);
            if (idInforme == null || idInforme.trim().length() == 0) {
                resultado.getMapaMsgErrores().put(ERR_SIN_INFORME, "Falta el identificador del informe");
                return resultado;
            }
            Map parametros = new HashMap();
            if (entrada.get(0) != null)
                for (Iterator it = ((List) entrada.get(0)).iterator(); it.hasNext();)
                    parametros.putAll((Map) it.next());
            JasperPrint jp = new JasperPrint(idInforme, parametros, (List) entrada.get(1), (String) entrada.get(7));
            List informes = new ArrayList();
            informes.add(new AlmacenInforme(jp));
            List generados = new ArrayList();
            generados.add(informes);
            resultado.addDatos(generados);
        } catch (Exception e) {
            logger.error("generaInformes", e);
            resultado.getMapaMsgErrores().put(ERR_DATOS, "Datos del informe no validos: " + e);
        }
        return resultado;
    }
}
