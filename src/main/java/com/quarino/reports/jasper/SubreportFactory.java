package com.quarino.reports.jasper;

import com.quarino.exception.FPMException;
import com.quarino.reports.ReportBean;
import com.quarino.reports.ReportEnginesDict;
import com.quarino.reports.ReportsCache;
import com.quarino.reports.adapters.ReportEngineAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JasperReport;

/**
 * This class is a factory of subreports. Every time that a directive in the master
 * report requires a subreport this class will hold the intelligence about to obtain
 * to transform the intruction to get the specific subreport.<br>
 *
 * @see ReportsCache ReportsCache:This is the class that is used to get the subreport.
 */
public class SubreportFactory implements Serializable {

	private static final long serialVersionUID = -23485608777701463L;

	/**
	 * This is the parameter identifier to the <code>SubreportFactory</code> object
	 * that can be included in a list of parameters. See {@link #SubreportFactory(Map)}
	 * such Map containing parameters. The receiver must convert the object found in the map
	 * to the <code>SubreportFactory</code> and get the needed subreports.
	 */
	public static final String SUBREPORT_FACTORY = "SUBREPORT_FACTORY";

	private final Map<String, Object> parameters = new  HashMap<String, Object>(15);

	/**
	 * The factory take the parameters to be preserved to resolve the subreports.
	 * It takes a copy of them since this will be changed to all it associated
	 * resource: jrxml, jasper, etc. Any object to which the parameter set as
	 * value to their corresponding key. The changes returned can be changes due
	 * en evaluation of them on the scriptles definitions of several formulas
	 * in the report.
	 *
	 * @param _parameters Set of parameters to use in the subreport definition.
	 */
	public SubreportFactory (Map<String, Object> _parameters){

		Iterator<String> it = _parameters.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			parameters.put(key, _parameters.get(key));

		}

	}

	public JasperReport getSubReport(String _subreport) throws FPMException {

		JasperReport reply = null;
		ReportBean reportBean = ReportsCache.getReport((String)parameters.get(ReportEngineAdapter.BASEPATH),
															ReportEnginesDict.JASPERREPORTS,
															(Locale)parameters.get(ReportEngineAdapter.LOCALE),
															_subreport);

		reply = (JasperReport)reportBean.getReport();
		return reply;
	}



}
