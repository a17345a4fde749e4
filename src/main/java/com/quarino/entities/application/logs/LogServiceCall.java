package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Table;

/**
 * Shares TB_LOGS with the other Log types, marked "webservices", and adds indexes on the request
 * and response timestamp columns of that table.
 */
@Entity
@DiscriminatorValue("webservices")
@Table(appliesTo = "TB_LOGS", indexes = { @Index(name = "IDX_LOG_REQDATE", columnNames = "REQDTE"),
		@Index(name = "IDX_LOG_RESDATE", columnNames = "RESDTE") })
public class LogServiceCall extends Log {
	private static final long serialVersionUID = -1820030699447304967L;

	private String	service			= null;
	private String	method			= null;
	/** Parameters requested to the web service */
	private String	request			= null;
	/** Timestamp of the request */
	private Date	requestDate		= null;
	/** Response from the web service */
	private String	response		= null;
	/** Timestamp of the response */
	private Date	responseDate	= null;

	public LogServiceCall() {
		this(null, null, null, null, null, null, null, null);
	}

	/**
	 * Constructor with parameters
	 * 
	 * @param _application Application to which is associated this log
	 * @param _webservice Name of the web service that will be called
	 * @param _webMethod Name of the web method that will be invoked in the web
	 *        service
	 * @param _user User that is accessing to the Web Service
	 */
	public LogServiceCall(Application _application, String _webservice, String _webMethod, String _user) {
		this(_application, _webservice, _webMethod, null, null, null, null, _user);
	}

	/**
	 * Constructor with parameters.
	 * 
	 * @param _application Application to which is associated this log
	 * @param _service Name of the web service that was invoked
	 * @param _method Name of the web method that was invoked
	 * @param _request Parameters passed to the web service
	 * @param _requestDate Date time at which the request was issued
	 * @param _response Object returned by the web method
	 * @param _responseDate Date time at which the response was completed
	 * @param _user User that invoked the web service
	 */
	public LogServiceCall(Application _application, String _service,
			String _method, String _request,
			Date _requestDate, String _response,
			Date _responseDate, String _user) {
		// The message is stamped with the construction time, not with _requestDate. Its
		// placeholders are service, method and that time, in that order. Type, message and level
		// come from SERVICE_CALL; subclasses may overwrite them afterwards.
		super(_application, LogConfigDict.SERVICE_CALL.getMessageKey(),
				StringUtils.formatMessage(LogConfigDict.SERVICE_CALL.getDefaultMessage(),
						_service, _method, Calendar.getInstance().getTime()), 
				LogConfigDict.SERVICE_CALL.getLevel(), _user);
		// 128 matches the SERVICE and METHOD column lengths, so keep them in step. The setters
		// below store values as given, without this call.
		this.service = StringUtils.getSecureSizeValue(_service, 128, "");
		this.method = StringUtils.getSecureSizeValue(_method, 128, "");
		this.request = _request;
		// Dates go through the setters so that a copy is stored; later changes to the caller's
		// Date do not reach this log.
		this.setRequestDate(_requestDate);
		this.response = _response;
		this.setResponseDate(_responseDate);
	}

	/**
	 * Retrieves the web service invoked.
	 * 
	 * @return Name of the web service invoked.
	 */
	@Column(name = "SERVICE", length = 128, nullable = true)
	public String getService() {
		return service;
	}

	/**
	 * Assign the web service to be called.
	 * 
	 * @param service web service name to be set.
	 */
	public void setService(String service) {
		this.service = service;
	}

	/**
	 * Retrieves the web method invoked in the web service
	 * 
	 * @return Name of the web method invoked in the web service
	 */
	@Column(name = "METHOD", length = 128, nullable = true)
	public String getMethod() {
		return method;
	}

	/**
	 * Assign the web method that will be invoked in the web service.
	 * 
	 * @param webMethod name of the web method.
	 */
	public void setMethod(String webMethod) {
		this.method = webMethod;
	}

	/**
	 * Retrieves the request parameters made to the web service.
	 * 
	 * @return Parameters requested to the web service.
	 */
	@Lob
	@Column(name = "REQUEST", length = 32768, nullable = true)
	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REQDTE", nullable = true)
	public Date getRequestDate() {
		// Returns a copy, so changing the returned Date does not alter the stored timestamp. Null
		// stays null.
		Date reply = null;
		
		if (this.requestDate != null) {
			reply = new Date(this.requestDate.getTime());
		}
		
		return reply;
	}

	public void setRequestDate(Date _requestDate) {
		// Copies the value so that later changes to the argument do not reach the stored
		// timestamp.
		if (_requestDate != null) {
			this.requestDate = new Date(_requestDate.getTime());
		} else {
			this.requestDate = null;
		}
	}

	@Lob
	@Column(name = "RESPONSE", length = 32768, nullable = true)
	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "RESDTE", nullable = true)
	public Date getResponseDate() {
		Date reply = null;
		
		if (this.responseDate != null) {
			reply = new Date(this.responseDate.getTime());
		}
		
		return reply;
	}

	public void setResponseDate(Date _responseDate) {
		if (_responseDate != null) {
			this.responseDate = new Date(_responseDate.getTime());
		} else {
			this.responseDate = null;
		}
	}
}
