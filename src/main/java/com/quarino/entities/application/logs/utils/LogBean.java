package com.quarino.entities.application.logs.utils;

/**
 * The Class LogBean.
 */
public class LogBean {

	/** The message. */
	private LogDictAdapter message = null;
	
	/** The parameters. */
	private Object[] parameters = null;
	
	/**
	 * Instantiates a new log bean.
	 *
	 * @param _message the _message
	 */
	public LogBean(LogDictAdapter _message){
		message = _message;
		// This starts with an empty array rather than null, so callers can read or iterate the
		// parameters without a null check.
		parameters = new Object[0];
	}
	
	/**
	 * Instantiates a new log bean.
	 *
	 * @param _message the _message
	 * @param _parameters the _parameters
	 */
	public LogBean(LogDictAdapter _message, Object[] _parameters){
		message = _message;
		// The array is kept by reference, not copied, and a null here stays null, unlike in the
		// one-argument constructor.
		parameters = _parameters;
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public LogDictAdapter getMessage() {
		return message;
	}

	/**
	 * Sets the message.
	 *
	 * @param logMessage the new message
	 */
	public void setMessage(LogDictAdapter logMessage) {
		this.message = logMessage;
	}

	/**
	 * Gets the parameters.
	 *
	 * @return the parameters
	 */
	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * Sets the parameters.
	 *
	 * @param logParams the new parameters
	 */
	public void setParameters(Object[] logParams) {
		this.parameters = logParams;
	}

	
}
