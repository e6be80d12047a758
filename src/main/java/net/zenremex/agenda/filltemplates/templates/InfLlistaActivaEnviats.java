/*
 * Builds the data for a report that lists the candidates with an active demand linked to a job
 * offer, and either hands it to the inherited report builder or generates and exports a PDF
 * itself. crearInformes gets a report generator, delegates to completaInformes and then releases
 * the generator. completaInformes gets the offer data, adds the managing-entity header and the
 * current date, collects the candidates, splits them by a confidentiality flag, and puts DATOS and
 * PARAMETROS into datos_envio. Failures are not thrown to the caller: they become error codes in
 * the inherited infogc, which crearInformes returns. When datos_dest carries CAM_SCC_PER_COD, that
 * map is used as the offer data and only that person's rows are kept.
 */
package net.zenremex.agenda.filltemplates.templates;

import dori.jasper.engine.JasperPrint;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.datos.Entidades;
import local.informes.generador.GeneradorInformes;
import local.informes.obj.AlmacenInforme;
import local.informes.obj.ExportadorServidor;
import local.seguridad.InterfaceSesionUsuario;
import local.seguridad.SesionUsuario;
import local.util.Debug;

import net.zenremex.agenda.CtesGestorCom;
import net.zenremex.candidato.FachadaCandidato;
import net.zenremex.candidato.FactoriaCandidato;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.TraductorEAI;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.oferta.EJBFachadaOferta;
import net.zenremex.oferta.FactoriaOferta;
import net.obj.InfoEntidad;
import net.obj.InfoGestorCom;
import net.obj.InfoOfe;
import net.obj.InfoProceso;
import net.servidor.util.eecc.MantenPfs;
import net.util.SicasException;
import net.util.can.UtilCandidatos;
import net.util.datos.ordenacion.OrdenadorString;

import org.apache.log4j.Logger;

/**
 * Relies on the inherited isu (user session) and infogc (collector of result paths and error
 * codes). Every method here reads isu or writes infogc.
 */
public class InfLlistaActivaEnviats extends InformeGenerico{

    static Logger logger = Logger.getLogger(InfLlistaActivaEnviats.class.getName());

    /**
     * File name prefix for the PDF that construirInforme_propio exports.
     */
    public static final String NOM_PREF_FIC_INF = "CandACTIVAEnviat";

    /**
     * Passes the plan id and session to InformeGenerico without further setup.
     */
    public InfLlistaActivaEnviats (String id_plan, InterfaceSesionUsuario isu) {
        super(id_plan, isu);
    }

    @Override
    public InfoGestorCom crearInformes(String medio_cont, Map datos_dest, Map datos_envio) {
        try {

            GeneradorInformes geninf =  getGeneradorInformesEJB();

            // Because completaInformes catches everything, remove() is reached whether or not the
            // report succeeded.
            completaInformes(geninf, medio_cont, datos_dest, datos_envio);

            geninf.remove();

        } catch (Exception e) {
            logger.error("crearInformes(String medio_cont, Map datos_dest, Map datos_envio) " + e);
            infogc.addError("ERAGE0029");
        }
        return infogc;
    }

    /***
     *
     * @param geninf
     * @param medio_cont
     * @param datos_dest : identificador de la oferta; si existe la clave CAM_SCC_PER_COD
     *                     se usan estos datos y se filtra por ese candidato
     * @param datos_envio
     */
    public void completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio){
        // Declared before the try so the finally block can remove whichever facades were actually
        // obtained. A facade that is still null is skipped there.
        EJBFachadaOferta fachadaOferta= null;
        FachadaCandidato fachadaCandidato = null;
        // Starts empty. It is then filled from datos_dest or replaced by the offer facade's
        // result.
        InfoOfe infoOfeInforme = new InfoOfe();
        try {
            if(logger.isDebugEnabled())logger.debug("geninf" + geninf);
            if(logger.isDebugEnabled())logger.debug("medio_cont" + medio_cont);
            if(logger.isDebugEnabled())logger.debug("datos_dest" + datos_dest);
            if(logger.isDebugEnabled())logger.debug("datos_envio" + datos_envio);

            // This becomes true only when CAM_SCC_PER_COD is present and medio_cont is "4". A null
            // medio_cont in that branch throws and ends in the generic catch.
            boolean construir_propio = false;
            // In this branch the caller's map is used as the offer data as it stands. The facade
            // call, validaOferta and mapeaDatosEpr are all skipped, so fachadaOferta stays null.
            if (datos_dest.containsKey("CAM_SCC_PER_COD")){
                infoOfeInforme.putAll(datos_dest);
                // Amb medi 4 es genera l'informe des d'aqui
                if (medio_cont.equals("4")) construir_propio = true;
            }else{

                fachadaOferta = FactoriaOferta.getFachadaOferta();

                // LLAMAR A FACHADA OFERTA PARA QUE NOS PREPARE LOS DATOS
                infoOfeInforme = fachadaOferta.getComunicacionResultadosOferente(isu, (String)datos_dest.get("CAM_OFE_COD_AUT"),
                        (String)datos_dest.get("CAM_OFE_ANO_REG"), (String)datos_dest.get("CAM_OFE_NUM_SEC"),
                    "OFE", "CARTA_CAN_ACTIVA_ENVIATS");

                // validaOferta writes its own error codes to infogc, so returning here ends with
                // no report. The finally block still removes the offer facade.
                if(!validaOferta(infoOfeInforme))return;
                
                // guardamos el ID_OFERENTE PARA PODER RECUPERARLO DESPUES
                infoOfeInforme.put(CtesGestorCom.ID_OFE, datos_dest.get(CtesGestorCom.ID_OFE));
                // The language is carried from the destination map into the offer data alongside
                // ID_OFE.
                infoOfeInforme.put("IDIOMA_COMUNICACION", datos_dest.get("IDIOMA_COMUNICACION"));
                // mapeaDatosEpr reads the ID_OFE value stored just above to choose the employer
                // mapping, so that put must come first.
                infoOfeInforme = mapeaDatosEpr(infoOfeInforme);
            }
            // Add el nom del servei d'ocupacio a partir de un sistema property
           infoOfeInforme.put("SERVICIO_EMPLEO_AUTONOMICO",System.getProperty("sicas.nombre.servicio.autonomico"));

            // Add la data actual
            Fecha auxFecha = new Fecha();
            // This is the short date form. getParametros puts the same date again as a separate
            // template parameter.
            infoOfeInforme.put("CAM_FECHA_SISTEMA", auxFecha.getFechaCorta());

            //afegir els camps de datos ETG de la capçalera
            infoOfeInforme.putAll(dadesETG(infoOfeInforme));

            // The candidate facade is obtained only after the offer and header data are ready. It
            // is released in the finally block.
            fachadaCandidato = FactoriaCandidato.getFachadaCandidato();

            // The result is either an empty map, when the facade returned no relOfeDem, or a map
            // with the three lists built by obtenerDatosRelacionCand. The empty case goes to the
            // else branch below.
            HashMap candidatosSeleccionados = obtenerCandidatosAsociados( infoOfeInforme, fachadaCandidato, datos_dest);

            if (candidatosSeleccionados != null && !candidatosSeleccionados.isEmpty()){
                // Tots holds the same row objects as NoConf and Conf together. The audit call uses
                // Tots, so confidential rows are audited even though they never reach the letter.
                Collection candidatos_NoConf = (Collection)candidatosSeleccionados.get("relacionesOfeDem");
                Collection candidatos_Conf = (Collection)candidatosSeleccionados.get("relacionesOfeDem_Conf");
                Collection candidatos_Tots = (Collection)candidatosSeleccionados.get("relacionesOfeDem_Tots");

                // Audita la consulta de les persones confidencials
                new MantenPfs().auditaConsultasInformesPfsConfidenciales((List)candidatos_Tots, isu);

                // Add els candidats que NO son confidencials
                if(candidatos_NoConf == null || candidatos_NoConf.size() <= 0) {
                    // This code is reached when every remaining row is confidential, or when the
                    // person filter matched nothing. Example: three rows all flagged "S" leave
                    // NoConf empty, so the audit runs but no report is built.
                    infogc.addError("EROFE0199");
                    return;
                }
                // This key must be set before getDatos, which removes this list, sorts it and puts
                // it back. Without it the sort would fail and getDatos would throw SicasException.
                infoOfeInforme.put("AGR_RELACION_CANDIDATOS", candidatos_NoConf);

                // Finalment preparem la part de Datos i Parametros per a la generació del informe
                datos_envio.put("DATOS",getDatos(infoOfeInforme));
                // The parameters are one map holding the date forms and the user's managing-entity
                // code.
                datos_envio.put("PARAMETROS",getParametros());

                // The inherited construirInforme handles every case except the single-person,
                // medium "4" case.
                if (!construir_propio){
                    construirInforme(geninf, medio_cont, datos_dest, datos_envio);
                }else{ //Cream l'informe des d'aqui
                    construirInforme_propio(geninf, medio_cont, datos_dest, datos_envio);
                }
            }else{
                // With no candidates in the required situations no report is generated, and
                // EROFE0199 is returned instead.
                if(logger.isDebugEnabled()) logger.debug("No existen candidatos para esta oferta en las situaciones requeridas");
                /*En caso de que no hubiera ningún candidato, no se genera ningún informe*/
                infogc.addError("EROFE0199");
                return;
            }
        }catch (DatosException de) {
            // Each catch adds the exception's message as an error code, using getMensaje for
            // DatosException and getMessage otherwise. The method then returns normally.
            logger.warn("completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio)",de);
            infogc.addError(de.getMensaje());
        }
        catch (RemoteException re) {
            logger.error("completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio)",re);
            infogc.addError(re.getMessage());
        }
        catch (Exception e) {
            logger.error("completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio)",e);
            infogc.addError(e.getMessage());
        }finally{
            // Failures while removing the facades are only logged. They add nothing to infogc, so
            // the caller's result is not affected.
            try {
                if (fachadaOferta != null)fachadaOferta.remove();

                if (fachadaCandidato != null)fachadaCandidato.remove();

            } catch (Exception e1) {
                logger.fatal("completaInformes() Error al finaliza fachada ",e1);
            }
        }

    }

    /**
     * Genera el informe en PDF y lo exporta al servidor.
     * @param datos_dest los datos del informe
     *
     */
    public void construirInforme_propio(GeneradorInformes geninf,String medio, Map datos_dest, Map datos_envio) throws Exception{
        // Although the signature declares Exception, every exception in this method is caught and
        // recorded as ERAGE0029.
        try {
            if(logger.isDebugEnabled())logger.debug("en construirInforme_propio ");
            // A null datos_dest does nothing and records no error.
            if (datos_dest != null){


                // getInfoProcesoInforme is inherited. It builds the generator's input from
                // datos_dest and the DATOS/PARAMETROS already stored in datos_envio.
                InfoProceso ipDatos = getInfoProcesoInforme(datos_dest, datos_envio);

                // The session must be a SesionUsuario. Any other implementation fails the cast and
                // ends as ERAGE0029.
                InfoProceso resultInforme = geninf.generaInformes(ipDatos, (SesionUsuario)isu);

                // A null result and a result with a non-empty error map are handled the same way,
                // both giving ERAGE0025.
                if (resultInforme == null){
                    infogc.addError("ERAGE0025");
                }
                else if (resultInforme.getMapaMsgErrores()!=null && !resultInforme.getMapaMsgErrores().isEmpty()){
                    infogc.addError("ERAGE0025"); //error al generar el informe
                }
                else {
                    // The generated reports are nested: element 0 of getDatos is a list whose
                    // element 0 is the list of AlmacenInforme. Only the first report is exported,
                    // and an empty list throws, which ends as ERAGE0029.
                    List listaInformes = (List)((List)resultInforme.getDatos().get(0)).get(0);
                    AlmacenInforme ai = (AlmacenInforme)listaInformes.get(0);
                    JasperPrint resultado = ai.getInforme();
                    Debug.mensaje(this, "**********JP del informe=" + resultado);

                    Debug.mensaje(this, "*************Por correo o fax");

                    // If formatting fails the name is just "CandACTIVAEnviat.pdf". Otherwise it is
                    // the prefix, then 8 date digits, "_", 9 time digits down to the millisecond,
                    // then ".pdf".
                    String fechaActual = "";
                    try {
                    Date fecha = (new Fecha()).getFecha();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                    fechaActual += sdf.format(fecha);
                    } catch (Exception fe) { logger.error("construirInforme_propio()",fe); }

                    String nombre_fichero = NOM_PREF_FIC_INF + fechaActual + ".pdf";
                    // exporta returns a success flag rather than throwing. The flag decides
                    // whether a path or ERAGE0028 is recorded.
                    boolean finExportInforme=
                ExportadorServidor.exporta(resultado,"pdf","informes/",nombre_fichero,isu);
                    if (finExportInforme){
                      // The recorded data is a path relative to the export area. Example: entity
                      // E1 and user u1 give "E1/u1/informes/CandACTIVAEnviat<stamp>.pdf".
                      infogc.addDatos(isu.getIdEntidadGestora()+"/"+
                                      isu.getIdUsuario()+"/"+
                                      "informes/"+
                                      nombre_fichero);
                    } else {
                      infogc.addError("ERAGE0028");
                    }
                }
            }
        }catch (Exception e) {
            Debug.error(this,e);
            infogc.addError("ERAGE0029");
        }
    }
    
    /**
     * Obtenemos los datos de la entidad gestora.
     */
    private HashMap dadesETG(InfoOfe infoOfe) throws Exception
    {
        // Only the keys put below reach the report header, so a new address field must be added
        // here explicitly.
        HashMap hmDadesETG = new HashMap();
        try
        {   
            Entidades entidades = new Entidades();
            String sEntidadGestoraUsuario = isu.getCodigoEntidadGestora();

            hmDadesETG.put("CAM_OFE_COD_ENT_GES_USU", sEntidadGestoraUsuario);
            // The user's entity code and a municipality value looked up through the session
            // describe who issues the letter. The entity whose address follows is a different one.
            hmDadesETG.put("MUNICIPIO_ENT_GEST_USU", isu.getElemento("ENTIGEES", isu.getCodigoMunicipioEntidad(), ""));

            // The address comes from the offer's managing entity (CAM_OFE_ENT_GES_GES), not from
            // the user's entity read above.
            String auxEntId= (String)infoOfe.get("CAM_OFE_ENT_GES_GES");
            InfoEntidad infoEtg=entidades.getInfoEntidad(auxEntId);
            // The entity's address data is merged into its info map. The fields below are then
            // copied under the same key names.
            infoEtg.putAll(entidades.obtenerDireccionEG(auxEntId));
            
            hmDadesETG.put("CAM_SEG_ETG_DIR_TIP",   infoEtg.get("CAM_SEG_ETG_DIR_TIP")       );
            hmDadesETG.put("CAM_SEG_ETG_MUN_COD",   infoEtg.get("CAM_SEG_ETG_MUN_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_CPS_COD",   infoEtg.get("CAM_SEG_ETG_CPS_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_VIA_COD",   infoEtg.get("CAM_SEG_ETG_VIA_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_DIR_NOM_VIA",   infoEtg.get("CAM_SEG_ETG_DIR_NOM_VIA")   );
            hmDadesETG.put("CAM_SEG_ETG_DIR_NUM_VIA",   infoEtg.get("CAM_SEG_ETG_DIR_NUM_VIA")   );
            hmDadesETG.put("CAM_SEG_ETG_BIS_DUP_COD",       infoEtg.get("CAM_SEG_ETG_BIS_DUP_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_DIR_ESC",        infoEtg.get("CAM_SEG_ETG_DIR_ESC")       );
            hmDadesETG.put("CAM_SEG_ETG_DIR_PIS",        infoEtg.get("CAM_SEG_ETG_DIR_PIS")       );
            hmDadesETG.put("CAM_SEG_ETG_DIR_LET_NUM_PUE",        infoEtg.get("CAM_SEG_ETG_DIR_LET_NUM_PUE")       );
            hmDadesETG.put("CAM_SEG_ETG_LOC_COD",   infoEtg.get("CAM_SEG_ETG_LOC_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_ENT_SUP_COD",   infoEtg.get("CAM_SEG_ETG_ENT_SUP_COD")   );
            hmDadesETG.put("CAM_SEG_ETG_ISL_COD",    infoEtg.get("CAM_SEG_ETG_ISL_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_PRO_COD",    infoEtg.get("CAM_SEG_ETG_PRO_COD")       );
            hmDadesETG.put("CAM_SEG_ETG_NUM_FAX",    infoEtg.get("CAM_SEG_ETG_NUM_FAX")       );
            hmDadesETG.put("CAM_SEG_ETG_COR_ELE",    infoEtg.get("CAM_SEG_ETG_COR_ELE")       );
            hmDadesETG.put("CAM_SEG_ETG_TLF_COD_1",     infoEtg.get("CAM_SEG_ETG_TLF_COD_1")     );
            hmDadesETG.put("CAM_SEG_ETG_TLF_COD_2",     infoEtg.get("CAM_SEG_ETG_TLF_COD_2")     );
            hmDadesETG.put("CAM_SEG_ETG_RAZ_SOC",    infoEtg.get("CAM_SEG_ETG_RAZ_SOC")       );
            
        }catch(Exception e){
            logger.error("dadesETG()",e);
            // Any failure, including a null entity info, is rethrown as SicasException with only
            // the message. completaInformes' generic catch then records it.
            throw new SicasException(e.getMessage());
        }
        return hmDadesETG;
    }


    /**
     * Devuelve una colección que se utilizará como datos de la plantilla.
     * A partir del objeto que contiene todos los datos que recibirá el informe
     */
    protected Collection getDatos(InfoOfe infoOfe) throws SicasException{

        // The template receives one element: the whole offer map, with the candidate rows nested
        // under AGR_RELACION_CANDIDATOS.
        Collection lista = new ArrayList();

        try{
            // The candidate list is sorted in place inside infoOfe before it is wrapped.
            ordenarListaCandidatos(infoOfe);

            lista.add( infoOfe );
            return lista;
        } catch (Exception e) {
           logger.error("getDatos(InfoOfe infoOfe)",e);
           throw new SicasException( "Excepci\u00f3n en InfLlistaActivaEnviats.getDatos()",e);
        }
    }

    /**
     * Devuelve una colección que se utilizará como parámetros de la plantilla.
     */
    protected Collection getParametros() {
        // Like getDatos, this returns a single-element collection, holding one map of parameters.
        Collection lista = new ArrayList();
        Map mapa = new HashMap();

        try{
            String sEntidadGestoraUsuario = isu.getCodigoEntidadGestora();
            // add fecha larga y corta al informe
            Fecha auxFecha = new Fecha();
            // Both forms are taken from the same Fecha instance, so the long and short dates
            // always match.
            mapa.put("FECHA_FORMATO_LARGO",auxFecha.toString());
            mapa.put("FECHA", auxFecha.getFechaCorta());
            mapa.put("ENT_GES_USU",sEntidadGestoraUsuario); // entidad del usuario
            mapa.put("CAM_OFE_COD_ENT_GES_USU",sEntidadGestoraUsuario); // entidad del usuario
        }catch(Exception fe){
            logger.error("getParametros()" ,fe);
            mapa.put("FECHA","");
        }
        lista.add(mapa);
        return lista;
    }



    /**
     * obtener los candidatos asociados a la oferta con demanda activa.
     */
    private HashMap obtenerCandidatosAsociados(InfoOfe oInfoOfe, FachadaCandidato fachadaCandidato, Map datos_dest ) throws DatosException,RemoteException{
        Collection candidatosAsociados = new ArrayList();
        // Candidates are looked up by the offer's CAM_OFE_IDE_OFE_BDA value. The result must carry
        // the rows as a List under relOfeDem.
        HashMap candidatosAsociadosEnviados = fachadaCandidato.getCandidatosAsociados_DemActiva(isu, (String) oInfoOfe.get("CAM_OFE_IDE_OFE_BDA"));

        if (candidatosAsociadosEnviados != null && candidatosAsociadosEnviados.containsKey("relOfeDem")){
            candidatosAsociados.addAll((List)candidatosAsociadosEnviados.get("relOfeDem"));
            return obtenerDatosRelacionCand(candidatosAsociados, oInfoOfe, datos_dest);
        }
        // An empty map here is treated by completaInformes as having no candidates.
        return new HashMap();
    }


    /***
     * se monta un hashMap con los datos que servirán para generar el informe.
     */
    private HashMap obtenerDatosRelacionCand(Collection candidatosAsociados, InfoOfe oInfoOfe, Map datos_dest) {

        // Each input row is read-only here. A new map is built per kept row, so the facade's rows
        // are left unchanged.
        Iterator iterador  = candidatosAsociados.iterator();
        Collection relacionesOfeDem = new ArrayList();
        Collection relacionesOfeDem_Conf = new ArrayList();
        Collection relacionesOfeDem_Tots = new ArrayList();
        HashMap hmRetorno = new HashMap();
        // A null pcCan means no filter, and every row is kept.
        String pcCan=null;
        if (datos_dest.containsKey("CAM_SCC_PER_COD")) pcCan = (String) datos_dest.get("CAM_SCC_PER_COD");

        UtilCandidatos util = new UtilCandidatos();
        while (iterador.hasNext()){
            // OBTENEMOS LOS DATOS DEL CANDIDATO A MOSTRAR EN LA CARTA.
            HashMap elemento = (HashMap)iterador.next();
            if (pcCan!=null){
              // Si se filtra por un candidato, se descartan los demás
              String pc=(String)elemento.get("CAM_SCC_PER_COD");
              // Rows whose person code is missing are kept even when filtering. Example: with
              // filter "A", a row with "B" is skipped, but a row with null is kept.
              if (pc!=null && !pc.equals(pcCan)) continue;
            }

            HashMap elementoAux = new HashMap();

            String resultadoSeleccion = (String) elemento.get("CAM_SCC_CAN_RES_SEL");
            // A single space stands in for a missing selection result, as it does for a missing
            // ICV below.
            elementoAux.put("CAM_SCC_CAN_RES_SEL", resultadoSeleccion==null ? " " : resultadoSeleccion);

            elementoAux.put("CAM_PFS_COD", elemento.get("CAM_SCC_PER_COD"));
            if(logger.isDebugEnabled()) logger.debug("obtenerDatosRelacionCand: pfscod " + elemento.get("CAM_SCC_PER_COD"));

            // The LOPD setting is read from the session on every row. Any value other than N,
            // ignoring case, hides the identity. A null value falls into the else branch and shows
            // full data.
            String sCvLOPD = isu.getValor("DMD_CUR_LOPD");
            // de acuerdo a la normativa LOPD, si la clave es N
            // entonces se le mostrarán todos los datos de la persona, nombre y demanda incluidos.
            if(sCvLOPD!=null && !sCvLOPD.equalsIgnoreCase("N")){
                elementoAux.put("CAM_PFS_NOM", null);
                elementoAux.put("CAM_PFS_APE_1", null);
                elementoAux.put("CAM_PFS_APE_2", null);

                // In the hidden case the candidate is identified only by an ICV. It is calculated
                // from the offer's three identifying fields plus the candidate number.
                String icv = util.calcularICV((String) oInfoOfe.get("CAM_OFE_COD_AUT"), (String) oInfoOfe.get("CAM_OFE_ANO_REG"),
                        (String) oInfoOfe.get("CAM_OFE_NUM_SEC"), (String) elemento.get("CAM_SCC_CAN_NUM"));
                 if (logger.isDebugEnabled()) logger.debug(" icv = " + icv);
                elementoAux.put("CAM_CAN_ICV", icv==null ? " " : icv);
                elementoAux.put("CAM_DEM_IDE_DEM", null);

            }

            else{

                // The name is built as "APE1 APE2, NOM", and the second surname is dropped when it
                // is null. Example: X, null and Z give "X, Z".
                String nombreCompleto ="";
                nombreCompleto += elemento.get("CAM_PFS_APE_1");
                if (elemento.get("CAM_PFS_APE_2") != null) {
                    nombreCompleto += " " + elemento.get("CAM_PFS_APE_2");
                }

                nombreCompleto += ", " + elemento.get("CAM_PFS_NOM");
                elementoAux.put("CAM_PFS_NOM", nombreCompleto);
                elementoAux.put("CAM_PFS_APE_1", elemento.get("CAM_PFS_APE_1"));
                elementoAux.put("CAM_PFS_APE_2", elemento.get("CAM_PFS_APE_2"));
                elementoAux.put("CAM_CAN_ICV", null);
                // The document id joins type, number and letter with "-". Example: T, 123 and L
                // give "T-123-L".
                elementoAux.put("CAM_DEM_IDE_DEM", (String) elemento.get("CAM_PFS_TIP_DOC") + "-" +
                                                           (String) elemento.get("CAM_PFS_NUM_DOC")+ "-" +
                                                           (String) elemento.get("CAM_PFS_LET_DOC"));


            }

            // Offer fields are added after the candidate fields, so an offer key with the same
            // name overwrites the candidate's value in that row.
            elementoAux.putAll(oInfoOfe);

            // Only the exact value "S" marks a row as confidential. Any other value, or none,
            // counts as non-confidential.
            if (elemento.get("CAM_CCAA_PFS_IND_CONF")!=null && ((String) elemento.get("CAM_CCAA_PFS_IND_CONF")).equals("S")) {
                if (logger.isDebugEnabled()) logger.debug("enviarem al tutor el missatge per confidencialitat ");
                relacionesOfeDem_Conf.add(elementoAux);

            }else{
                relacionesOfeDem.add(elementoAux); 
            }
            // Every kept row goes into Tots, so its size always equals the sizes of the other two
            // lists combined.
            relacionesOfeDem_Tots.add(elementoAux);
        }
        hmRetorno.put("relacionesOfeDem", relacionesOfeDem);
        hmRetorno.put("relacionesOfeDem_Conf", relacionesOfeDem_Conf);
        hmRetorno.put("relacionesOfeDem_Tots",relacionesOfeDem_Tots);
        
        return hmRetorno;
    }


    // ordena la lista de los candidatos por el primer apellido
    private void ordenarListaCandidatos(InfoOfe m_infoOfe){
        // The list is removed, sorted in place by CAM_PFS_APE_1 and put back under the same key.
        // It must be a List, which it is when built by obtenerDatosRelacionCand.
        List listaCandidatos = (List) m_infoOfe.remove("AGR_RELACION_CANDIDATOS");
        OrdenadorString ordenador = new OrdenadorString("CAM_PFS_APE_1", true);
        Collections.sort(listaCandidatos, ordenador);
        m_infoOfe.put("AGR_RELACION_CANDIDATOS", listaCandidatos);
    }


    /**
     * Returns false after recording errors, either from the facade or for a situation that cannot
     * be communicated. In that case completaInformes stops without a report.
     */
    private boolean validaOferta(InfoOfe oInfoOfe ) {

        // Any error reported by the offer facade rejects the offer before its situation is
        // checked.
        if (!oInfoOfe.getErrores().isEmpty()){
            // Traducimos los errores del servidor
            tratarErroresServidor(oInfoOfe);
            if(logger.isDebugEnabled()) logger.debug("*********** La consulta ha devuelto errores ************");
            return false;
        }

        // Solo se comunican las ofertas en situación 03 a 09
        if (!"03".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE")) &&
            !"04".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE")) &&
            !"05".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE")) &&
            !"06".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE")) &&
            !"07".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE")) &&
            !"08".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE")) &&
            !"09".equals(oInfoOfe.get("CAM_OFE_COD_SIT_OFE"))
           ) {
            // Any other situation, including a missing one, is rejected. Example: "02" or "10"
            // gives EROFE0063.
            infogc.addError("EROFE0063"); //Esta oferta no se puede comunicar.
            return false;
        }
        return true;
    }

    // Traducimos los errores del servidor
    private void tratarErroresServidor(InfoOfe oInfoOfe) {
        // This reads the ERRORES entry. If it is absent or empty, nothing is added to infogc here.
        List errores = (List) oInfoOfe.get("ERRORES");
        if ((errores != null) && errores.size() > 0) {
            TraductorEAI traductor = TraductorEAI.getInstancia();
            // Errors are translated in the context of module OFE and the rule id used in the
            // facade call. Each translated code is then added to infogc in order.
            List lErroresTraducidos = traductor.traduceListaErroresDatosAReglas(errores,"OFE","CARTA_CAN_ACTIVA_ENVIATS",null,null);
            for (int i=0; i < lErroresTraducidos.size(); i++) {
                if(logger.isDebugEnabled()) logger.debug("error traducido a: " + lErroresTraducidos.get(i));
                infogc.addError((String) lErroresTraducidos.get(i));
            }
        }
    }

    /**
     * For employer offers, selected CAM_EPR_ values are copied under CAM_EPL_ names so the
     * template reads one set of fields. CAM_OFE_COR_ELE_CON and CAM_OFE_PER_CON are always set.
     */
    private InfoOfe mapeaDatosEpr(InfoOfe infoOfeInforme){
        if (infoOfeInforme.get(CtesGestorCom.ID_OFE)!=null && ((String)infoOfeInforme.get(CtesGestorCom.ID_OFE)).equals(CtesGestorCom.EMPRESARIO)){
            // solo cambiamos el nombre de campo de los datos relevantes, dejando el resto similar a EPL
            infoOfeInforme.put("CAM_EPL_ENT_SIN",infoOfeInforme.get("CAM_EPR_ENT_SIN"));

            infoOfeInforme.put("CAM_EPL_TIP_VIA_PUB",infoOfeInforme.get("CAM_EPR_TIP_VIA"));
            infoOfeInforme.put("CAM_EPL_NOM_VIA_PUB",infoOfeInforme.get("CAM_EPR_NOM_VIA"));
            infoOfeInforme.put("CAM_EPL_NUM_VIA_PUB",infoOfeInforme.get("CAM_EPR_NUM_VIA"));
            infoOfeInforme.put("CAM_EPL_BIS_DUP",infoOfeInforme.get("CAM_EPR_BIS_DUP"));
            infoOfeInforme.put("CAM_EPL_ESC",infoOfeInforme.get("CAM_EPR_ESC"));
            infoOfeInforme.put("CAM_EPL_PIS",infoOfeInforme.get("CAM_EPR_PIS"));
            infoOfeInforme.put("CAM_EPL_LET_NUM_PUE",infoOfeInforme.get("CAM_EPR_LET_NUM_PUE"));
            infoOfeInforme.put("CAM_EPL_COD_POS",infoOfeInforme.get("CAM_EPR_COD_POS"));
            infoOfeInforme.put("CAM_EPL_MUN",infoOfeInforme.get("CAM_EPR_MUN"));
            infoOfeInforme.put("CAM_EPL_PRO",infoOfeInforme.get("CAM_EPR_PRO"));
            infoOfeInforme.put("CAM_EPL_ISL",infoOfeInforme.get("CAM_EPR_ISL"));
            infoOfeInforme.put("CAM_EPL_ENT_SUP",infoOfeInforme.get("CAM_EPR_ENT_SUP"));

            infoOfeInforme.put("CAM_EPL_COR_ELE",infoOfeInforme.get("CAM_EPR_COR_ELE"));
            // This reads the CAM_EPL_COR_ELE value written on the previous line, so the two lines
            // must stay in this order.
            infoOfeInforme.put("CAM_OFE_COR_ELE_CON", infoOfeInforme.get("CAM_EPL_COR_ELE"));
            infoOfeInforme.put("CAM_EPL_FAX",infoOfeInforme.get("CAM_EPR_FAX"));
            // For employers, the contact person shown is the company name.
            infoOfeInforme.put("CAM_OFE_PER_CON", infoOfeInforme.get("CAM_EPR_RAZ_SOC"));
        }else{
            // In this case the email is taken from CAM_EPL_COR_ELE. The contact person is
            // CAM_EPL_NOM_COM when present, and otherwise falls back to CAM_EPR_RAZ_SOC.
            infoOfeInforme.put("CAM_OFE_COR_ELE_CON", infoOfeInforme.get("CAM_EPL_COR_ELE"));
            if (infoOfeInforme.get("CAM_EPL_NOM_COM")!=null)
                infoOfeInforme.put("CAM_OFE_PER_CON", infoOfeInforme.get("CAM_EPL_NOM_COM"));
            else
                infoOfeInforme.put("CAM_OFE_PER_CON", infoOfeInforme.get("CAM_EPR_RAZ_SOC"));

        }

        return infoOfeInforme;
    }

}
