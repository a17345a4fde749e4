/*
 * Checked exception that carries an FPMExceptionMessage (type, key, default text) and an argument
 * array instead of a fixed text. getMessage fills the default text with the arguments through
 * StringUtils.formatMessage. The two-argument getMessage hands the key, default and arguments to
 * StringUtils for a bundle lookup. Constructors taking a cause use String.valueOf(cause) as the
 * only argument, so it fills {0}.
 */
package com.quarino.exception;

import java.util.Locale;

import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.utils.StringUtils;

/**
 * Checked exception of the framework: a message entry of a dictionary plus its arguments.
 */
public class FPMException extends Exception {
	private static final long serialVersionUID = 3305254394532176471L;

	protected FPMExceptionMessage message = null;
	protected Object[] arguments = null;

	/**
	 * Leaves message null. A subclass using this constructor must assign message before getType,
	 * getMessageKey, getDefaultMessage or getMessage run, since they all dereference it.
	 */
	protected FPMException() {
		super();
	}

	public FPMException(Throwable _cause) {
		// Example: a cause printing "java.io.IOException: x" becomes {0} of UNEXPECTED_ERROR's
		// "Unexpected error: {0}.".
		this(BasicErrorDict.UNEXPECTED_ERROR, new Object[] { String.valueOf(_cause) }, _cause);
	}

	public FPMException(FPMExceptionMessage _message) {
		this(_message, null, null);
	}

	public FPMException(FPMExceptionMessage _message, Object[] _arguments) {
		this(_message, _arguments, null);
	}

	public FPMException(FPMExceptionMessage _message, Throwable _cause) {
		this(_message, new Object[] { String.valueOf(_cause) }, _cause);
	}

	public FPMException(FPMExceptionMessage _message, Object[] _arguments, Throwable _cause) {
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
		// Returns the stored array itself, which is null when a constructor without arguments was
		// used.
		return arguments;
	}

	/**
	 * The default message with its arguments.
	 */
	@Override
	public String getMessage() {
		return StringUtils.formatMessage(getDefaultMessage(), arguments);
	}

	/**
	 * The message localized through the given bundle (or bundle name) and locale.
	 */
	public String getMessage(Object _bundle, Locale _locale) throws FPMException {
		return StringUtils.formatLocalizedMessage(_bundle, _locale, getMessageKey(), getDefaultMessage(), arguments);
	}
}
