package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Rows share TB_LOGS and all LogServiceCall columns, are marked "webservices.error", and add
 * STACKTRACE.
 */
@Entity
@DiscriminatorValue("webservices.error")
public class LogServiceCallError extends LogServiceCall {
	private static final long	serialVersionUID	= -1820030699447304967L;
	/** Stack trace of the error */
	private String				stackTrace			= null;

	public LogServiceCallError() {
		// The cast picks the Throwable constructor. An untyped null would match both the Throwable
		// and the String overload and would not compile.
		this(null, null, null, null, null, null, null, (Throwable)null, null);
	}

	/**
	 * Constructor with parameters
	 */
	public LogServiceCallError(Application _application, String _service,
			String _method, String _user) {
		this(_application, _service, _method, null, null, null, null, (Throwable)null, _user);
	}

	/**
	 * Constructor with parameters
	 * 
	 * @param _application Application to which is associated the log
	 * @param _service Service that was called
	 * @param _method Method that was invoked in the service error
	 * @param _request Parameter passed to the web service
	 * @param _requestDate Fecha de la llamada al servicio
	 * @param _user Usuario que realiza la llamada.
	 */
	public LogServiceCallError(Application _application,
			String _service, String _method, String _request, Date _requestDate,
			String _response, Date _responseDate,
			Throwable _exception, String _user) {
		// super sets the SERVICE_CALL type, message and level. The three setters after it must
		// follow it to overwrite them with SERVICE_ERROR_CALL. The fourth placeholder is the
		// exception message, or "" when there is no exception.
		super(_application, _service, _method, _request, _requestDate, _response, _responseDate, _user);
		this.setType(LogConfigDict.SERVICE_ERROR_CALL.getMessageKey());
		this.setMessage(StringUtils.formatMessage(
				LogConfigDict.SERVICE_ERROR_CALL.getDefaultMessage(),
				_service, _method, Calendar.getInstance().getTime(), (_exception != null ? _exception.getMessage() : ""))); 
		this.setLevel(LogConfigDict.SERVICE_ERROR_CALL.getLevel().getLevel());

		// Keeps the full printed trace, causes included. With no exception, stackTrace stays null.
		if (_exception != null) {
			StringWriter stringWritter = new StringWriter();
			_exception.printStackTrace(new PrintWriter(stringWritter));
			this.stackTrace = stringWritter.getBuffer().toString();
		}
	}

	
	/**
	 * Constructor with parameters
	 * 
	 * @param _application Application to which is associated the log
	 * @param _service Service that was called
	 * @param _method Method that was invoked in the service error
	 * @param _request Parameter passed to the web service
	 * @param _requestDate Fecha de la llamada al servicio
	 * @param _user Usuario que realiza la llamada.
	 */
	public LogServiceCallError(Application _application,
			String _service, String _method, String _request, Date _requestDate,
			String _response, Date _responseDate,
			String _error, String _user) {
		super(_application, _service, _method, _request, _requestDate, _response, _responseDate, _user);
		this.setType(LogConfigDict.SERVICE_ERROR_CALL.getMessageKey());
		this.setMessage(StringUtils.formatMessage(
				LogConfigDict.SERVICE_ERROR_CALL.getDefaultMessage(),
				_service, _method, Calendar.getInstance().getTime(), _error)); 
		this.setLevel(LogConfigDict.SERVICE_ERROR_CALL.getLevel().getLevel());

		// The error text serves both as the fourth message argument and as the stored trace.
		this.stackTrace = _error;
	}


	/**
	 * Transforma un LogServiceCall en LogServiceCallError a partir de una exception
	 * 
	 * @param _application Aplicación a la que está asociado el Log
	 * @param _logServiceCall Log de servicio al que se le debe agregar la exception
	 * @param _exception Excepción a agregar al log.
	 */
	public LogServiceCallError(Application _application, LogServiceCall _logServiceCall, 
			Throwable _exception) {
		// _logServiceCall and its auditor must be non-null. Its type and message are not kept;
		// both are rebuilt for SERVICE_ERROR_CALL with the current time.
		this(_application, _logServiceCall.getService(), _logServiceCall.getMethod(), 
				_logServiceCall.getRequest(), _logServiceCall.getRequestDate(), 
				_logServiceCall.getResponse(), _logServiceCall.getResponseDate(), 
				_exception, _logServiceCall.getAuditor().getCreationUser());
	}

	@Lob 
	@Column(name = "STACKTRACE", length = 32768, nullable = true)
	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stacktrace) {
		this.stackTrace = stacktrace;
	}
}
