package net.zenremex.agenda;

/**
 * @clase <b>CtesGestorCom</b> - Constantes de la aplicación Gestor de Comunicaciones
 */
public interface CtesGestorCom
{
  /**
   * Códigos de error
   */
  public static final String ERROR_COM_SYS = "ERRGESCOM000";
  
  /**
   * Tipo Empresario
   */
  public static final String EMPRESARIO = "EPR";
  
  /**
   * Tipo Empleador
   */
  public static final String EMPLEADOR = "EPL";
  
  /**
   * Selected-company type code, kept distinct from the EPR and EPL type codes above.
   */
  public static final String EMPRESA_SEL = "OFE";
  
  public static final String ID_OFE = "ID_OFERENTE";
  
  public static final String KEY_COLS_PROTEGITS = "COLS_PROTEGITS";
}
