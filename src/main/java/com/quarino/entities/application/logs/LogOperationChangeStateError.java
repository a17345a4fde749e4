/*
 * Failed state-change log entry, stored under the discriminator "operation.changeState.error",
 * with an optional stack trace stored as a large object. Its widest constructor takes the level as
 * an argument, so only the shorter constructors fix it to ERROR. The no-argument one passes null,
 * which leaves Log's INFO default.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;

@Entity
@DiscriminatorValue("operation.changeState.error")
public class LogOperationChangeStateError extends LogOperationChangeState {
	private static final long serialVersionUID = 9170465470494171683L;
	
	// Internal attributes
	private String stackTrace = null;

	/**
	 * All arguments are null, so the stored level is INFO and there is no trace until the setters
	 * are used.
	 */
	public LogOperationChangeStateError() {
		this(null, null, null, null, null, null, null, null);
	}
	
	public LogOperationChangeStateError(Application _application, String _type, String _message, OperableAdapter _operation, Transition _transition, String _user) {
		this(_application, _type, _message, LogLevel.ERROR, _operation, _transition, _user, null);
	}
	
	/**
	 * Fixes the level to ERROR and adds the exception whose trace is stored.
	 */
	public LogOperationChangeStateError(Application _application, String _type, String _message, OperableAdapter _operation, Transition _transition, String _user, Throwable _exception) {
		this(_application, _type, _message, LogLevel.ERROR, _operation, _transition, _user, _exception);
	}
	
	public LogOperationChangeStateError(Application _application, String _type, String _message, LogLevel _level, OperableAdapter _operation, Transition _transition, String _user, Throwable _exception) {
		super(_application, _type, _message, _level, _operation, _transition, _user);
		// The trace is printed into memory, so the stored text matches what printStackTrace
		// writes, causes included.
		if (_exception != null) {
			StringWriter stringWritter = new StringWriter();
		    _exception.printStackTrace(new PrintWriter(stringWritter));
		    stackTrace = stringWritter.getBuffer().toString();
		}
	}

	/**
	 * Nullable because an entry built without an exception has no trace.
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
