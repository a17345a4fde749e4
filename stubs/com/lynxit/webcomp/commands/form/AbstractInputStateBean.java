/*
 * Stand-in for the web component library's input state bean (com.lynxit.webcomp), which no registry
 * serves. An input keeps its value and its last validation error.
 */
package com.lynxit.webcomp.commands.form;

import com.lynxit.webcomp.AbstractComponentStateBean;

public abstract class AbstractInputStateBean extends AbstractComponentStateBean {
	private static final long serialVersionUID = 1L;

	private Object objectValue;
	private ValidationException error;

	protected AbstractInputStateBean(String _id) {
		super(_id);
	}

	public Object getObjectValue() {
		return objectValue;
	}

	public void setObjectValue(Object _value) {
		objectValue = _value;
	}

	public ValidationException getError() {
		return error;
	}

	public void setError(ValidationException _error) {
		error = _error;
	}
}
