package net.zenremex.agenda.util;

/**
 * Shared keys for the agenda: two-digit codes, "S"/"N" flags and the field names under which each
 * value is stored. All fields are implicitly static and final, and implementing classes see them
 * unqualified.
 */
public interface CtesTablasAgenda {

	// constantes para la query de etg compatibles
	public static final String TRUE = "true";
	/**
	 * These are text, not booleans. Compare them with equals, because a Boolean or a differently
	 * cased string will not match.
	 */
	public static final String FALSE = "false";

	// Datos ETG
	public static final String ETG = "00";
	public static final String TIPO_CENTRO = "01";
	public static final String SUBTIPO_FUNCIONAL = "02";
	public static final String SUBTIPO_INFORMATIVO = "03";
	public static final String LISTAS_DISTRIBUCION = "04";
	public static final String LISTAS_ETG = "05";
	public static final String TUTORES = "06";

	/**
	 * Centre codes reuse the values of the group above ("00" is both CENTRO_SC and ETG). A code
	 * only has meaning together with the field it was read from, so never tell the two groups
	 * apart by value.
	 */
	public static final String CENTRO_SC = "00";
	public static final String CENTRO_DT = "01";
	public static final String CENTRO_UAG = "02";
	public static final String CENTRO_CC = "03";
	public static final String CENTRO_CAT = "04";
	public static final String CENTRO_ISM = "05";

	// Campos con los mensajes predeterminados
	// Identificador del mensaje predeterminado en UCM
	public static final String IDEN_MENS_PRED = "SMP_ID";
	// Asunto del mensaje
	public static final String ASUN_MENS_PRED = "CAM_AGE_SMP_ASU";
	// Texto del mensaje
	public static final String TEXT_MENS_PRED = "CAM_AGE_SMP_TXT_PRE";
	// Indicador de como se envía el mensaje: "S" si se envía mensaje con
	// neovael, "N" si se envía mensaje con correo y adjunto
	public static final String ACTI_ENVI_MENS_PRED = "CAM_AGE_SMP_ACT_ENV_SMS";
	// Indica si un mensaje es borrado de forma manual: "S" si es borrado de
	// forma manual, "N" si no es borrado de forma manual
	public static final String BORR_MANU_MENS_PRED = "CAM_AGE_SMP_BOR_MAN";
	// Descripción de la configuración propia de un mensaje, indica a cuantas
	// entidades se puede enviar el mensaje
	public static final String DES_MENS_PRED = "CAM_AGE_SMP_DES";

	/**
	 * Further field names of the predefined-message record, alongside the ones above.
	 */
	public static final String IDE_MENS_PRED = "CAM_AGE_SMP_IDE";
	public static final String ARE_MENS_PRED = "CAM_AGE_SMP_ARE";
	public static final String PRO_ORI_MENS_PRED = "CAM_AGE_SMP_PRO_ORI";
	public static final String PRO_ENL_MENS_PRED = "CAM_AGE_SMP_PRO_ENL";
	public static final String MOD_ORI_MENS_PRED = "CAM_AGE_SMP_MOD_ORI";
	public static final String MOD_ENL_MENS_PRED = "CAM_AGE_SMP_MOD_ENL";
	public static final String DIA_CAD_MENS_PRED = "CAM_AGE_SMP_DIA_CAD";
	public static final String MOD_IDE_ORI_MENS_PRED = "CAM_AGE_SMP_MOD_IDE_ORI";
	public static final String MOD_IDE_ENL_MENS_PRED = "CAM_AGE_SMP_MOD_IDE_ENL";
	/**
	 * From here on the values drop the "SMP_" segment ("CAM_AGE_MOD_..." rather than
	 * "CAM_AGE_SMP_MOD_..."). These keys cannot be built from the constant name by pattern, so
	 * always use the constant itself.
	 */
	public static final String MOD_NOM_PRO_ORI_MENS_PRED = "CAM_AGE_MOD_NOM_PRO_ORI";
	public static final String MOD_NOM_PRO_ENL_MENS_PRED = "CAM_AGE_MOD_NOM_PRO_ENL";
	public static final String MOD_DET_PRO_ORI_MENS_PRED = "CAM_AGE_MOD_DET_PRO_ORI";
	public static final String MOD_DET_PRO_ENL_MENS_PRED = "CAM_AGE_MOD_DET_PRO_ENL";
	public static final String ACC_NOM_PRO_ORI_MENS_PRED = "CAM_AGE_ACC_NOM_PRO_ORI";
	public static final String ACC_NOM_PRO_ENL_MENS_PRED = "CAM_AGE_ACC_NOM_PRO_ENL";
	public static final String ACC_DET_PRO_ORI_MENS_PRED = "CAM_AGE_ACC_DET_PRO_ORI";
	public static final String ACC_DET_PRO_ENL_MENS_PRED = "CAM_AGE_ACC_DET_PRO_ENL";

	/**
	 * These are the values stored under ACTI_ENVI_MENS_PRED.
	 */
	public static final String ACTIVA_ENVIO = "S";
	public static final String NO_ACTIVA_ENVIO = "N";

	/**
	 * These are the values stored under BORR_MANU_MENS_PRED. They use the same letters as the send
	 * flags and as FICHERO_ADJUNTO, so "S" or "N" means something only together with the field it
	 * came from.
	 */
	public static final String BORRADO_MANUAL = "S";
	public static final String NO_BORRADO_MANUAL = "N";

	// Campos con los mensajes manuales
	// Identificador del mensaje manual
	public static final String IDEN_MENS_MANU = "CAM_AGE_SMS_IDE";
	// Identificador del tipo de destinatario
	public static final String TIPO_DEST_MENS_MANU = "CAM_AGE_SMS_TIP_DES";
	// Indicador de si el mensaje envíado contiene fichero adjunto
	public static final String IND_FICHERO_ADJUNTO = "CAM_AGE_SMS_FIC_ADJ";
	// El mensaje envíado contiene fichero adjunto
	public static final String FICHERO_ADJUNTO = "S";
	// El mensaje envíado no contiene fichero adjunto
	public static final String NO_FICHERO_ADJUNTO = "N";

	// Una entidad no ha tratado el mensaje enviado
	public static final String MENSAJE_NO_TRATADO = "N";

	// Una entidad no ha leido el mensaje enviado
	public static final String MENSAJE_NO_LEIDO = "N";

	// Campos con los datos de los mensajes ya sean los enviados o los
	// recibidos
	// Código ETG, identificador entidad
	public static final String ID_ENTIDAD_RECEPTORA = "CAM_AGE_ETG_IDE_REC";
	// Nombre entidad receptora
	public static final String NOMBRE_ENTIDAD_RECEPTORA = "CAM_AGE_ETG_NOM_COM_REC";
	// Código ETG, identificador entidad
	public static final String ID_ENTIDAD_EMISORA = "CAM_AGE_ETG_IDE_EMI";
	// Nombre entidad emisora
	public static final String NOMBRE_ENTIDAD_EMISORA = "CAM_AGE_ETG_NOM_COM_EMI";
	// Identificador del usuario emisor
	public static final String ID_USR_EMISOR = "CAM_AGE_USR_IDE_EMI";
	// Identificador del usuario tutor
	public static final String ID_USR_TUTOR = "CAM_AGE_USR_IDE_TUT";
	// Codigo de la entidad que no ha leído o tratado el mensaje
	public static final String ID_ENTITAT_RECEPTORA = "CAM_ETG_ID_REC";
	// Nombre del fichero adjunto
	public static final String NOMBRE_FICHERO_ADJUNTO = "CAM_FIC_NOM";
	// Fecha de borrado recibido, puede ser una fecha o null
	public static final String FECHA_BORRADO_RECIBIDO = "CAM_AGE_SMS_FEC_BOR_REC";
	// Fecha de lectura, puede ser una fecha o null
	public static final String FECHA_LECTURA = "CAM_AGE_SMS_FEC_LEC";
	// Fecha de envio del mensaje
	public static final String FECHA_ENVIO = "CAM_AGE_SMS_FEC_ENV";
	// Indica si el mensaje ha sido tratado
	public static final String MENSAJE_TRATADO = "CAM_AGE_SMS_TRA_ENV";
	// Fecha que indica cuando se trato el mensaje
	public static final String FECHA_TRATADO = "CAM_AGE_SMS_FEC_TRA";
	// Asunto del mensaje
	public static final String MENSAJE_ASUNTO = "CAM_AGE_SMS_ASU";
	// Texto del mensaje
	public static final String MENSAJE_TEXTO = "CAM_AGE_SMS_TXT";
	// Identificador Mensaje. Se recupera del mensaje
	// enviado.
	public static final String MENSAJE_ID = "CAM_AGE_SMS_SID_MEN";
	// Acción o enlace del mensaje
	public static final String MENSAJE_ACCION_ENLACE = "CAM_AGE_SMS_ENL_ACC";
	// Indica cuando se borro el mensaje enviado
	public static final String FECHA_BORRADO_ENVIADO = "CAM_AGE_SMS_FEC_BOR_ENV";
	// Identificador del usuario que borro el mensaje enviado
	public static final String ID_USR_BORRADO = "CAM_AGE_USR_IDE_BOR";
	// Indica el estado de lectura del mensaje recibido
	public static final String MENSAJE_ESTADO_LECTURA = "CAM_AGE_SMS_EST_LEC";

	// Campo con el identificador de la Lista de distribución
	public static final String IDEN_LIST_DIST = "CAM_AGE_LIS_IDE";
	// Campo con el nombre de la Lista de distribución
	public static final String DES_LIST_DIST = "CAM_AGE_LIS_DES";

	// Identificador de la etg compuesto por el código y subcodigo
	public static final String IDEN_ETG_COMP = "CAM_AGE_ETG_IDE";
	// Identificador de la ETG
	public static final String COD_ETG_COMP = "CAM_AGE_ETG_COD";
	// Nombre comercial de la ETG compuesto por el código y subcodigo
	public static final String IDEN_ETG_NOMB_COME = "CAM_AGE_ETG_NOM_COM";
	// Código de la EGG en Hércules
	public static final String IDEN_ETG_EGG_COD = "CAM_AGE_EGG_COD";
	// Tipo de ETG
	public static final String TIPO_ETG = "CAM_AGE_EGG_TIP";
	// Subtipo funcional de la ETG
	public static final String SUBTIPO_FUNCIONAL_ETG = "CAM_AGE_ETG_SUB_TIP_FUN";
	// Subtipo informativo de la ETG
	public static final String SUBTIPO_INFORMATIVO_ETG = "CAM_AGE_ETG_SUB_TIP_INF";

	// Campos con el mensaje de inicio
	// Id del mensaje inicio
	public static final String IDEN_MENS_INIC = "CAM_AGE_SMI_ID";
	// Tipo de destino del mensaje de inicio
	public static final String DEST_MENS_INIC = "CAM_AGE_SMI_DES";
	// Tipo de mensaje de inicio
	public static final String TIP_MENS_INIC = "CAM_AGE_SMI_TIP";
	// Texto del mensaje de inicio
	public static final String TXT_MENS_INIC = "CAM_AGE_SMI_TXT";
	// Fecha de inicio del mensaje
	public static final String FEC_INI_MENS_INIC = "CAM_AGE_SMI_FEC_INI";
	// Fecha de fin del mensaje
	public static final String FEC_FIN_MENS_INIC = "CAM_AGE_SMI_FEC_FIN";

	// Columnas de las vistas de los ficheros (ConsultasAgenda las traduce a CAM_AGE_FIC_*)
	// Id del fichero
	public static final String FIC_ID = "FIC_ID";
	// Tipo de publicador del fichero
	public static final String FIC_TIP_PUB = "FIC_TIP_PUB";
	// Título del fichero
	public static final String FIC_TIT_PUB = "FIC_TIT_PUB";
	// Fecha de publicado del fichero
	public static final String FIC_FEC_PUB = "FIC_FEC_PUB";
	// Nombre del fichero publicado por el usuario Hércules
	public static final String FIC_NOM_PUB = "FIC_NOM_PUB";
	// Destinatario del fichero
	public static final String FIC_TIP_DES = "FIC_TIP_DES";
	// Número de destinatarios
	public static final String FIC_NUM_ENT_DES = "FIC_NUM_ENT_DES";
	// Número de receptores que han leído el fichero
	public static final String FIC_NUM_LEC_REA = "FIC_NUM_LEC_REA";
	// Fecha de borrado del fichero
	public static final String FIC_FEC_BOR = "FIC_FEC_BOR";
	// Descripción del fichero
	public static final String FIC_DES_PUB = "FIC_DES_PUB";
	// Nombre de la entitat productora del documento
	public static final String FIC_ETG_NOM_COM = "FIC_ETG_NOM_COM";
	// Teléfono de referencia del documento
	public static final String FIC_ETG_TLF_COD_1 = "FIC_ETG_TLF_COD_1";
	// Municipio de la entitat productora del documento
	public static final String FIC_MUN_COD = "FIC_MUN_COD";
	// Razón social de la entitat productora del documento
	public static final String FIC_ETG_RAZ_SOC = "FIC_ETG_RAZ_SOC";
	// Fecha de actualización del documento
	public static final String FIC_FEC_ACT = "FIC_FEC_ACT";

}
