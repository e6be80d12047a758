package net.zenremex.agenda.filltemplates.templates;

import dori.jasper.engine.JasperPrint;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.NamingException;

import local.informes.generador.GeneradorInformes;
import local.informes.generador.GeneradorInformesHome;
import local.informes.obj.AlmacenInforme;
import local.informes.obj.ExportadorServidor;
import local.seguridad.InterfaceSesionUsuario;
import local.seguridad.SesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.obj.InfoGestorCom;
import net.obj.InfoProceso;
import net.util.DeepClone;
import net.util.SicasException;

import org.apache.log4j.Logger;

/**
 * Utilidad clase que genera un informe con unos datos que se le pasan al constructor
 */
public class InformeGenerico
{
    String id_plan = null;
    InterfaceSesionUsuario isu;
    InfoGestorCom infogc;
    
    public static final String NOM_PREF_FIC_INF = "fichero_";
    Logger myLog = Logger.getLogger(getClass().getName());

    public InformeGenerico(String id_plan, InterfaceSesionUsuario isu)
    {
        super();
        this.id_plan = id_plan;
        this.isu = isu;
        this.infogc = new InfoGestorCom();
    }
    
    /**
     * Results and errors build up in the single infogc of this instance, which is returned even
     * after an exception. If the generator cannot be obtained, ERAGE0029 is added.
     */
    public InfoGestorCom crearInformes(String medio_cont, Map datos_dest, Map datos_envio)
    {
    	try
        {
    	    //Obtenemos el generador de informes
    		GeneradorInformes geninf = getGeneradorInformesEJB();
    		//Generamos el informe
    		construirInforme(geninf,medio_cont,datos_dest,datos_envio);
    		//Liberamos el generador de informes
    		geninf.remove();
            
        }
        catch(Exception e)
        {
    	    
        	Debug.error(this,e);
        	infogc.addError("ERAGE0029");
        }
    	return infogc;
    }
    /**
	 * Crea el informe
	 * 
	 * @param geninf
	 *            generador de informes
	 * @param medio
	 *            medio de contacto
	 * @param datos_dest
	 *            datos con los atributos de los destinatarios
	 * @param datos_envio
	 */
	public void construirInforme(GeneradorInformes geninf,String medio,Map datos_dest,Map datos_envio)throws Exception
	{
		// Any failure adds ERAGE0029 and is not rethrown, even though the method declares
		// Exception.
		try
		{
			//si hay datos destinatario
            if(datos_dest!=null)
            {
                //Obtenemos un objeto informe
            	InfoProceso ipDatos = getInfoProcesoInforme(datos_dest,datos_envio);                
            	
            	//Vamos a generar el informe a partir del generador de informes
            	InfoProceso resultInforme = geninf.generaInformes(ipDatos,(SesionUsuario)isu);
                
                //si no hay resultado
                if (resultInforme == null)
                {
                    //generamos el error
                	infogc.addError("ERAGE0025");
                }
                //si hay errores
                else if(resultInforme.getMapaMsgErrores()!=null && !resultInforme.getMapaMsgErrores().isEmpty())
                {
                    //generamos el error
                	infogc.addError("ERAGE0025");
                }
                else
                {
                	// generaInformes returns its reports nested as datos[0][0], a list of
                	// AlmacenInforme. Only the first report in that list is used.
                	List listaInformes = (List)((List )resultInforme.getDatos().get(0)).get(0);
                    JasperPrint resultado =((AlmacenInforme)listaInformes.get(0)).getInforme();
                    
                    Debug.mensaje(this,"**********JP del informe="+resultado);
                    //Si el medio es por correo o fax:exportamos el informe a PDF en servidor y añadimos
                    //el fichero a mandar en el objeto de comunicacion
                    if(medio.equals("2") || medio.equals("6"))
                    {
                        // Only media 2 and 6 export to a server PDF and medium 4 passes the
                        // JasperPrint itself. Any other medium adds neither data nor an error.
                        Debug.mensaje(this,"*************Por correo o fax");
                	  //Construimos el nombre del fichero informe
                	  String nombre_fichero = NOM_PREF_FIC_INF + System.currentTimeMillis();
                	  //Exportamos el Jasper
                      boolean finExportInforme = ExportadorServidor.exporta(resultado,"pdf","informes/",nombre_fichero,isu);
                      if(finExportInforme)
                      {
                    	//con el mismo nombre del fichero que se creó para el informe
                      	infogc.addDatos(isu.getIdEntidadGestora()+"/"+isu.getIdUsuario()+
                      	"/"+"informes/"+nombre_fichero);
                      }
                      else
                      {
                      	infogc.addError("ERAGE0028");	
                      }
                    }
                    else if(medio.equals("4"))
                    {
                        Debug.mensaje(this,"Añadimos el objeto JP para imprimir en local");
                        infogc.addDatos(resultado);
                    }
                }
            }
		}
		catch(Exception e)
        {
			Debug.error(this,e);
			infogc.addError("ERAGE0029");
		}

	}
	
	/**
	 * Obtiene el infoProceso necesario para generar el informe
	 * @param datos_dest
	 * @param dat_envio
	 * @return ipDatos
	 */
	protected InfoProceso getInfoProcesoInforme(Map datos_dest, Map dat_envio)
	{
		List lDatosInfor = new ArrayList();
        //lista de datos envio para informes
        Map c_envio = DeepClone.clone(dat_envio);
        if(c_envio.get("DATOS")!=null)
            lDatosInfor =(List)c_envio.get("DATOS");
        //lista de los parametros de un informe
        List lParamInfor = new ArrayList();
        if(c_envio.get("PARAMETROS")!=null)
            lParamInfor = (List)c_envio.get("PARAMETROS");
        
        
        Map c_datos = DeepClone.clone(datos_dest);
        if (lDatosInfor != null && !lDatosInfor.isEmpty()) 
        {
            //juntamos los datos de envio y destinatario
            Map c_dat_envio = (Map) lDatosInfor.get(0);
            // On a shared key, the envio value overwrites the destination value.
            c_datos.putAll(c_dat_envio);
            // Row 0 of DATOS is replaced by the destination data merged with it. Example:
            // DATOS [{X=1}] gives [{dest..., X=1}].
            // With no DATOS rows, the destination data is not passed at all.
            lDatosInfor.set(0, c_datos);
        }

        /** Obtenemos el idioma del destinatario */
        String idiomCom = (String) datos_dest.get("IDIOMA_COMUNICACION");
        if (this.myLog.isInfoEnabled()) {
            this.myLog.info("Idioma Comunicacion:" + idiomCom);
        }

        /*Objeto que contiene todos los datos del informe*/
        InfoProceso ipDatos = new InfoProceso(null);
        // The generator reads this list by position, so the order of the 11 entries must not
        // change. Index 2 is an empty id and indexes 4, 5 and 8 are fixed false.
        ArrayList alParamGenerador = new ArrayList();
        alParamGenerador.add(0, lParamInfor);//parametros
        alParamGenerador.add(1, lDatosInfor);//datos de la consulta para rellenar
                                               // los informes
        alParamGenerador.add(2, ""); //identificador para buscar datos genericos
        alParamGenerador.add(3, this.id_plan); //id del plan de informe
        alParamGenerador.add(4,new Boolean(false)); //Indica si se usa o no informe real
        alParamGenerador.add(5,new Boolean(false)); //Indica si se usa o no proteccion copia
        alParamGenerador.add(6,null); //	La imagen necesaria si se utiliza informe real
        // The destination language is preferred. Otherwise the session's language code is used as
        // a string.
        alParamGenerador.add(7,(idiomCom != null) ? idiomCom :String.valueOf(((SesionUsuario)isu).getCodigoIdioma()));
        alParamGenerador.add(8,new Boolean(false));
        alParamGenerador.add(9,null);
        alParamGenerador.add(10,null);

        ipDatos.addDatos(alParamGenerador);
		return ipDatos;
	}
	
    
    public GeneradorInformes getGeneradorInformesEJB() throws SicasException, CreateException
    {
    	try
        {
    	    // Obtenemos el contexto inicial
    		Context ctx = FactoriaConexiones.getInitialContext();
            //Obtenemos el home para el generador de informes
    		GeneradorInformesHome home = (GeneradorInformesHome)ctx.lookup("SICAS/EJB/BSE/EJBGeneradorInformes");
            //Obtenemos el EJB
            return home.create();
         
            
        }
    	catch(NamingException ne)
		{
			Debug.error(ne);
		}
		catch(RemoteException e)
		{
			Debug.error(e);
		}
        
		// Naming and remote failures end here. A CreateException from create() propagates as
		// thrown.
		throw new SicasException("ERRAGE????");
		
    }    

}
