/*
 * Extends the log node so that each record is written through LogUtils.createOperationLog and
 * carries the configured operation alongside everything the base record includes. The createLog
 * override repeats the base setup, lazily creating the argument list, and still passes null for
 * the exception.
 */
package com.quarino.fpm.nodes.logs;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LogOperationNodeTemplate<T> extends LogNodeTemplate<T> {

	/**
	 * Optional, so it may stay null, and it is handed to LogUtils as it is.
	 */
	protected OperableAdapter operation = null;
	
	@Override
	public void createLog(T _mex) throws Exception {
		if(arguments == null)
			arguments = new ArrayList<Object>();
		LogUtils.createOperationLog(dataSource.getCurrentInstance(), user, getConfigManager().getBundleName(), new Locale(locale), getApplication(dataSource), operation, getInternalLog(), arguments.toArray(), null, isCommitInNewTransaction());
		
	}
	
	@ConfigParam(required=false, dynamic=true, group="log", description="Operation")
	public OperableAdapter getOperation() {
		return operation;
	}

	public void setOperation(OperableAdapter operation) {
		this.operation = operation;
	}

}
