/*
 * Stand-in for the process engine's exception node (com.lynxit.fpm), which no registry serves.
 * It is connected to other nodes' exception exits; rethrowing keeps the exception propagating.
 */
package com.lynxit.fpm.nodes.exception;

import com.lynxit.fpm.nodes.support.NodeSupport;

public abstract class ExceptionNodeSupport<T> extends NodeSupport<T> implements ExceptionConnectable<T> {

	public abstract void processException(Exception _exception, T _message) throws Exception;
}
