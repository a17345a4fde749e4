/*
 * Builds a log entity from the state WSHandler keeps for one call: a LogServiceCall when no fault
 * or exception was recorded, otherwise a LogServiceCallError. Read it after the exchange has
 * ended.
 */
package com.quarino.webservices;

import com.quarino.entities.application.logs.LogServiceCall;
import com.quarino.entities.application.logs.LogServiceCallError;

import org.apache.log4j.Logger;

public class WSDatabaseHandler extends WSLoggerHandler {

	protected static Logger logger = Logger.getLogger(WSDatabaseHandler.class);
	
	/**
	 * Recupera il log della comunicazione.
	 * 
	 * @return la comunicazione recuperata
	 */
	public LogServiceCall getLog() {
		LogServiceCall reply = null;
		
		if ((fail == null) && (exception == null)) {
			reply = new LogServiceCall(null, service, method, request, requestDate, response, responseDate, null);
		} else if (fail != null) {
			// When both are set, the SOAP fault text is logged and the exception is left out.
			reply = new LogServiceCallError(null, service, method, request, requestDate, response, responseDate, fail, null);
		} else {
			reply = new LogServiceCallError(null, service, method, request, requestDate, response, responseDate, exception, null);
		}
			
		return reply;
	}
}
