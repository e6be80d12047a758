package net.util.can;

import java.util.Iterator;
import java.util.Map;

/**
 * Utilidades sobre los candidatos de una oferta.
 */
public class UtilCandidatos {

    /**
     * Identificador del candidato en la oferta (ICV), que se muestra en lugar de sus datos
     * personales cuando la LOPD lo exige: los tres codigos de la oferta y el numero de candidato,
     * unidos por "-" (p. ej. "08-2024-000123-5").
     *
     * @return el ICV, o null si falta alguno de los datos
     */
    public String calcularICV(String codAut, String anoReg, String numSec, String numCan) {
        if (vacio(codAut) || vacio(anoReg) || vacio(numSec) || vacio(numCan))
            return null;
        return codAut.trim() + "-" + anoReg.trim() + "-" + numSec.trim() + "-" + numCan.trim();
    }

    /**
     * Deja en resultados (codigo -> descripcion) solo los resultados de seleccion que admite el
     * tipo de oferta. permitidos son los elementos de la tabla RESUOFDE-TIPODEOFER de ese tipo:
     * un resultado se admite si su codigo es una clave o una descripcion de permitidos. Si
     * permitidos es null o vacio (tipo sin restricciones) no se quita nada.
     *
     * @return el mismo mapa resultados, filtrado
     */
    public Map filtrarResuSituTipOfe(Map resultados, Map permitidos) {
        if (resultados == null || permitidos == null || permitidos.isEmpty())
            return resultados;
        for (Iterator it = resultados.keySet().iterator(); it.hasNext();) {
            Object codigo = it.next();
            if (!permitidos.containsKey(codigo) && !permitidos.containsValue(codigo))
                it.remove();
        }
        return resultados;
    }

    private static boolean vacio(String s) {
        return s == null || s.trim().length() == 0;
    }
}
