/*
 * Fills the data for a free-text letter report. crearInformes obtains a report generator, hands it
 * to completaInformes and then removes it, recording error codes in infogc. completaInformes loads
 * the session's managing entity and its address. When that address exists, it adds the offer's
 * managing entity with the suffix _OFE and, for type O offers, the hierarchically superior entity
 * with the suffix _JER_SUP. The merged map is copied into the first DATOS record of datos_envio,
 * with the system short date, before construirInforme runs.
 */
package net.zenremex.agenda.filltemplates.templates;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.datos.Entidades;
import local.informes.generador.GeneradorInformes;
import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoEntidad;
import net.obj.InfoGestorCom;

public class InfCartaTxtLibre extends InformeGenerico {

    public InfCartaTxtLibre(String id_plan, InterfaceSesionUsuario isu) {
        super(id_plan, isu);
    }

    @Override
    public InfoGestorCom crearInformes(String medio_cont, Map datos_dest, Map datos_envio) {
        try {
            GeneradorInformes geninf = getGeneradorInformesEJB();
            completaInformes(geninf, medio_cont, datos_dest, datos_envio);
            // Because completaInformes swallows its own exceptions, remove still runs after a
            // failed fill; it is skipped only if an earlier step here throws.
            geninf.remove();

        } catch (Exception e) {
            Debug.error(this, e);
            infogc.addError("ERAGE0029");
        }
        return infogc;
    }

    public void completaInformes(GeneradorInformes geninf,
            String medio_cont, Map datos_dest, Map datos_envio) {
        try {
            Debug.mensaje(this, "*********Obtenemos la información necesaria para el informe de Carta de texto libre");
            Entidades entidades = new Entidades();
            String id_etg = isu.getIdEntidadGestora();
            InfoEntidad info_etg = new InfoEntidad(id_etg);
            // Starts from an InfoEntidad keyed by the session entity's id and merges in its stored
            // fields.
            info_etg.putAll(entidades.getInfoEntidad(id_etg));
            Map dir_etg = entidades.obtenerDireccionEG(id_etg);
            // Offer and hierarchy fields are added only when the session entity has a non-empty
            // address; otherwise the report is built from the base entity data alone.
            if (info_etg != null && dir_etg != null && !dir_etg.isEmpty()) {
                info_etg.putAll(dir_etg);

                // Datos de la entidad gestora de la oferta, con sufijo _OFE
                String id_etgOfe = (String) datos_dest.get("CAM_OFE_ENT_GES_GES");
                if (id_etgOfe != null) {
                    InfoEntidad info_etgOfe = new InfoEntidad(id_etgOfe);
                    info_etgOfe.putAll(entidades.getInfoEntidad(id_etgOfe));
                    info_etg.put ("CAM_SEG_ETG_RAZ_SOC_OFE", info_etgOfe.get("CAM_SEG_ETG_RAZ_SOC"));
                    Map dir_etgOfe = entidades.obtenerDireccion(id_etgOfe, "00", isu);
                    // Each address column is copied under a suffixed key, e.g.
                    // CAM_SEG_ETG_DIR_NOM_VIA becomes CAM_SEG_ETG_DIR_NOM_VIA_OFE, so the session
                    // entity's own address keys are not overwritten.
                    Iterator it = dir_etgOfe.keySet().iterator();
                    while (it.hasNext()){
                        String colEtgOfe = (String) it.next();
                        String colEtgOfeVal = (String) dir_etgOfe.get(colEtgOfe);
                        info_etg.put (colEtgOfe+"_OFE", colEtgOfeVal);
                    }
                }
                // Ofertas de tipo O: datos y dirección de la ETG jerárquicamente superior, con sufijo _JER_SUP
                String tipo_oferta = (String) datos_dest.get("CAM_OFE_TIP_OFE");
                if (tipo_oferta != null && tipo_oferta.equals("O")){
                    Debug.mensaje ("**** Oferta tipo O ****");
                    String relJer ="1";
                    List lEtgSup = entidades.getEntidadJerarquiaSuperior(id_etgOfe, relJer, isu);
                    Debug.mensaje("ETGlist---->"+lEtgSup);
                    if (!lEtgSup.isEmpty()){
                        Debug.mensaje("Existe la ETG jerarquicamente superior");
                        // Only the first entity returned is used; any others are ignored.
                        String idEtgSup = (String) lEtgSup.get(0);
                        InfoEntidad infoEtgSup = entidades.getInfoEntidad(idEtgSup);
                        info_etg.put ("CAM_SEG_ETG_RAZ_SOC_JER_SUP", (String) infoEtgSup.get("CAM_SEG_ETG_RAZ_SOC"));
                        info_etg.put ("CAM_SEG_ETG_COD_JER_SUP", (String) infoEtgSup.get("CAM_SEG_ETG_COD"));
                        info_etg.put ("CAM_SEG_ETG_TLF_COD_1_JER_SUP", (String) infoEtgSup.get("CAM_SEG_ETG_TLF_COD_1"));
                        info_etg.put ("CAM_SEG_ETG_TLF_COD_2_JER_SUP", (String) infoEtgSup.get("CAM_SEG_ETG_TLF_COD_2"));
                        info_etg.put ("CAM_SEG_ETG_NUM_FAX_JER_SUP", (String) infoEtgSup.get("CAM_SEG_ETG_NUM_FAX"));
                        info_etg.put ("CAM_SEG_ETG_COR_ELE_JER_SUP", (String) infoEtgSup.get("CAM_SEG_ETG_COR_ELE"));
                        // Uses address type "00", the same one read for the offer entity.
                        Map dirEtgSup = entidades.obtenerDireccion(idEtgSup, "00", isu);
                        info_etg.put ("CAM_SEG_ETG_DIR_NOM_VIA_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_DIR_NOM_VIA"));
                        info_etg.put ("CAM_SEG_ETG_DIR_NUM_VIA_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_DIR_NUM_VIA"));
                        info_etg.put ("CAM_SEG_ETG_BIS_DUP_COD_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_BIS_DUP_COD"));
                        info_etg.put ("CAM_SEG_ETG_DIR_ESC_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_DIR_ESC"));
                        info_etg.put ("CAM_SEG_ETG_DIR_PIS_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_DIR_PIS"));
                        info_etg.put ("CAM_SEG_ETG_DIR_LET_NUM_PUE_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_DIR_LET_NUM_PUE"));
                        info_etg.put ("CAM_SEG_ETG_LOC_COD_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_LOC_COD"));
                        info_etg.put ("CAM_SEG_ETG_VIA_COD_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_VIA_COD"));
                        info_etg.put ("CAM_SEG_ETG_CPS_COD_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_CPS_COD"));
                        info_etg.put ("CAM_SEG_ETG_MUN_COD_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_MUN_COD"));
                        info_etg.put ("CAM_SEG_ETG_PRO_COD_JER_SUP", (String) dirEtgSup.get("CAM_SEG_ETG_PRO_COD"));

                    }
                }

            }

            if (info_etg != null) {
                // Requires datos_envio to hold, under DATOS, a non-empty list whose first element
                // is a Map; otherwise the cast or get throws, ERAGE0020 is recorded and no report
                // is built.
                List ldatos = (List) datos_envio.get("DATOS");
                Map mdatos = (Map) ldatos.get(0);
                // putAll overwrites any keys of the same name already present in the first record;
                // later records in the list receive nothing.
                mdatos.putAll(info_etg);
                mdatos.put("CAM_FECHA_SISTEMA", new Fecha().getFechaCorta());

                // The report is built from datos_envio as modified in place above.
                construirInforme(geninf, medio_cont, datos_dest, datos_envio);
            }
        } catch (Exception e) {
            Debug.error(this, e);
            infogc.addError("ERAGE0020");
        }
    }
}
