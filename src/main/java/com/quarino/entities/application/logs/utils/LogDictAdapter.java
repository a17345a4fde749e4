package com.quarino.entities.application.logs.utils;

/**
 * The Interface LogDictAdapter.
 */
public interface LogDictAdapter {

	/**
	 * Gets the message key.
	 *
	 * @return the message key
	 */
	public String getMessageKey();
	
	/**
	 * Gets the default message.
	 *
	 * @return the default message
	 */
	public String getDefaultMessage();
	
	/**
	 * Gets the level.
	 *
	 * @return the level
	 */
	public LogLevel getLevel();
	
}
