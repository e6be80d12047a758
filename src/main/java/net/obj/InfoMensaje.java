/*
 * Carries one agenda message in two layers. As a HashMap it holds the CAM_AGE_* fields read from
 * queries, while its fields describe the outgoing message: ids, recipients and their type, subject
 * and text with their parameter maps, attachments, and mail, fax and SMS destinations. Attachments
 * are kept either as in-memory maps or as file paths with names. Getters return the live lists and
 * maps, so callers fill them in place, and the add methods append without checking for duplicates
 * or nulls. The fields are not map entries, so put never sets them and copying the map with putAll
 * leaves them behind.
 */
package net.obj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mensaje de la agenda. Como mapa guarda los campos leidos de las consultas (CAM_AGE_*); sus
 * propiedades describen el mensaje que se envia: destinatarios, asunto, texto, parametros y
 * ficheros adjuntos.
 */
public class InfoMensaje extends HashMap {

    /**
     * Identifiers stay null until set; nothing here assigns them.
     */
    private BigDecimal idMensaje;
    private BigDecimal idMensajePredefinido;
    private BigDecimal subidentificadorMensaje;
    private String tipoDestinatarios;
    private List destinatarios = new ArrayList();
    private String asunto;
    private String texto;
    private Map parametrosAsunto = new HashMap();
    private Map parametrosTexto = new HashMap();
    /** Ficheros en memoria: mapas con CAM_AGE_FIC_NOM/FICHERO (agenda) o ADJUNTO/FICHERO (correo). */
    private List ficherosAdjuntos = new ArrayList();
    /**
     * File paths of attachments, with their names in the separate nomFicherosAdjuntosPath. Nothing
     * here pairs the two lists, so a path matches a name only if callers add to both in the same
     * order.
     */
    private List ficherosAdjuntosPath = new ArrayList();
    private List nomFicherosAdjuntosPath = new ArrayList();
    /**
     * Mail, fax and SMS destinations are plain strings, one per add call, with no format check.
     */
    private List correosDestinatarios = new ArrayList();
    private List numerosFaxDestino = new ArrayList();
    private List numerosSmsDestino = new ArrayList();
    private String pfsMsjTutor;

    public BigDecimal getIdMensaje() {
        return idMensaje;
    }

    public void setIdMensaje(BigDecimal id) {
        this.idMensaje = id;
    }

    public BigDecimal getIdMensajePredefinido() {
        return idMensajePredefinido;
    }

    public void setIdMensajePredefinido(BigDecimal id) {
        this.idMensajePredefinido = id;
    }

    public BigDecimal getSubidentificadorMensaje() {
        return subidentificadorMensaje;
    }

    public void setSubidentificadorMensaje(BigDecimal subid) {
        this.subidentificadorMensaje = subid;
    }

    public String getTipoDestinatarios() {
        return tipoDestinatarios;
    }

    public void setTipoDestinatarios(String tipo) {
        this.tipoDestinatarios = tipo;
    }

    public List getDestinatarios() {
        return destinatarios;
    }

    /**
     * Replaces the list reference without copying. After a null, getDestinatarios returns null.
     */
    public void setDestinatarios(List destinatarios) {
        this.destinatarios = destinatarios;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public Map getParametrosAsunto() {
        return parametrosAsunto;
    }

    /**
     * Like the other setters, this stores the caller's map itself, so later edits by either side
     * are shared.
     */
    public void setParametrosAsunto(Map parametros) {
        this.parametrosAsunto = parametros;
    }

    public Map getParametrosTexto() {
        return parametrosTexto;
    }

    public void setParametrosTexto(Map parametros) {
        this.parametrosTexto = parametros;
    }

    /**
     * Counts only in-memory attachments, so a message with only path attachments reports false.
     */
    public boolean tieneFicheroAdjunto() {
        return !ficherosAdjuntos.isEmpty();
    }

    public List getFicherosAdjuntos() {
        return ficherosAdjuntos;
    }

    public void addFicheroAdjunto(Map fichero) {
        ficherosAdjuntos.add(fichero);
    }

    public List getFicherosAdjuntosPath() {
        return ficherosAdjuntosPath;
    }

    public void addFicheroAdjuntoPath(String path) {
        ficherosAdjuntosPath.add(path);
    }

    public List getNomFicherosAdjuntosPath() {
        return nomFicherosAdjuntosPath;
    }

    public void addNomFicheroAdjuntoPath(String nombre) {
        nomFicherosAdjuntosPath.add(nombre);
    }

    public List getCorreosDestinatarios() {
        return correosDestinatarios;
    }

    public void addCorreoDestinatario(String correo) {
        correosDestinatarios.add(correo);
    }

    public List getNumerosFaxDestino() {
        return numerosFaxDestino;
    }

    public void addNumeroFaxDestino(String numero) {
        numerosFaxDestino.add(numero);
    }

    public List getNumerosSmsDestino() {
        return numerosSmsDestino;
    }

    public void addNumeroSmsDestino(String numero) {
        numerosSmsDestino.add(numero);
    }

    public String getPfsMsjTutor() {
        return pfsMsjTutor;
    }

    public void setPfsMsjTutor(String perCod) {
        this.pfsMsjTutor = perCod;
    }
}
