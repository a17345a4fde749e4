/*
 * Stand-in for the process engine's node input (com.lynxit.fpm), which no registry serves.
 * T is the message type the node takes; callers may hand any object, as the engine does.
 */
package com.lynxit.fpm.nodes;

public interface OutputConnectable<T> {
	void process(Object _message) throws Exception;
}
