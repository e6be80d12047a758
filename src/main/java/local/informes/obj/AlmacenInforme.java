package local.informes.obj;

import java.io.Serializable;

import dori.jasper.engine.JasperPrint;

/**
 * Contenedor de un informe ya relleno, tal como lo devuelve el generador de informes.
 */
public class AlmacenInforme implements Serializable {

    private JasperPrint informe;

    public AlmacenInforme(JasperPrint informe) {
        this.informe = informe;
    }

    public JasperPrint getInforme() {
        return informe;
    }
}
