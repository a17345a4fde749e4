/*
 * Stand-in for the process engine's one-exit node (com.lynxit.fpm), which no registry serves.
 * perform's result goes on to the node on the out exit; a failure of perform goes to the exception
 * exit and the out exit is not followed. Failures further down propagate back to the caller.
 */
package com.lynxit.fpm.nodes.support;

import com.lynxit.fpm.nodes.OutputConnectable;

public abstract class SingleExitInternalNodeSupport<I, O> extends InternalNodeSupport<I> {
	private OutputConnectable<? super O> nodeConnectedToOut = null;

	protected abstract O perform(I _message) throws Exception;

	@Override
	@SuppressWarnings("unchecked")
	public void process(Object _message) throws Exception {
		O reply = null;
		try {
			reply = perform((I) _message);
		} catch (Exception e) {
			getNodeConnectedToException().processException(e, (I) _message);
			return;
		}
		if (nodeConnectedToOut != null)
			nodeConnectedToOut.process(reply);
	}

	@Override
	protected void processMessage(I _message) throws Exception {
		process(_message);
	}

	public OutputConnectable<? super O> getNodeConnectedToOut() {
		return nodeConnectedToOut;
	}

	public void connectNodeToOut(OutputConnectable<? super O> _node) {
		this.nodeConnectedToOut = _node;
	}
}
