package com.quarino.reports.adapters;

import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;

import java.util.Collection;
import java.util.Map;

import org.hibernate.Session;

/**
 * Interface to transform a report request with specific parameters to a
 * generic collection of data.
 */
public interface ReportProcessorAdapter {

	/**
	 * Method in charge of obtain a {@link Collection} of data to be used in a report. The
	 * logic to accomplish the objective of the report must be included in this method
	 * in the case of the collection must be generated dynamically taking some
	 * values related to the {@link Map _parameters} received.
	 *
	 * @param _appSession Application session.
	 * @param _templateName The name of the report which data will be generated.
	 * @param _parameters The parameters to be used in the determine which part of the
	 * 					datamodel must be extracted.
	 * @param _loggedUser The user requesting the report. It can be <code>null</code>
	 * 					since some times system called processes.
	 * @return A <code>Collection</code> with data to be used in the requested report.
	 * @throws FPMException launched when anything goes wrong.
	 */
	public Collection getDataSource(Session _appSession,
									String _templateName,
									Map<String, Object> _parameters,
									LoggedUser _loggedUser)
																throws FPMException;

}
