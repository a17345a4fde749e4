/*
 * Carries failures from HttpService requests as a cause, a message, or a non-200 status code.
 */
package com.quarino.net.http;

import org.apache.commons.httpclient.HttpStatus;

public class HttpServiceException extends Exception {
	private static final long serialVersionUID = -5233016161140101159L;

	/**
	 * Constructor público con parámetro de mensaje.
	 */
	public HttpServiceException(String msg) {
		super(msg);
	}

	public HttpServiceException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public HttpServiceException(Throwable throwable) {
		super(throwable);
	}

	public HttpServiceException(int statusCode) {
		// For a code of 404 this gives "HTTP STATUS CODE 404 : Not Found".
		super("HTTP STATUS CODE " + statusCode + " : " + HttpStatus.getStatusText(statusCode));

	}
	
}
