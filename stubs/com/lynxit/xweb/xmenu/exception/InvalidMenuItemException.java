/*
 * Stand-in for the web framework's menu exception (com.lynxit.xweb), which no registry serves.
 */
package com.lynxit.xweb.xmenu.exception;

public class InvalidMenuItemException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidMenuItemException(String _message) {
		super(_message);
	}
}
