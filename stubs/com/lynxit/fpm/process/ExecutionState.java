/*
 * Stand-in for the process engine's producer states (com.lynxit.fpm), which no registry serves.
 */
package com.lynxit.fpm.process;

public enum ExecutionState {
	STARTED, STOPPED, PAUSED
}
