/*
 * Declares the severity type, message key and default text that each exception message supplies.
 */
package com.quarino.exception;

public interface FPMExceptionMessage {
	FPMExceptionType getType();
	String getMessageKey();
	String getDefaultMessage();
}
