/*
 * Stand-in for the web component framework's form validation error (com.lynxit.webcomp), which no
 * registry serves. It carries the message key, the id of the component that failed and the value
 * that was refused.
 */
package com.lynxit.webcomp.commands.form;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	private String componentId = null;
	private Object invalidValue = null;

	public ValidationException(String _messageKey, String _componentId, String _invalidValue) {
		super(_messageKey);
		this.componentId = _componentId;
		this.invalidValue = _invalidValue;
	}

	public String getComponentId() {
		return componentId;
	}

	public Object getInvalidValue() {
		return invalidValue;
	}
}
