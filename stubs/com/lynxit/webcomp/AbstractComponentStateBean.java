/*
 * Stand-in for the web component library's state bean (com.lynxit.webcomp), which no registry serves.
 * A state bean keeps the state of one page component, under its id, across requests.
 */
package com.lynxit.webcomp;

import java.io.Serializable;

public abstract class AbstractComponentStateBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;

	protected AbstractComponentStateBean(String _id) {
		id = _id;
	}

	public String getId() {
		return id;
	}
}
