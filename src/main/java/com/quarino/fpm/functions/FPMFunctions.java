package com.quarino.fpm.functions;

import com.lynxit.fpm.functionlibraries.FunctionLibrarySupport;

public class FPMFunctions extends FunctionLibrarySupport
{
	/**
	 * Retrieves a param from BusinessProcess context
	 * @param _contextName context name to retrieve
	 * @return context value
	 */
	public Object getContextParam(String _contextName)
	{
		Object reply_ = null;
		
		// Each link is checked separately so the exception names the missing step instead of
		// surfacing as a NullPointerException.
		if (getNode() == null)
			throw new RuntimeException("Can't find node");
		
		if (getNode().getBusinessProcess() == null)
			throw new RuntimeException("Can't find BussinessProcess");
		
		if (getNode().getBusinessProcess().getBusinessProcessContext() == null)
			throw new RuntimeException("Can't find BussinessProcess context");
		
		reply_ = getNode().getBusinessProcess().getBusinessProcessContext().get(_contextName);
		return reply_;
	}
	
	/**
	 * Retrieves a param from BusinessProcess context
	 * @param _contextName context name to retrieve
	 * @return context value
	 */
	public String getContextStringParam(String _contextName)
	{
		String reply_ = null;
		
		// A null value passes the cast and returns null; a non-String value throws
		// ClassCastException.
		reply_ = (String)getContextParam(_contextName);
		
		return reply_;
	}	
}
