/*
 * Stand-in for the web framework's authentication failure (com.lynxit.xweb), which no registry serves.
 */
package com.lynxit.xweb.auth;

public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String _message) {
		super(_message);
	}
}
