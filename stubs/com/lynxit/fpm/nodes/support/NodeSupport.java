/*
 * Stand-in for the process engine's node base (com.lynxit.fpm), which no registry serves: the
 * business process of the current run and the exception exit. With no exception node connected,
 * a failure keeps propagating to the caller.
 */
package com.lynxit.fpm.nodes.support;

import com.lynxit.fpm.nodes.exception.ExceptionConnectable;
import com.lynxit.fpm.process.BusinessProcess;

public abstract class NodeSupport<I> {
	private ExceptionConnectable<? super I> nodeConnectedToException = null;

	public BusinessProcess getBusinessProcess() {
		return BusinessProcess.getCurrent();
	}

	public ExceptionConnectable<? super I> getNodeConnectedToException() {
		if (nodeConnectedToException == null)
			return (_exception, _message) -> {
				throw _exception;
			};
		return nodeConnectedToException;
	}

	public void connectNodeToException(ExceptionConnectable<? super I> _node) {
		this.nodeConnectedToException = _node;
	}
}
