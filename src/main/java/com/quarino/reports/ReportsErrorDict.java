package com.quarino.reports;

import com.quarino.exception.FPMExceptionMessage;
import com.quarino.exception.FPMExceptionType;

/**
 * <p>
 * System errors, used by error exceptions
 * </p>
 */

public enum ReportsErrorDict implements FPMExceptionMessage
{
  /**
   * <p>
   * Any report engine process the grabed template extension
   * </p>
   */
  REPORTENGINENOTFOUND("error.report.engine.not.found", "Unable to found any report engine for extension {0}."),
  
  /**
   * <p>
   * No se ha definido el nombre del report en el parámetro especifico
   * </p>
   */
  NOREPORTTEMPLATEDEFINED("error.report.no.template.defined", "Hasn''t been defined any report at parameter {0}."),

  /**
   * <p>
   * Clase para generar una factoría del report no encontrada
   * </p>
   */
  REPORTFACTORYCLASSNOTFOUND("error.report.factory.class.not.found", "Report factory class {0} not found."),
  
  /**
   * <p>
   * Error en la instanciación de la factoría del report
   * </p>
   */
  UNABLETOINSTANTIATEREPORTFACTORY("error.report.unable.instantiate.report.factory", "Unable to instantiate report factory {0}"),
  
  /**
   * <p>
   * Report no encontrado
   * </p>
   */
  TEMPLATENOTFOUND("error.report.template.not.found", "Report template {0} not exist at {1}."),
  
  /**
   * <p>
   * Error leyendo el report
   * </p>
   */
  TEMPLATENOTREADABLE("error.report.template.not.readable", "Report template {0} not readable at {1}."),
  
  /**
   * <p>
   * Error procesando el report
   * </p>
   */
  TEMPLATEPROCESSINGFAIL("error.report.template.processing", "Report error processing template {0}."),
  
  /**
   * <p>
   * Error den la generación del report
   * </p>
   */
  GENERATIONFAIL("error.report.generation.fail", "Report {0} generation fail."),
  
  /**
   * <p>
   * Error compilando el report
   * </p>
   */
  COMPILATIONERROR("error.report.compilation", "Report error compiling report."),
  
  /**
   * <p>
   * Error generating an report
   * </p>
   */
  GENERATIONERROR("error.report.generation", "Report error generating report.");
  
  /**
   * <p>
   * Message key for get configured  message value from resourcebundle
   * </p>
   */
  private String key = null;

  /**
   * <p>
   * Default messge for values that not received params
   * </p>
   */
  private String defaultMessage = null;

  /**
   * <p>
   * Constructor
   * </p>
   */
  private ReportsErrorDict(String _key, String _defaultMessage)
  {
    // The key selects the message from the resource bundle, and the default is the fallback text.
    // Defaults are written as java.text.MessageFormat patterns: {0} and {1} take the exception's
    // arguments in order, and the doubled quote in NOREPORTTEMPLATEDEFINED stands for one
    // apostrophe.
    key = _key;
    defaultMessage = _defaultMessage;
  }

  /**
   * <p>
   * key field getter
   * </p>
   * 
   * @return the key
   */
  public String getMessageKey()
  {
    return key;
  }

  /**
   * <p>
   * defaultMessage field getter
   * </p>
   * 
   * @return the defaultMessage
   */
  public String getDefaultMessage()
  {
    return defaultMessage;
  }
  
  /**
   * <p>
   * Exception type, error/warn/log
   * </p>
   * 
   * @return Error type
   */
  public FPMExceptionType getType() 
  {
    // Every constant reports as ERROR; the type cannot differ per constant.
    return FPMExceptionType.ERROR;
  }
}
