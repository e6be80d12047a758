/*
 * Builds the letter that reports a job offer's selection results to the offeror, adding error
 * codes to the shared infogc instead of throwing. crearInformes obtains a report generator and
 * hands it to completaInformes. That method loads the offer and checks it with validaOferta. It
 * then fetches the linked candidates, adds the translated result codes and updates the form
 * counters. Only then are the DATOS and PARAMETROS entries put into datos_envio for
 * construirInforme. getDatos expects AGR_RELACION_CANDIDATOS and AGR_RESULTADOS_SELECCION to be
 * set already, because it sorts both and splits the result codes.
 */
package net.zenremex.agenda.filltemplates.templates;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.datos.Entidades;
import local.informes.generador.GeneradorInformes;
import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.candidato.FachadaCandidato;
import net.zenremex.candidato.FactoriaCandidato;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.TraductorEAI;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.dao.TablasValorVO;
import net.zenremex.oferta.EJBFachadaOferta;
import net.zenremex.oferta.FactoriaOferta;
import net.obj.InfoEntidad;
import net.obj.InfoGestorCom;
import net.obj.InfoOfe;
import net.servidor.util.eecc.MantenPfs;
import net.util.SicasException;
import net.util.can.UtilCandidatos;
import net.util.datos.ordenacion.OrdenadorString;

import org.apache.log4j.Logger;

/**
 * Informe de reclamacion de resultados de la oferta.
 */

public class InfReclamaResultOferta extends InformeGenerico
{
	/**
	 * Logger para la clase
	 */
	static Logger logger = Logger.getLogger( InfReclamaResultOferta.class.getName() );
	/**
	 * Constructor.
	 * @param id_plan id del plan de informe
	 * @param isu interfaz de sesion de usuario
	 */
	public InfReclamaResultOferta( final String id_plan, InterfaceSesionUsuario isu )
	{
		super( id_plan, isu );
	}

	/**
	 * Always returns the shared infogc, whose error list tells the caller whether the report was
	 * built. completaInformes catches its own exceptions, so this catch mainly covers failures to
	 * obtain or release the generator.
	 */
	@Override
	public InfoGestorCom crearInformes( final String medio_cont, final Map datos_dest, final Map datos_envio )
	{
		try
		{
			GeneradorInformes geninf = getGeneradorInformesEJB();
			completaInformes( geninf, medio_cont, datos_dest, datos_envio );
			// The generator is released only when completaInformes returns normally; any exception
			// is logged and adds ERAGE0029.
			geninf.remove();
		}
		catch ( Exception e )
		{
			logger.error( "crearInformes(String medio_cont, Map datos_dest, Map datos_envio) " + e );
			infogc.addError( "ERAGE0029" );
		}

		return infogc;
	}

	/**
	 * Runs the whole build in a fixed order. Each step feeds keys into infoOfeInforme that later
	 * steps read, so reordering breaks getDatos. The first failure stops the build and adds its
	 * message to infogc. No report is built when validation fails or no candidate is found.
	 */
	public void completaInformes( final GeneradorInformes geninf, final String medio_cont, final Map datos_dest, final Map datos_envio )
	{

		EJBFachadaOferta fachadaOferta = null;

		FachadaCandidato fachadaCandidato = null;
		InfoOfe infoOfeInforme = null;

		try
		{
			/* carga los datos de la oferta */
			fachadaOferta = FactoriaOferta.getFachadaOferta();
			// The three CAM_OFE_* values from datos_dest together identify the offer; the last two
			// arguments give the module and letter context for the query.
			infoOfeInforme = fachadaOferta.getComunicacionResultadosOferente( isu, ( String ) datos_dest.get( "CAM_OFE_COD_AUT" ), ( String ) datos_dest.get( "CAM_OFE_ANO_REG" ), ( String ) datos_dest.get( "CAM_OFE_NUM_SEC" ), "OFE",
					"CARTA_COMUNICA_RESUL_OFERENTE" );

			// When validation fails, its errors are already in infogc; nothing else runs, but the
			// finally block still releases the facades.
			if ( validaOferta( infoOfeInforme ) )
			{
				// System.getProperty yields null when the property is not set, so the template
				// then receives a null value.
				infoOfeInforme.put( "SERVICIO_EMPLEO_AUTONOMICO", System.getProperty( "sicas.nombre.servicio.autonomico" ) );

				fachadaCandidato = FactoriaCandidato.getFachadaCandidato();

				Collection candidatosSeleccionados = obtenerCandidatosAsociados( infoOfeInforme, fachadaCandidato );

				if( candidatosSeleccionados.isEmpty() )
				{
					if( logger.isDebugEnabled() )
						logger.debug( "No existen candidatos para esta oferta en las situaciones requeridas" );
					infogc.addError( "EROFE0199" );
				}
				else
				{
					infoOfeInforme.put( "AGR_RELACION_CANDIDATOS", candidatosSeleccionados );
	
					// Se audita que un candidato confidencial se ha consultado en un informe
					MantenPfs mantenPfs = new MantenPfs();
					// The cast holds because obtenerDatosRelacionCand builds an ArrayList.
					mantenPfs.auditaConsultasInformesPfsConfidenciales( ( List ) candidatosSeleccionados, isu );
					
					// Traduccion del informe
					String idioma_com = ( String ) datos_dest.get( "IDIOMA_COMUNICACION" );
					anadirResultadosSeleccion( infoOfeInforme, idioma_com );
					
					// Reassigned so getDatos reads the object returned by the counter update; if
					// that update fails, the previous object is kept.
					infoOfeInforme = actualizaContadoresFormularioSeleccion( infoOfeInforme, fachadaOferta );
	
					// getDatos wraps any failure in a SicasException, which the generic catch
					// below records as a message.
					datos_envio.put( "DATOS", getDatos( infoOfeInforme ) );
					datos_envio.put( "PARAMETROS", getParametros() );
	
					construirInforme( geninf, medio_cont, datos_dest, datos_envio );
				}

			}
		}
		catch ( DatosException de )
		{
			logger.warn( "completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio)" , de );
			infogc.addError( de.getMensaje() );
		}
		catch ( RemoteException re )
		{
			logger.error( "completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio)" , re );
			infogc.addError( re.getMessage() );
		}
		catch ( Exception e )
		{
			logger.error( "completaInformes(GeneradorInformes geninf,String medio_cont, Map datos_dest, Map datos_envio)" , e );
			infogc.addError( e.getMessage() );
		}
		finally
		{
			// Each facade is released only if it was created, so an early failure skips the one
			// that never existed. An error while releasing is only logged and does not replace the
			// error already recorded.
			try
			{
				if ( fachadaOferta != null )
					fachadaOferta.remove();
				if ( fachadaCandidato != null )
					fachadaCandidato.remove();
			}
			catch ( Exception e1 )
			{
				logger.fatal( "completaInformes() Error al finaliza fachada ", e1 );
			}
		}

	}


	/**
	 * @param infoOfe
	 * @return La lista de ofertas con los datos de los informes construidos
	 */
	protected Collection getDatos( final InfoOfe infoOfe ) throws Exception
	{
		// Todos los informes que se vayan a construir tienen la misma fuente de datos
		Collection lista = new ArrayList();

		try
		{

			// Obtener entidad gestora que gestiona la oferta y su direccion

			Entidades entidades = new Entidades();

			// Entidad gestora del usuario
			String sEntidadGestoraUsuario = isu.getCodigoEntidadGestora();
			// The user's managing entity code goes into the offer data here and, under two keys,
			// into the parameters in getParametros.
			infoOfe.put( "CAM_OFE_COD_ENT_GES_USU", sEntidadGestoraUsuario );

			// Municipio de la entidad gestora del usuario
			infoOfe.put( "MUNICIPIO_ENT_GEST_USU", isu.getElemento( "ENTIGEES", isu.getCodigoMunicipioEntidad(), "" ) );

			// Entidad que gestiona la oferta
			String auxEntId =  ( String ) infoOfe.get( "CAM_OFE_ENT_GES_GES" );
			// Uses the entity that manages the offer, not the user's. The entity's address is
			// merged into the same InfoEntidad before the fields are copied.
			InfoEntidad infoEtg = entidades.getInfoEntidad( auxEntId );

			infoEtg.putAll( entidades.obtenerDireccionEG( auxEntId ) );

			// Se copian los datos a infoOfe
			infoOfe.put( "CAM_SEG_ETG_DIR_TIP", infoEtg.get( "CAM_SEG_ETG_DIR_TIP" ) );
			infoOfe.put( "CAM_SEG_ETG_MUN_COD", infoEtg.get( "CAM_SEG_ETG_MUN_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_CPS_COD", infoEtg.get( "CAM_SEG_ETG_CPS_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_VIA_COD", infoEtg.get( "CAM_SEG_ETG_VIA_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_DIR_NOM_VIA", infoEtg.get( "CAM_SEG_ETG_DIR_NOM_VIA" ) );
			infoOfe.put( "CAM_SEG_ETG_DIR_NUM_VIA", infoEtg.get( "CAM_SEG_ETG_DIR_NUM_VIA" ) );
			infoOfe.put( "CAM_SEG_ETG_BIS_DUP_COD", infoEtg.get( "CAM_SEG_ETG_BIS_DUP_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_DIR_ESC", infoEtg.get( "CAM_SEG_ETG_DIR_ESC" ) );
			infoOfe.put( "CAM_SEG_ETG_DIR_PIS", infoEtg.get( "CAM_SEG_ETG_DIR_PIS" ) );
			infoOfe.put( "CAM_SEG_ETG_DIR_LET_NUM_PUE", infoEtg.get( "CAM_SEG_ETG_DIR_LET_NUM_PUE" ) );

			infoOfe.put( "CAM_SEG_ETG_LOC_COD", infoEtg.get( "CAM_SEG_ETG_LOC_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_ENT_SUP_COD", infoEtg.get( "CAM_SEG_ETG_ENT_SUP_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_ISL_COD", infoEtg.get( "CAM_SEG_ETG_ISL_COD" ) );
			infoOfe.put( "CAM_SEG_ETG_PRO_COD", infoEtg.get( "CAM_SEG_ETG_PRO_COD" ) );

			infoOfe.put( "CAM_SEG_ETG_NUM_FAX", infoEtg.get( "CAM_SEG_ETG_NUM_FAX" ) );
			infoOfe.put( "CAM_SEG_ETG_COR_ELE", infoEtg.get( "CAM_SEG_ETG_COR_ELE" ) );
			infoOfe.put( "CAM_SEG_ETG_TLF_COD_1", infoEtg.get( "CAM_SEG_ETG_TLF_COD_1" ) );
			infoOfe.put( "CAM_SEG_ETG_TLF_COD_2", infoEtg.get( "CAM_SEG_ETG_TLF_COD_2" ) );

			infoOfe.put( "CAM_SEG_ETG_RAZ_SOC", infoEtg.get( "CAM_SEG_ETG_RAZ_SOC" ) );

			// Se ordenan los codigos de resultados y se reparten en dos listas
			ordenarCodigosResultados(infoOfe);
			// Se ordena la lista de candidatos
			ordenarListaCandidatos(infoOfe);

			// The offer map is the single data row shared by every report built from this source.
			lista.add( infoOfe );

		}
		catch ( Exception e )
		{
			logger.error( "getDatos(InfoOfe infoOfe)", e );
			// Only the message survives the rewrap; the full trace is logged just above.
			throw new SicasException( e.getMessage() );
		}
		return lista;
	}

	/**
	 * @return La tabla de parametros de los informes
	 */
	protected Collection getParametros()
	{
		// Returns a one-element list holding a single parameter map, the same shape getDatos uses.
		Collection lista = new ArrayList();
		Map mapa = new HashMap();
		try
		{
			String sEntidadGestoraUsuario = isu.getCodigoEntidadGestora();

			Fecha auxFecha = new Fecha();
			mapa.put( "FECHA_FORMATO_LARGO", auxFecha.toString() );
			mapa.put( "FECHA", auxFecha.getFechaCorta() );

			mapa.put( "ENT_GES_USU", sEntidadGestoraUsuario );
			mapa.put( "CAM_OFE_COD_ENT_GES_USU", sEntidadGestoraUsuario );

		}
		catch ( Exception fe )
		{
			logger.error( "getParametros()", fe );
			// A failure leaves FECHA blank, while keys put before the failure stay in the map.
			mapa.put( "FECHA", "" );
		}
		lista.add( mapa );
		return lista;
	}




    /**
	 * Obtiene los candidatos asociados a la oferta que se encuentran en las
	 * situaciones de relacion candidato/oferta 06 y 09.
	 * @param oInfoOfe
	 * @param fachadaCandidato
	 * @return Una Collection con los candidatos asociados
	 */
	private Collection obtenerCandidatosAsociados( final InfoOfe oInfoOfe, final FachadaCandidato fachadaCandidato ) throws DatosException, RemoteException
	{
		// Asks for candidates of this one offer in relation situations 06 and 09; the other
		// filters are passed as null.
		Collection candidatosAsociados = new ArrayList();
		ArrayList ofertas = new ArrayList();
		ArrayList tiposSituacion = new ArrayList();

		ofertas.add( oInfoOfe.get( "CAM_OFE_IDE_OFE_BDA" ) );
		tiposSituacion.add( "06" );
		tiposSituacion.add( "09" );

		HashMap candidatosAsociadosEnviados = fachadaCandidato.getCandidatosAsociados( isu, ofertas, tiposSituacion, null, null, null, null, null );
		// Only the relOfeDem list of the returned map is used.
		candidatosAsociados.addAll( ( List ) candidatosAsociadosEnviados.get( "relOfeDem" ) );

		return obtenerDatosRelacionCand( candidatosAsociados, oInfoOfe );
	}

	/**
	 * Builds a new map per candidate holding only the report fields. A missing selection result
	 * becomes a single space so the template always has a value.
	 */
	private Collection obtenerDatosRelacionCand( final Collection candidatosAsociados, final InfoOfe oInfoOfe )
	{
		Iterator iterador;
		HashMap elementoEvaluada;
		HashMap elementoAux;
		Collection relacionesOfeDem = new ArrayList();

		iterador = candidatosAsociados.iterator();
		while ( iterador.hasNext() )
		{
			elementoEvaluada = ( HashMap ) iterador.next();
			elementoAux = new HashMap();
			String resultadoSeleccion = ( String ) elementoEvaluada.get( "CAM_SCC_CAN_RES_SEL" );
			elementoAux.put( "CAM_SCC_CAN_RES_SEL", ( resultadoSeleccion == null ) ? " " : resultadoSeleccion );
			elementoAux.put( "CAM_PFS_COD", elementoEvaluada.get( "CAM_SCC_PER_COD" ) );

			// The LOPD session value is read again for each candidate. Any value other than null
			// or "N" (ignoring case) hides the candidate's personal data.
			String sCvLOPD = isu.getValor( "DMD_CUR_LOPD" );
			if ( logger.isDebugEnabled() )
			{
				logger.debug( "valor LOPD: " + sCvLOPD );
			}
			// Si la sesion tiene activa la clave LOPD, se ocultan los datos personales del candidato
			// y se muestra su ICV; si no, se muestran los datos personales.
			if ( sCvLOPD != null && !sCvLOPD.equalsIgnoreCase( "N" ) )
			{
				elementoAux.put( "CAM_PFS_NOM", null );
				elementoAux.put( "CAM_PFS_APE_1", null );
				elementoAux.put( "CAM_PFS_APE_2", null );

				UtilCandidatos util = new UtilCandidatos();
				// The ICV is derived from the offer's three identifying parts plus the candidate
				// number, and a null result is shown as a single space.
				String icv = util.calcularICV( ( String ) oInfoOfe.get( "CAM_OFE_COD_AUT" ), ( String ) oInfoOfe.get( "CAM_OFE_ANO_REG" ), ( String ) oInfoOfe.get( "CAM_OFE_NUM_SEC" ),
						( String ) elementoEvaluada.get( "CAM_SCC_CAN_NUM" ) );
				if ( logger.isDebugEnabled() )
				{
					logger.debug( " icv = " + icv );
				}

				elementoAux.put( "CAM_CAN_ICV", ( icv == null ) ? " " : icv );
			}
			else
			{
				elementoAux.put( "CAM_PFS_NOM", elementoEvaluada.get( "CAM_PFS_NOM" ) );
				elementoAux.put( "CAM_PFS_APE_1", elementoEvaluada.get( "CAM_PFS_APE_1" ) );
				elementoAux.put( "CAM_PFS_APE_2", elementoEvaluada.get( "CAM_PFS_APE_2" ) );
				// With personal data shown, the ICV is set to null so the template prints one or
				// the other.
				elementoAux.put( "CAM_CAN_ICV", null );
			}
			relacionesOfeDem.add( elementoAux );
		}
		return relacionesOfeDem;
	}

	/**
	 * Loads the result codes and their descriptions in the communication language. If any
	 * description is null, the whole set is reloaded in the user's language. The set is then
	 * passed, with the offer type, to the offer-type filter. Each code is paired with its
	 * description by advancing the key and value iterators together, and the pairs are stored
	 * under AGR_RESULTADOS_SELECCION.
	 */
	private void anadirResultadosSeleccion(InfoOfe oInfoOfeDatos, final String idi_com ) throws Exception
	{

		String def_cod = "RESUOFDE-PARAINTB";

		int idi_usr = isu.getCodigoIdioma();

		Integer idioma_usr = new Integer( idi_usr );
		// new Integer throws NumberFormatException when IDIOMA_COMUNICACION is missing or not
		// numeric, so the error reaches completaInformes.
		Integer idioma_com = new Integer( idi_com );
		Map codigosDescripciones;
		try
		{
			TablasValorVO Tabla = TablasValorVO.getInstancia();
			// The code definition is reloaded before each lookup, including the fallback lookup.
			Tabla.descargaDefcod( def_cod );
			codigosDescripciones = Tabla.getElementos( def_cod, idioma_com );
			if ( codigosDescripciones.containsValue( null ) )
			{
				if ( logger.isDebugEnabled() )
					logger.debug( "No Existe el idioma de comunicacion" );

				Tabla.descargaDefcod( def_cod );
				codigosDescripciones = Tabla.getElementos( def_cod, idioma_usr );
			}
			UtilCandidatos utilCan = new UtilCandidatos();
			String tipoOfer = ( String ) oInfoOfeDatos.get( "CAM_OFE_TIP_OFE" );

			utilCan.filtrarResuSituTipOfe( codigosDescripciones, Tabla.getElementos( "RESUOFDE-TIPODEOFER", tipoOfer ) );

			Iterator codigosKeys = codigosDescripciones.keySet().iterator();
			Iterator descripcionesValores = codigosDescripciones.values().iterator();

			Collection listaResultadosSeleccion = new ArrayList();
			HashMap elemento;

			while ( codigosKeys.hasNext() )
			{
				elemento = new HashMap();
				elemento.put( "CODIGO", codigosKeys.next() );
				elemento.put( "DESCRIPCION", descripcionesValores.next() );

				listaResultadosSeleccion.add( elemento );
			}
			oInfoOfeDatos.put( "AGR_RESULTADOS_SELECCION", listaResultadosSeleccion );
		}
		catch ( Exception e )
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug( "anadirResultadosSeleccion(InfoOfe oInfoOfeDatos,String idioma_com)" );
			}
			// Rethrown unchanged so completaInformes records the message and stops the build.
			throw ( e );
		}
	}


	/**
	 * Returns the facade's updated offer, or the input offer when the call throws. Both failure
	 * paths add the message to infogc and let the build continue.
	 */
	private InfoOfe actualizaContadoresFormularioSeleccion( final InfoOfe infoOfe, final EJBFachadaOferta fachadaOferta )
	{
		InfoOfe infoOfeActualizada = infoOfe;

		try
		{
			infoOfeActualizada = fachadaOferta.actualizaContadoresFormularioSeleccion( isu, infoOfe );
			// Errors the facade reports on the returned offer are copied into infogc, but they do
			// not stop the report.
			if ( infoOfeActualizada.getErrores().size() > 0 )
			{
				for ( int i = 0; i < infoOfeActualizada.getErrores().size(); i++ )
					infogc.addError( ( String ) infoOfeActualizada.getErrores().get( i ) );
			}
		}
		catch ( DatosException de )
		{
			infogc.addError( de.getMensaje() );
		}
		catch ( RemoteException re )
		{
			infogc.addError( re.getMessage() );
		}

		return infoOfeActualizada;
	}

	/**
	 * Ordena los codigos resultados por codigo y los mete en dos listas
	 * (cada una mitad o casi la mitad)
	 * @param m_infoOfe
	 */
	private void ordenarCodigosResultados( final InfoOfe m_infoOfe )
	{
		// The sorted codes are split into two columns, and the first one gets the extra item when
		// the count is odd. For example, 7 codes give 7 / 2 = 3 with remainder 1, so finLista1 =
		// 4. Codes 0 to 3 stay in the first list and 4 to 6 move to AGR_RESULTADOS_SELECCION2.
		List listacodigosResultados = ( List ) m_infoOfe.remove( "AGR_RESULTADOS_SELECCION" );

		List listacodigosResultados2 = new ArrayList();

		int finLista1 = listacodigosResultados.size() / 2;
		int resto = listacodigosResultados.size() % 2;
		finLista1 = resto == 0 ? finLista1 : finLista1 + 1;

		OrdenadorString ordenador = new OrdenadorString( "CODIGO", true );
		Collections.sort( listacodigosResultados, ordenador );

		Object aux;
		Object[] auxLista = listacodigosResultados.toArray();

		// El bucle termina al salirse del array; la excepcion cierra el reparto
		try
		{
			// The loop has no end condition. It stops when the index passes the array's end, and
			// both lists are stored back only inside the catch.
			for ( int i = finLista1; true; i++ )
			{
				aux = auxLista[ i ];
				listacodigosResultados2.add(  aux );
				listacodigosResultados.remove( aux );
			}
		}
		catch ( Exception e )
		{
			m_infoOfe.put( "AGR_RESULTADOS_SELECCION", listacodigosResultados );
			m_infoOfe.put( "AGR_RESULTADOS_SELECCION2", listacodigosResultados2 );
		}
	}

	/**
	 * Ordena por el primer apellido la lista de los candidatos asociados a la oferta
	 * @param m_infoOfe
	 */
	private void ordenarListaCandidatos( final InfoOfe m_infoOfe )
	{
		// Sorts the candidate rows by first surname, and the sorted list goes back under the same
		// key.
		List listaCandidatos = ( List ) m_infoOfe.remove( "AGR_RELACION_CANDIDATOS" );
		OrdenadorString ordenador = new OrdenadorString( "CAM_PFS_APE_1", true );
		Collections.sort( listaCandidatos, ordenador );
		m_infoOfe.put( "AGR_RELACION_CANDIDATOS", listaCandidatos );
	}

	/**
	 * Returns false and records errors when the query reported any errors or the offer situation
	 * is outside 04 to 08. Server errors are checked first, so an offer with errors never gets
	 * EROFE0063.
	 */
	private boolean validaOferta( final InfoOfe oInfoOfe )
	{
		// primero tratamos los errores del servidor
		if ( !oInfoOfe.getErrores().isEmpty() )
		{
			tratarErroresServidor( oInfoOfe );
			if ( logger.isDebugEnabled() )
			{
				logger.debug( "*********** La consulta ha devuelto errores ************" );
			}
			return false;
		}
		// Solo se admiten las situaciones de oferta 04 a 08
		if ( !"04".equals( oInfoOfe.get( "CAM_OFE_COD_SIT_OFE" ) ) &&
				!"05".equals( oInfoOfe.get( "CAM_OFE_COD_SIT_OFE" ) ) &&
				!"06".equals( oInfoOfe.get( "CAM_OFE_COD_SIT_OFE" ) ) &&
				!"07".equals( oInfoOfe.get( "CAM_OFE_COD_SIT_OFE" ) ) &&
				!"08".equals( oInfoOfe.get( "CAM_OFE_COD_SIT_OFE" ) ) )
		{
			infogc.addError( "EROFE0063" );
			return false;
		}
		return true;
	}

	/**
	 * Reads the list stored under ERRORES and translates each entry with the
	 * CARTA_RECLAMA_INFO_EMPRESARIO context. A null or empty list adds nothing.
	 */
	private void tratarErroresServidor( final InfoOfe oInfoOfe )
	{
		List errores = ( List ) oInfoOfe.get( "ERRORES" );
		if ( errores != null && errores.size() > 0 )
		{

			// tratamos los errores:
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List lErroresTraducidos = traductor.traduceListaErroresDatosAReglas( errores, "OFE", "CARTA_RECLAMA_INFO_EMPRESARIO", null, null );
			for ( int i = 0; i < lErroresTraducidos.size(); i++ )
			{
				if ( logger.isDebugEnabled() )
				{
					logger.debug( "error traducido a: " + lErroresTraducidos.get( i ) );
				}
				infogc.addError( ( String ) lErroresTraducidos.get( i ) );
			}
		}

	}
}
