package com.quarino.reports;

import com.quarino.reports.adapters.ReportEngineAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Bean for report serialization cache
 * </p>
 */
public class ReportBean<REPORTTYPE> implements Serializable
{
  /**
   * <p>
   * Serial uid
   * </p>
   */
  private static final long serialVersionUID = 6213296053787383154L;

  /**
   * <p>
   * Fullpath report template
   * </p>
   */
  private String reportTemplate = null;

  /**
   * <p>
   * Report engine that process report template
   * </p>
   */
  private ReportEngineAdapter engine = null;

  /**
   * <p>
   * Generated report
   * </p>
   */
  private REPORTTYPE report = null;

  /**
   * <p>
   * Report parameters
   * </p>
   */
  private Map<String, Object> parameters = null;

  /**
   * <p>
   * Empty constructor
   * </p>
   */
  public ReportBean()
  {
    // Leaves template, engine and report null. Parameters still become an empty map through the
    // chained constructor, never null.
    this(null, null, null, null);
  }

  /**
   * <p>
   * Default constructor
   * </p>
   * 
   * @param _reportTemplate Fullpath report template
   * @param _report Generated report
   * @param _parameters
   */
  public ReportBean(String _reportTemplate, ReportEngineAdapter _engine, REPORTTYPE _report, Map<String, Object> _parameters)
  {
    reportTemplate = _reportTemplate;
    engine = _engine;
    report = _report;
    // The bean always owns its own map and never keeps the caller's. Later changes to the passed
    // map do not reach it, and a null argument leaves an empty map. Only the map is copied; the
    // values stay shared.
    parameters = new HashMap<String, Object>(10);
    if(_parameters != null)
    {
      for(String key : _parameters.keySet())
      {
        parameters.put(key, _parameters.get(key));
      }
    }
  }

  /**
   * <p>
   * reportTemplate field getter
   * </p>
   * 
   * @return the reportTemplate
   */
  public String getReportTemplate()
  {
    return reportTemplate;
  }

  /**
   * <p>
   * reportTemplate field setter
   * </p>
   * 
   * @param reportTemplate the reportTemplate to set
   */
  public void setReportTemplate(String reportTemplate)
  {
    this.reportTemplate = reportTemplate;
  }

  /**
   * <p>
   * engine field getter
   * </p>
   * 
   * @return the engine
   */
  public ReportEngineAdapter getEngine()
  {
    return engine;
  }

  /**
   * <p>
   * engine field setter
   * </p>
   * 
   * @param engine the engine to set
   */
  public void setEngine(ReportEngineAdapter engine)
  {
    this.engine = engine;
  }

  /**
   * <p>
   * report field getter
   * </p>
   * 
   * @return the report
   */
  public REPORTTYPE getReport()
  {
    return report;
  }

  /**
   * <p>
   * report field setter
   * </p>
   * 
   * @param report the report to set
   */
  public void setReport(REPORTTYPE report)
  {
    this.report = report;
  }

  /**
   * <p>
   * parameters field getter
   * </p>
   * 
   * @return the parameters
   */
  public Map<String, Object> getParameters()
  {
    // Returns the live internal map, so a caller that changes it alters a bean that may be cached.
    // Report generation copies this map before adding per-call values.
    return parameters;
  }

  /**
   * <p>
   * parameters field setter
   * </p>
   * 
   * @param _parameters the parameters to set
   */
  public void setParameters(Map<String, Object> _parameters)
  {
    // Same rule as the constructor: a fresh copy replaces the old map, and null clears it to empty
    // rather than storing null.
    parameters = new HashMap<String, Object>(10);
    if(_parameters != null)
    {
      for(String key : _parameters.keySet())
      {
        parameters.put(key, _parameters.get(key));
      }
    }
  }
}
