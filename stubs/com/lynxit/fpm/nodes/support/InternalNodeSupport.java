/*
 * Stand-in for the process engine's inner node (com.lynxit.fpm), which no registry serves.
 * The engine hands each message to process, which runs processMessage; a failure goes to the
 * exception exit.
 */
package com.lynxit.fpm.nodes.support;

import com.lynxit.fpm.nodes.OutputConnectable;

public abstract class InternalNodeSupport<I> extends NodeSupport<I> implements OutputConnectable<I> {

	@SuppressWarnings("unchecked")
	public void process(Object _message) throws Exception {
		try {
			processMessage((I) _message);
		} catch (Exception e) {
			getNodeConnectedToException().processException(e, (I) _message);
		}
	}

	protected abstract void processMessage(I _message) throws Exception;
}
