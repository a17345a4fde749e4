/*
 * Concrete handler that only logs. It logs each message and fault at debug level and each service
 * exception at warn level with the service and method. Every boolean hook returns true so
 * processing continues, and it declares no SOAP headers.
 */
package com.quarino.webservices;

import java.util.Date;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;

public class WSLoggerHandler extends WSHandler {

	protected static Logger logger = Logger.getLogger(WSLoggerHandler.class);
	
	protected void internalSetException(Throwable _exception) {
		logger.warn("-------------------------------------->error calling [" + service + "/" + method + "]:\n" + _exception.getMessage(), _exception);
	}
	
	protected Set<QName> getInternalHeaders() {
		logger.debug("-------------------------------------->callme: getHeaders");
		// getHeaders passes this null straight back to the runtime.
		return null;			
	}
	
	protected void internalClose(MessageContext messageContext) {
		logger.debug("-------------------------------------->callme: close");
	}
	
	protected boolean internalHandleFault(SOAPMessageContext soapMessageContext, String _fail) {
		if (logger.isDebugEnabled()) {
			// Logs the field rather than the argument; WSHandler.handleFault assigns the field
			// just before calling, so both hold the same text.
			logger.debug("-------------------------------------->handleFault: " + fail);
		}
		
		return true;
	}
	
	public boolean handleInboundMessage(SOAPMessageContext soapMessageContext, String _message, Date _date) {
		if (logger.isDebugEnabled()) {
			logger.debug("-------------------------------------->handle Inbound Message: " + _message);
		}
		
		return true;
	}
	
	public boolean handleOutboundMessage(SOAPMessageContext soapMessageContext, String _message, Date _date) {
		if (logger.isDebugEnabled()) {
			logger.debug("-------------------------------------->handle Outbound Message: " + _message);
		}
		
		return true;
	}
}
