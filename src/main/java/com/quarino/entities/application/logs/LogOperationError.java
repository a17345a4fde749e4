/*
 * Operation error log entry, stored under the discriminator "operation.error" and created at ERROR
 * level by every constructor. It records the operation's class and id through LogOperation, plus
 * the printed stack trace of a Throwable when one is given.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;

import org.apache.commons.lang.StringUtils;

@Entity
@DiscriminatorValue("operation.error")
public class LogOperationError extends LogOperation {
	private static final long serialVersionUID = -6088898174368903762L;
	
	// Internal attributes
	private String stackTrace = null;
	
	public LogOperationError() {
		this(null, null, null, null, null);
	}
	
	public LogOperationError(Application _application, String _type, String _message, OperableAdapter _operation, String _user) {
		super(_application, _type, _message, LogLevel.ERROR, _operation, _user);
	}
		
	/**
	 * Fixes the type to "error" and abbreviates the exception message to the 1750-character
	 * MESSAGE limit. The exception must be non-null, because its message is read before anything
	 * else.
	 */
	public LogOperationError(Application _application, OperableAdapter _operation, Throwable _exception, String _user) {
		this(_application, "error", StringUtils.abbreviate(_exception.getMessage(), 1750), _operation, _exception, _user);
	}
	
	public LogOperationError(Application _application, String _type, String _message, OperableAdapter _operation, Throwable _exception, String _user) {
		super(_application, _type, _message, LogLevel.ERROR, _operation, _user);
		if (_exception != null) {
			// The trace is printed into memory, so the stored text matches what printStackTrace
			// writes.
			StringWriter stringWritter = new StringWriter();
		    _exception.printStackTrace(new PrintWriter(stringWritter));
		    stackTrace = stringWritter.getBuffer().toString();
		}
	}

	/**
	 * Nullable because entries built without an exception have no trace.
	 */
	@Lob
	@Column (name="STACKTRACE", nullable=true, length=32768)
	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

}
