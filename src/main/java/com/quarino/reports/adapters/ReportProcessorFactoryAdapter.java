package com.quarino.reports.adapters;

import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;

import org.hibernate.Session;

/**
 * This interface holds the implementation to obtain an specific instance of <code>ReportProcessorAdapter</code>
 * given some parameters.
 */
public interface ReportProcessorFactoryAdapter {

	/**
	 * Based on the information received in the parameters this method must return a concrete implementation of
	 * <code>ReportProcessorAdapter</code> to process the holded data for a correct report generation.<br><br>
	 *
	 * <b>Usage scenarios</b>: In those cases where a report with a complex datasource must be processed: A collection,
	 * a complex query, several datasources to bee updated, etc.. Each component of the process can have
	 * a specific report processor.
	 *
	 * @param _appSession A database connection.
	 * @param _report The name, indetifier or any element which can represent a specific report.
	 * @param _loggedUser The information about the user is running this process. This can be <code>null</code> since some times
	 * 					system called processes.
	 * @return A report processor which can process data in an unique way.
	 * @throws FPMException launched when anything goes wrong.
	 */
	public ReportProcessorAdapter getReportProcessor(Session _appSession, String _report, LoggedUser _loggedUser) throws FPMException;

}
