/*
 * Stand-in for the process engine's configuration error (com.lynxit.fpm), which no registry serves.
 */
package com.lynxit.fpm.admin.config;

public class ConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String _message) {
		super(_message);
	}
}
