/*
 * Builds an exception whose type, message key and default message are given at construction rather
 * than taken from a fixed dictionary. A null in any of the three falls back to the matching value
 * of BasicErrorDict.UNEXPECTED_ERROR. A caller passes either a plain string cause, which is kept
 * apart and read back through getStringCause, or a Throwable, which goes to the superclass
 * constructor.
 */
package com.quarino.exception;

import com.quarino.exception.dict.BasicErrorDict;

public class FPMDynamicException extends FPMException {
	private static final long serialVersionUID = -4052564947697979356L;

	protected class FPMDynamicExceptionMessage implements FPMExceptionMessage {
		protected FPMExceptionType exceptionType = null;
		protected String messageKey = null;
		protected String defaultMessage = null;
		
		public FPMDynamicExceptionMessage (FPMExceptionType _exceptionType, String _messageKey, String _defaultMessage) {
			this.exceptionType = _exceptionType!=null?_exceptionType:BasicErrorDict.UNEXPECTED_ERROR.getType();
			this.messageKey = _messageKey!=null?_messageKey:BasicErrorDict.UNEXPECTED_ERROR.getMessageKey();
			this.defaultMessage = _defaultMessage!=null?_defaultMessage:BasicErrorDict.UNEXPECTED_ERROR.getDefaultMessage();
		}

		public FPMExceptionType getType() {
			return exceptionType;
		}

		public String getMessageKey() {
			return messageKey;
		}

		public String getDefaultMessage() {
			return defaultMessage;
		}
	}

	protected String cause = null;

	public FPMDynamicException(FPMExceptionType _exceptionType, String _messageKey, String _defaultMessage, Object[] _arguments, String _cause)  {
		super();
		this.message = new FPMDynamicExceptionMessage(_exceptionType, _messageKey, _defaultMessage);
		this.arguments = _arguments;
		this.cause = _cause;
	}

	/**
	 * This constructor does not set the string cause, so getStringCause returns null for
	 * exceptions built here.
	 */
	public FPMDynamicException(FPMExceptionType _exceptionType, String _messageKey, String _defaultMessage, Object[] _arguments, Throwable _cause)  {
		super(_cause);
		this.message = new FPMDynamicExceptionMessage(_exceptionType, _messageKey, _defaultMessage);
		this.arguments = _arguments;
	}

	public String getStringCause() {
		return cause;
	}

}
