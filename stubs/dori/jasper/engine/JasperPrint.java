package dori.jasper.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sustituto del motor de informes (dori.jasper.engine, JasperReports antes de su cambio de
 * nombre): es un renderizador y no se reconstruye. Un JasperPrint guarda lo que se relleno
 * (identificador del informe, parametros, filas de datos e idioma), de modo que lo que se exporta
 * se calcula a partir de la entrada. Viaja por valor (medio 4 lo devuelve para imprimir en local).
 */
public class JasperPrint implements Serializable {

    private String idInforme;
    private Map parametros;
    private List filas;
    private String idioma;

    /**
     * @param idInforme identificador del plan de informe
     * @param parametros parametros del informe (nombre -> valor); null equivale a vacio
     * @param filas filas de datos (cada una un Map campo -> valor); null equivale a vacio
     * @param idioma codigo de idioma con el que se relleno
     */
    public JasperPrint(String idInforme, Map parametros, List filas, String idioma) {
        this.idInforme = idInforme;
        this.parametros = (parametros == null) ? new HashMap() : new HashMap(parametros);
        this.filas = (filas == null) ? new ArrayList() : new ArrayList(filas);
        this.idioma = idioma;
    }

    public String getIdInforme() {
        return idInforme;
    }

    public Map getParametros() {
        return parametros;
    }

    public List getFilas() {
        return filas;
    }

    public String getIdioma() {
        return idioma;
    }

    public String toString() {
        return "JasperPrint[" + idInforme + ", idioma=" + idioma + ", filas=" + filas.size() + "]";
    }
}
