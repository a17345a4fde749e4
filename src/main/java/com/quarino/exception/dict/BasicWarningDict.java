/*
 * Lists fixed warning messages, each pairing a message key with default text. getType returns
 * WARNING for every constant, so these entries fit wherever an FPMExceptionMessage is expected.
 */
package com.quarino.exception.dict;

import com.quarino.exception.FPMExceptionMessage;
import com.quarino.exception.FPMExceptionType;

public enum BasicWarningDict implements FPMExceptionMessage {
	ERRORS_IN_FIELDS("warning.some.fields.have.errors","Some fields have errors."),
	/**
	 * The default text has indexed placeholders {0} and {1} for two values.
	 */
	SECURITYCODE_TYPE_NOTACCEPTED("warning.security.id.type.not.accepted","SecurityId type {0} not accepted for security {1}."),
	TEMPLATE_LOADING_ERROR("download.action.template.load.fail", "Template not found.");
	
	private String key = null;
	private String defaultMessage = null;
	
	BasicWarningDict(String _key, String _defaultMessage) {
		key = _key;
		defaultMessage = _defaultMessage;
	}
	
	public String getMessageKey() {
		return key;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public FPMExceptionType getType() {
		return FPMExceptionType.WARNING;
	}
	
	
}
