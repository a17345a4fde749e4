package com.quarino.reports;

import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.reports.adapters.ReportProcessorAdapter;
import com.quarino.reports.adapters.ReportProcessorFactoryAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.hibernate.Session;

/**
 * <p>
 * Report processor factory default implementation
 * </p>
 */
public class DefaultReportProcessorFactory implements ReportProcessorFactoryAdapter
{
  /**
   * <p>
   * Report processor default implementation
   * </p>
   */
  private class DefaultReportProcessor implements ReportProcessorAdapter
  {
    /**
     * <p>
     * No dataSource managed
     * </p>
     * 
     * @param _session Session used for interact with system
     * @param _report Report template
     * @param _parameters Parameters report
     * @param _user Logged user enable report database
     * @return Report datasource if need
     */
    @SuppressWarnings("unchecked")
    public Collection getDataSource(Session _session, String _report, Map<String, Object> _parameters, LoggedUser _user)
    {
      // Always returns a new, empty collection and never null, so the caller can wrap it as a bean
      // data source with no rows. The session, template, parameters and user are ignored.
      return new ArrayList(0);
    }
  }

  /**
   * <p>
   * Report processor default implementation
   * </p>
   * 
   * @param _session Session used for interact with system
   * @param _report Report template
   * @return Report processor
   * @throws FPMException Manager error exception
   */
  public ReportProcessorAdapter getReportProcessor(Session _session, String _report, LoggedUser _user) throws FPMException
  {
    // A new processor is built on each call. It holds no state, so every template gets the same
    // empty data source.
    return new DefaultReportProcessor();
  }
}
