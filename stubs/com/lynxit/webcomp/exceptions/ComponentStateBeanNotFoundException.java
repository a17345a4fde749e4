/*
 * Stand-in for the web component library's exception (com.lynxit.webcomp), which no registry serves.
 * Thrown when a container holds no component under the id asked for.
 */
package com.lynxit.webcomp.exceptions;

public class ComponentStateBeanNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ComponentStateBeanNotFoundException(String _id) {
		super("Component state bean not found: " + _id);
	}
}
