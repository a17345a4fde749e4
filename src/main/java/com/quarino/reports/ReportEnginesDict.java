package com.quarino.reports;

import com.lynxit.xweb.i18n.I18nSystem;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.reports.adapters.ReportEngineAdapter;
import com.quarino.reports.adapters.ReportProcessorAdapter;
import com.quarino.reports.jasper.SubreportFactory;
import com.quarino.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.SimpleFileResolver;

import org.hibernate.Session;

/**
 * <p>
 * Report dictionary for manage report engine
 * </p>
 */
public enum ReportEnginesDict implements ReportEngineAdapter
{
  /**
   * <p>
   * Jasper reports natives
   * </p>
   */
  JASPERREPORTS("jrxml")
  {
    /**
     * <p>
     * Compile jasperreport template
     * </p>
     * 
     * @param _reportTemplateName
     * @param _reportTemplate Report template
     * @param _parameters Templates parameters
     * @return compiled report
     * @throws JRException If any error processing template
     */
    @Override
    public ReportBean internalCompileReport(String _reportTemplateName, InputStream _reportTemplate, Map<String, Object> _parameters) throws JRException
    {
      ReportBean reply = null;
      JasperReport jasperReport = JasperCompileManager.compileReport(_reportTemplate);
      Map<String, Object> parameters = new HashMap<String, Object>(10);
      // _parameters must not be null here, and RESOURCESBASE must be a String or the cast fails.
      // compileReport wraps either failure as COMPILATIONERROR.
      parameters.put("RESOURCESBASE", StringUtils.checkNotExist((String)_parameters.get("RESOURCESBASE"), "./"));
      // REPORT_TIME_ZONE is set only when a time zone is given. ReportsCache always passes null,
      // so cached reports carry no time zone entry.
      if(_parameters.get("TIMEZONE") != null)
      {
        parameters.put("REPORT_TIME_ZONE", _parameters.get("TIMEZONE"));
      }
      // Copied even when null. Generation later reads it back to pick the resource bundle.
      parameters.put("REPORT_LOCALE", _parameters.get("LOCALE"));
      // The subreport factory is built from the compile-time parameters and lives as long as the
      // cached report does.
      parameters.put("SUBREPORT_FACTORY", new SubreportFactory(_parameters));
      parameters.put("RESOURCEBUNDLE",_parameters.get("RESOURCEBUNDLE"));
      reply = new ReportBean<JasperReport>(_reportTemplateName, this, jasperReport, parameters);
      return reply;
    }

    /**
     * <p>
     * Generate a report
     * </p>
     * 
     * @param _report Compiled report
     * @param _session Session using for report generation
     * @param _user Logged user of report generation
     * @param _outputStream Report scheme to be deployed by stream
     * @param _parameters Report parameters
     * @param _reportProcessor Processor for select data
     * @throws Exception If any error generating report
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void internalGenerateReport(ReportBean _report, Session _session, LoggedUser _user, OutputStream _outputStream, Map<String, Object> _parameters,
        ReportProcessorAdapter _reportProcessor) throws Exception
    {
      // Works on a copy, so per-call values never leak into the compiled bean that later requests
      // share.
      Map<String, Object> parametersToUse = new HashMap<String, Object>(_report.getParameters());
      // The bundle and file resolver are rebuilt on every call from values stored at compile time.
      // A null RESOURCESBASE makes new File throw.
      parametersToUse.put("REPORT_RESOURCE_BUNDLE", I18nSystem.getInstance().getBundle((String)parametersToUse.get("RESOURCEBUNDLE"),
          (Locale)parametersToUse.get("REPORT_LOCALE")));
      parametersToUse.put("REPORT_FILE_RESOLVER", new SimpleFileResolver(new File((String)parametersToUse.get("RESOURCESBASE"))));
      // Caller parameters go in last, so they override any stored or built entry with the same
      // key, including the bundle and the resolver. A null map throws here and becomes
      // GENERATIONERROR.
      for(String key : _parameters.keySet())
      {
        parametersToUse.put(key, _parameters.get(key));
      }
      // The processor receives the fully merged map, after the caller's overrides.
      Collection datasource = _reportProcessor.getDataSource(_session, _report.getReportTemplate(), parametersToUse, _user);
      JRDataSource dataSource = new JRBeanCollectionDataSource(datasource);
      JasperPrint jasperPrint = JasperFillManager.fillReport((JasperReport)_report.getReport(), parametersToUse, dataSource);
      // Output is always PDF. The stream is neither opened nor closed here; the caller owns it.
      JasperExportManager.exportReportToPdfStream(jasperPrint, _outputStream); 
    }
  };

  /**
   * <p>
   * Extension for report engine to accept
   * </p>
   */
  private String reportTemplateExtension = null;
  
  /**
   * <p>
   * Enum constructor
   * </p>
   * 
   * @param _reportTemplateExtension Extension template for report engine that process it
   */
  private ReportEnginesDict(String _reportTemplateExtension)
  {
    reportTemplateExtension = _reportTemplateExtension;
  }
  
  /**
   * <p>
   * reportTemplateExtension field getter
   * </p>
   * 
   * @return the reportTemplateExtension
   */
  public String getReportTemplateExtension()
  {
    return reportTemplateExtension;
  }
  
  /**
   * <p>
   * Compile a report
   * </p>
   * 
   * @param _reportTemplateName Report template name
   * @param _reportTemplate Report template
   * @param _parameters Templates parameters
   */
  protected abstract ReportBean internalCompileReport(String _reportTemplateName, InputStream _reportTemplate, Map<String, Object> _parameters) throws Exception;
  
  /**
   * <p>
   * Compile a report
   * </p>
   * 
   * @param _reportTemplateName Report template name
   * @param _reportTemplate Report template
   * @param _parameters Templates parameters
   */
  public final ReportBean compileReport(String _reportTemplateName, InputStream _reportTemplate, Map<String, Object> _parameters) throws FPMException
  {
    ReportBean reply = null;
    try
    {
      // Every Throwable is wrapped as COMPILATIONERROR with the original kept as cause, including
      // errors and any FPMException thrown inside.
      reply = internalCompileReport(_reportTemplateName, _reportTemplate, _parameters);
    }
    catch(Throwable e)
    {
      throw new FPMException(ReportsErrorDict.COMPILATIONERROR, e);
    }
    return reply;
  }
  
  /**
   * <p>
   * Generate a report
   * </p>
   * 
   * @param _report Compiled report
   * @param _session Session using for report generation
   * @param _user Logged user of report generation
   * @param _outputStream Report scheme to be deployed by stream
   * @param _parameters Report parameters
   * @param _reportProcessor Processor for select data
   * @throws Exception If any error generating report
   */
  protected abstract void internalGenerateReport(ReportBean _report, Session _session, LoggedUser _user, OutputStream _outputStream, Map<String, Object> _parameters, ReportProcessorAdapter _reportProcessor) throws Exception;
  
  /**
   * <p>
   * Generate a report
   * </p>
   * 
   * @param _report Compiled report
   * @param _session Session using for report generation
   * @param _user Logged user of report generation
   * @param _outputStream Report scheme to be deployed by stream
   * @param _parameters Report parameters
   * @param _reportProcessor Processor for select data
   * @throws FPMException Error generating report
   */
  public final void generateReport(ReportBean _report, Session _session, LoggedUser _user, OutputStream _outputStream, Map<String, Object> _parameters, ReportProcessorAdapter _reportProcessor) throws FPMException
  {
    try
    {
      // As with compilation, any Throwable becomes GENERATIONERROR, so callers only ever see
      // FPMException.
      internalGenerateReport(_report, _session, _user, _outputStream, _parameters, _reportProcessor);
    }
    catch(Throwable e)
    {
      throw new FPMException(ReportsErrorDict.GENERATIONERROR, e);
    }
  }
  
  /**
   * <p>
   * Filter report engine by report template extension
   * </p>
   * 
   * @param _extension Extension of report template
   * @return Report engine that accept this extension
   * @throws FPMException If no engine report found
   */
  public static final ReportEnginesDict getReportEngineByExtension(String _extension) throws FPMException
  {
    ReportEnginesDict reply = null;
    for(ReportEnginesDict engine : ReportEnginesDict.values())
    {
      // The match ignores case, and a null extension never matches, so it ends in
      // REPORTENGINENOTFOUND. There is no break, so if two constants shared an extension the last
      // one declared would win.
      if(engine.reportTemplateExtension.equalsIgnoreCase(_extension))
      {
        reply = engine;
      }
    }
    if(reply == null)
    {
      throw new FPMException(ReportsErrorDict.REPORTENGINENOTFOUND, new Object[] {_extension});
    }
    return reply;
  }
}
