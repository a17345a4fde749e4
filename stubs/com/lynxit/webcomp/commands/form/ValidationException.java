/*
 * Stand-in for the web component library's validation error (com.lynxit.webcomp), which no registry
 * serves. Its message is the message key; it names the component and the value that failed.
 */
package com.lynxit.webcomp.commands.form;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String componentId;
	private final String invalidValue;

	public ValidationException(String _messageKey, String _componentId, String _invalidValue) {
		super(_messageKey);
		componentId = _componentId;
		invalidValue = _invalidValue;
	}

	public String getComponentId() {
		return componentId;
	}

	public Object getInvalidValue() {
		return invalidValue;
	}
}
