/*
 * Narrows operation logging to state changes. createLog writes through
 * LogUtils.createOperationStateChangeLog and adds the configured transition next to the operation.
 * Unlike the other log templates, this call takes no exception argument.
 */
package com.quarino.fpm.nodes.logs;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.logs.utils.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LogOperationStateChangeNodeTemplate<T> extends LogOperationNodeTemplate<T> {

	/**
	 * Optional and passed as it is, so a null transition reaches LogUtils unchanged.
	 */
	protected Transition transition = null;
	
	@Override
	public void createLog(T _mex) throws Exception {
		if(arguments == null)
			arguments = new ArrayList<Object>();
		LogUtils.createOperationStateChangeLog(dataSource.getCurrentInstance(), user, getConfigManager().getBundleName(), new Locale(locale), getApplication(dataSource), operation, transition, getInternalLog(), arguments.toArray(), isCommitInNewTransaction());
		
	}

	@ConfigParam(required=false, dynamic=true, group="log", description="Transition")
	public Transition getTransition() {
		return transition;
	}

	public void setTransition(Transition transition) {
		this.transition = transition;
	}

}
