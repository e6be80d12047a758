/*
 * Holds the settings of one communication type as plain properties: contact medium, subsystem,
 * bidder type, and the ids of an optional predefined message and an optional report, along with
 * the report's path.
 */
package net.obj;

import java.io.Serializable;

/**
 * Tipo de comunicacion del gestor de comunicaciones: medio de contacto, subsistema, tipo de
 * oferente, mensaje predefinido e informe (id y ruta) que la acompanan.
 */
public class InfoTipoComGestor implements Serializable {

    private String tipoMedioContacto;
    private String subsistemaComunicacion;
    private String tipoOferente;
    private String mensajePredefinido;
    private String informe;
    private String infRuta;

    public String getTipoMedioContacto() {
        return tipoMedioContacto;
    }

    public void setTipoMedioContacto(String medio) {
        this.tipoMedioContacto = medio;
    }

    public String getSubsistemaComunicacion() {
        return subsistemaComunicacion;
    }

    public void setSubsistemaComunicacion(String subsistema) {
        this.subsistemaComunicacion = subsistema;
    }

    public String getTipoOferente() {
        return tipoOferente;
    }

    public void setTipoOferente(String tipo) {
        this.tipoOferente = tipo;
    }

    /**
     * Reports a predefined message only when its id is non-null; an empty string still counts as
     * present.
     */
    public boolean tieneMensajePred() {
        return mensajePredefinido != null;
    }

    public String getMensajePredefinido() {
        return mensajePredefinido;
    }

    public void setMensajePredefinido(String id) {
        this.mensajePredefinido = id;
    }

    /**
     * Tests only the report id; infRuta is not checked, so this can be true while the path is
     * still null.
     */
    public boolean tieneInforme() {
        return informe != null;
    }

    public String getInforme() {
        return informe;
    }

    public void setInforme(String id) {
        this.informe = id;
    }

    public String getInfRuta() {
        return infRuta;
    }

    public void setInfRuta(String ruta) {
        this.infRuta = ruta;
    }
}
