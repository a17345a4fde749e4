/*
 * Stand-in for the process engine's expression function library base (com.lynxit.fpm), which no
 * registry serves. The engine binds a library to the node whose parameters it evaluates.
 */
package com.lynxit.fpm.functionlibraries;

import com.lynxit.fpm.nodes.support.NodeSupport;

public abstract class FunctionLibrarySupport {
	private NodeSupport<?> node = null;

	public NodeSupport<?> getNode() {
		return node;
	}

	public void setNode(NodeSupport<?> _node) {
		this.node = _node;
	}
}
