package com.quarino.reports.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.utils.XMLConfigurator;
import com.lynxit.webcomp.commands.form.ValidationException;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.exception.FPMException;
import com.quarino.managers.ConfigManager;
import com.quarino.reports.DefaultReportProcessorFactory;
import com.quarino.reports.ReportBean;
import com.quarino.reports.ReportConfig;
import com.quarino.reports.ReportEnginesDict;
import com.quarino.reports.ReportsCache;
import com.quarino.reports.ReportsErrorDict;
import com.quarino.reports.adapters.ReportProcessorAdapter;
import com.quarino.reports.adapters.ReportProcessorFactoryAdapter;
import com.quarino.utils.StringUtils;
import com.quarino.xweb.actions.EnhancedBasicAction;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;
import org.w3c.dom.Element;

/**
 * This action reponsible for the generation of reports for the developed
 * application. The objective of this action is not be modified since it
 * has two levels of extensiblity:
 *
 * <ul>
 * <li><b>Level 1:</b>Some methods can be overriden to extend the logic of the generation of the report
 * inlcudding a printed name of the report, e.g.</li>
 *
 * <li><b>Level 2:</b> Application can use their own implementation of the interface <code>ReportProcessorFactoryAdapter</code>. If some
 * complex logic must implemented to generate the data used in the template of report this level is the
 * appropiate. This requires only to implement correctly the <code>ReportProcessorFactoryAdapter</code> and
 * indicating its classname in the module configuration.</li>
 * </ul>
 */
public class ExportReportAction extends EnhancedBasicAction {

	/**
	 * Timeout for reports. After this timeout in miliseconds the report template will be resolved again, resource will be
	 * readed again and the report will be compiled.
	 */
	public static final String EXPIRATIONTIMECACHEMILIS = "EXPIRATIONTIMECACHEMILIS";

	/**
	 * Name of the parameter requested to be used as the name of the file that will be provided
	 * as downloadable.
	 */
	public static final String FILENAMEPARAMNAME = "FileName";

	/**
	 * Name of the reuqest parameter requested to specify which report we want to generate.
	 * The value holded here can be path of file (Absolute - preferred or relative: ?) or a
	 * string in conjuction with some directives in the appropiate configuration file.
	 * The parameter can even be any string and in this case it must have its logic
	 * in the {@link ReportProcessorFactoryAdapter#getReportProcessor(Session, String, LoggedUser)}
	 * method to get to know the convention of keys to know which report and which combination of
	 * sets of parameters.
	 */
	public static final String REPORTPARAMNAME = "Report";

	private long expirationCacheTimeInMilis = 0;

	private volatile ReportProcessorFactoryAdapter reportProcessorFactory = null;

	@Override
	public void init(Element e) throws Exception{
		super.init(e);
		setExpirationCacheTimeInMilis(Long.parseLong(XMLConfigurator.getParam(e, EXPIRATIONTIMECACHEMILIS, String.valueOf(ReportsCache.DEFAULTEXPIRATIONTIMECACHEMILIS))));
	}

	
	public long getExpirationCacheTimeInMilis(){
		return expirationCacheTimeInMilis;
	}

	
	public void setExpirationCacheTimeInMilis(long expirationCacheTimeInMilis){
		this.expirationCacheTimeInMilis = expirationCacheTimeInMilis;
	}

	
	@Override
	protected UrlHelper getRedirectUrl(){
		return null;
	}

	/**
	 * Determines a <code>String</code> to be used as the name of the file to download by the user. In this
	 * version this is obtained from a value in the request parameters. If it does not exist
	 * a default value, "report" in this case, will be returned.
	 *
	 * @param _request HTTP Request received.
	 * @param _session Application session.
	 * @param _user Logged user who makes the request.
	 * @param _parameters Parameters of the generation of the report.
	 * @return The name of the file. If missed a default value is returned. This value is "report".
	 * @throws FPMException Launched when something goes wrong.
	 */
	protected String getFileName(HttpServletRequest _request, Session _session, LoggedUser _user, Map<String, Object> _parameters) throws FPMException{
		return StringUtils.checkNotExist((String)_parameters.get(FILENAMEPARAMNAME), "report");
	}

	/**
	 * Method to be used to resolve the template of the report to be generated. By default
	 * the system attemps to get it from a parameter in the request. The name of this parameter
	 * is defined in {@link ExportReportAction#REPORTPARAMNAME}.
	 *
	 *
	 * @param _request HTTP Request received.
	 * @param _session Application session.
	 * @param _user Logged user who makes the request.
	 * @param _parameters Parameters of the generation of the report.
	 * @return The template of the report that will be generated. In case of not to exist
	 * 			a value an exception will be launched.
	 * @throws FPMException
	 */
	protected String getReportTemplate(HttpServletRequest _request, Session _session, LoggedUser _user, Map<String, Object> _parameters) throws FPMException{

		String reply = null;
		if ((reply = StringUtils.checkNotExist((String)_parameters.get(REPORTPARAMNAME), null)) == null){
			throw new FPMException(ReportsErrorDict.NOREPORTTEMPLATEDEFINED, new Object[] {REPORTPARAMNAME});
		}

		return reply;
	}

	/**
	 * This method is the entry point to obtain a report processor object capable to 
	 * generate the data model for all the datasouces for the requested report.
	 * 
	 * In cases where the datamodel is too complex or some vocalcached data is needed to be used
	 * one implementation of the ReportProcessor can be used. See {@link ReportProcessorAdapter}.
	 * 
	 * We here use an instance of {@link ReportProcessorFactoryAdapter} to hold logic to select the 
	 * right implementation. The default class is {@link DefaultReportProcessorFactory}. User can
	 * refer to their own class assigning the configuration. See {@link ReportConfig}
	 * 
	 * @param _session Application session.
	 * @return The default {@link ReportProcessorFactoryAdapter factory report processor adapter} to be used 
	 * 		to determinde the right {@link ReportProcessorAdapter report processor adapter} for the execution
	 * 		of a given request.
	 * @throws FPMException Launched when the process goes wrong.
	 */
	protected ReportProcessorFactoryAdapter getReportProcessorAdapter(Session _session) throws FPMException{

		if (reportProcessorFactory == null){
			synchronized(ExportReportAction.class){
				if (reportProcessorFactory == null){
					String reportProcessorFactoryClassName = (String)ConfigManager.getAvaliableInstance().getConfiguration(_session, ReportConfig.REPORTPROCESSORFACTORY);

					if (reportProcessorFactoryClassName != null){

						try{
							this.reportProcessorFactory = (ReportProcessorFactoryAdapter)Class.forName(reportProcessorFactoryClassName).newInstance();
						}catch (InstantiationException e){
							// The configured class could not be instantiated.
							throw new FPMException(ReportsErrorDict.UNABLETOINSTANTIATEREPORTFACTORY, new Object[]{reportProcessorFactoryClassName}, e);
						}catch(IllegalAccessException e){
							throw new FPMException(ReportsErrorDict.UNABLETOINSTANTIATEREPORTFACTORY, new Object[]{reportProcessorFactoryClassName}, e);
						}catch (ClassNotFoundException e){
							throw new FPMException(ReportsErrorDict.REPORTFACTORYCLASSNOTFOUND, new Object[]{reportProcessorFactoryClassName}, e);
						}

					}else{
						reportProcessorFactory = new DefaultReportProcessorFactory();
					}

				}

			}
		}

		return reportProcessorFactory;
	}

	/**
	 * This method is in charge of the generation of the requested report.
	 *
	 * @param _request HTTP Request received.
	 * @param _session Application session.
	 * @param _loggedUser Logged user who makes the request.
	 * @param _report The indetiefier of the template to find the resource. Can be a short name: report
	 * 					relative paht: templates/mail/CustomerComunicado
	 * 					The path to be used if the templates fails can be resolved configuring the appropiate configuration file
	 * @param _parameters The list of parameters to be applied to the Report process.
	 * @param _outputStream This output stream is obtained from the {@link HttpServletResponse response} object
	 * 							and suposedly this response has one {@link javax.servlet.ServletOutputStream}. The objective
	 * 							is that the report can write down the data compiled directly on this stream.
	 * @throws FPMException Launched when something goes wrong.
	 *
	 */
	protected void generateReport(HttpServletRequest _request,
									Session _session,
									LoggedUser _loggedUser,
									String _report,
									Map<String, Object> _parameters,
									OutputStream _outputStream) throws FPMException{

		try{

			String extension = _report.substring(_report.lastIndexOf('.')+1);
			ReportEnginesDict reportEngine = ReportEnginesDict.getReportEngineByExtension(extension);

			ReportBean report = ReportsCache.getReport (
								getServletContext().getRealPath("/"),
								reportEngine,
								_loggedUser.getLocale(),
								_report,
								expirationCacheTimeInMilis);

			ReportProcessorFactoryAdapter reportProcessorFactory = getReportProcessorAdapter(_session);
			ReportProcessorAdapter reportProcessor = reportProcessorFactory.getReportProcessor(_session, _report, _loggedUser);
			report.getEngine().generateReport(report, _session, _loggedUser, _outputStream, _parameters, reportProcessor);

		}catch (Throwable e){
			throw new FPMException(ReportsErrorDict.GENERATIONFAIL , new Object[] {_report}, e);
		}

	}

	
	@Override
	public void validate(Map<String, Object> _parameters, List<ValidationException> _errors) throws FPMException{
	}

	
	@Override
	public void performAction(HttpServletRequest _request,
								Session _session,
								LoggedUser _user,
								Map<String, Object> _parameters)
																	throws FPMException{

		OutputStream outputStream = null;
		try{

			String fileName = getFileName(_request, _session, _user, _parameters);
			String report = getReportTemplate(_request, _session, _user, _parameters);

			// Write out to client.
			HttpServletResponse response = this.getResponse();
			response.setContentType("application/pdf");
			// Characters that could break out of the header value are replaced.
			String safeFileName = (fileName != null) ? fileName.replaceAll("[\\r\\n\"]", "_") : fileName;
			response.setHeader("Content-Disposition", "inline; filename=\"" + safeFileName + ".pdf\"");
			outputStream = response.getOutputStream();
			generateReport(_request, _session, _user, report, _parameters, outputStream);

		}catch (FPMException e){
			// A failed report leaves the response uncommitted, so the error page can still be sent.
			outputStream = null;
			LogUtils.createLog(_session, _user.getId(), "framework", _user.getLocale(), ConfigManager.getAvaliableInstance().getApplication(_session), e);
			throw e;
		}catch (Exception e){
			outputStream = null;
			FPMException exception = new FPMException(e);
			LogUtils.createLog(_session, _user.getId(), "framework", _user.getLocale(), ConfigManager.getAvaliableInstance().getApplication(_session), exception);
			throw exception;
		}finally{
			if (outputStream != null){

				try{
					outputStream.flush();
				}catch (IOException e){
					e.printStackTrace();
				}
				try{
					outputStream.close();
				}catch (IOException e){
					e.printStackTrace();
				}

			}

		}
	}

}
