/*
 * Stand-in for the process engine's application domain (com.lynxit.fpm), which no registry serves:
 * the one domain of this engine and its execution context.
 */
package com.lynxit.fpm.process;

public class ApplicationDomain {
	private static final ApplicationDomain instance = new ApplicationDomain();

	private final ExecutionContext executionContext = new ExecutionContext();

	public static ApplicationDomain getInstance() {
		return instance;
	}

	public ExecutionContext getExecutionContext() {
		return executionContext;
	}
}
