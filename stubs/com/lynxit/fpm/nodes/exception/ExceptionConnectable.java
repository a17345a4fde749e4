/*
 * Stand-in for the process engine's exception exit (com.lynxit.fpm), which no registry serves:
 * what a node hands its failure and message to. A throw means the exception keeps propagating.
 */
package com.lynxit.fpm.nodes.exception;

public interface ExceptionConnectable<T> {
	void processException(Exception _exception, T _message) throws Exception;
}
