package com.quarino.reports.adapters;

import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.reports.ReportBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.hibernate.Session;

/**
 * Interface where must implement the logic to operate with the report library.
 * The objective is that the user can choose and incorporate the report engine
 * to be used.
 */
public interface ReportEngineAdapter {

	/**
	 * This is the parameter name used to define the {@link java.util.Locale} to be used in
	 * the report generation. This parameter MUST be passed on parameters to be
	 * used on {@link ReportEngineAdapter#generateReport(ReportBean, Session, LoggedUser, OutputStream, Map, ReportProcessorAdapter)}
	 */
	public static final String LOCALE = "LOCALE";

	/**
	 * This is the parameter name used to set the time zone to be used when
	 * creating reports.
	 *
	 * <p><b>Caution:</b> The parameter must be passed on the parameters Map to be used
	 * on several times the {@link ReportEngineAdapter#generateReport(ReportBean, Session, LoggedUser, OutputStream, Map, ReportProcessorAdapter)} </p>
	 */
	public static final String TIMEZONE = "TIMEZONE";

	/**
	 * This is the parameter name used to set the base path for resolving some
	 * resources that will be used on the genereation of report.
	 *
	 * <p><b>Caution:</b> The parameter must be passed on the parameters Map to be used
	 * on several times the {@link ReportEngineAdapter#generateReport(ReportBean, Session, LoggedUser, OutputStream, Map, ReportProcessorAdapter)} </p>
	 */
	public static final String BASEPATH = "RESOURCESBASE";

	/**
	 * This is the parameter name used to set the {@link java.util.ResourceBundle} to be
	 * used in the generation of reports. For example on the report it can has
	 * some parts of the report with labels and we want to use some messages to
	 * have internationalization. To do that an instance of {@link java.util.ResourceBundle}
	 * is necessary.
	 *
	 * <p><b>Caution:</b>The parameter must be passed on the parameters Map to be used on
	 * several times the {@link ReportEngineAdapter#generateReport(ReportBean, Session, LoggedUser, OutputStream, Map, ReportProcessorAdapter)}
	 */
	public static final String RESOURCEBUNDLE = "RESOURCEBUNDLE";

	/**
	 * This method is aimed to compile and prepare the template received as
	 * {@link InputStream} in this method. After the compilation the resulting
	 * report will be asompaigned with the {@link String} <code>_templateName</code>.
	 * This will recognize this template for further uses if needed.
	 * In some cases for smaller templates and smaller compilation times
	 * the user can make this methodo do nothing if is necessary for a specific
	 * reposrt engine.
	 *
	 * @param _templateName
	 *            The name of the template.
	 * @param _template
	 *            The template to be compilated.
	 * @param _parameters
	 *            The parameters to be used in conjuction with the template.
	 * @return The compiled report in ready in the process of generate report
	 *         with data.
	 * @throws FPMException
	 *             Launched in case of something goes wrong.
	 */
	public ReportBean compileReport (String _templateName,
			InputStream _template,
			Map<String, Object> _parameters)
			throws FPMException ;

	/**
	 * Generates a report. The details of the syntax of the template corresponding to the
	 * report will be included on the documentation of the concrete implementation.
	 *
	 * @param _report The <code>ReportBean</code> holding the compiled report in the form engine knows.
	 * @param _session Application session.
	 * @param _loggedUser The user who made the request of the report and is associated to the session.
	 * @param _outputStream Output Stream where give the response of this request.
	 * @param _parameters Parameters used in the generation of the report.
	 * @param _reportProcessorFactory The {@link ReportProcessorAdapter report processor adapter} used to
	 * 			generate the datasources of the report.
	 * @throws FPMException Launched when something goes wrong.
	 */
	public void generateReport (ReportBean _report,
			Session _session,
			LoggedUser _loggedUser,
			OutputStream _outputStream,
			Map<String, Object> _parameters,
			ReportProcessorAdapter _reportProcessorFactory)
			throws FPMException;

}
