/*
 * Unchecked counterpart of FPMException with the same message entry and argument array. It has no
 * localized getMessage and no constructor taking only a message and a cause.
 */
package com.quarino.exception;

import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.utils.StringUtils;

/**
 * Unchecked twin of FPMException.
 */
public class FPMRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -2794623374513400581L;

	protected FPMExceptionMessage message = null;
	protected Object[] arguments = null;

	public FPMRuntimeException(Throwable _cause) {
		// The cause's text becomes argument {0}, the single placeholder of UNEXPECTED_ERROR.
		this(BasicErrorDict.UNEXPECTED_ERROR, new Object[] { String.valueOf(_cause) }, _cause);
	}

	public FPMRuntimeException(FPMExceptionMessage _message) {
		this(_message, null, null);
	}

	public FPMRuntimeException(FPMExceptionMessage _message, Object[] _arguments) {
		this(_message, _arguments, null);
	}

	public FPMRuntimeException(FPMExceptionMessage _message, Object[] _arguments, Throwable _cause) {
		super(_cause);
		this.message = _message;
		this.arguments = _arguments;
	}

	public FPMExceptionType getType() {
		return message.getType();
	}

	public String getMessageKey() {
		return message.getMessageKey();
	}

	public String getDefaultMessage() {
		return message.getDefaultMessage();
	}

	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public String getMessage() {
		// The text is built only from the default text and the arguments; no bundle is consulted.
		return StringUtils.formatMessage(getDefaultMessage(), arguments);
	}
}
