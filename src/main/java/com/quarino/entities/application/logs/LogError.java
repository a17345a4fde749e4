/*
 * Error log entry stored in TB_LOGS under the discriminator "error" and created at ERROR level by
 * every constructor. It can carry the full printed stack trace of a Throwable as a large object.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.logs.utils.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;

import org.apache.commons.lang.StringUtils;

@Entity
@DiscriminatorValue("error")
public class LogError extends Log {
	private static final long serialVersionUID = 7114834894447687486L;
	
	// Internal attributes
	private String stackTrace = null;
	
	public LogError() {
		this(null, null, null, null);
	}
	
	public LogError(Application _application, String _type, String _message, String _user) {
		super(_application, _type, _message, LogLevel.ERROR, _user);
	}
		
	/**
	 * Fixes the type to "error" and abbreviates the exception message to 1750 characters, the
	 * MESSAGE column limit. The exception must be non-null, because its message is read before
	 * anything else.
	 */
	public LogError(Application _application, Throwable _exception, String _user) {
		this(_application, "error", StringUtils.abbreviate(_exception.getMessage(), 1750), _exception, _user);
	}
	
	public LogError(Application _application, String _type, String _message, Throwable _exception, String _user) {
		super(_application, _type, _message, LogLevel.ERROR, _user);
		if (_exception != null) {
			// The trace is printed into memory through a PrintWriter, so the stored text matches
			// what printStackTrace writes.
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
