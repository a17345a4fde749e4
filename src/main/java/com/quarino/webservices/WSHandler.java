/*
 * Captures each SOAP message passing through a JAX-WS handler chain as indented XML text. Outbound
 * messages are stored as the request, inbound ones as the response, each with the time it was
 * seen, and faults are stored as fail. The JAX-WS callbacks do the common work and then call
 * abstract hooks that a subclass supplies, and the boolean those hooks return goes back to the
 * runtime. Conversion runs from SOAPMessage to a DOM Document to a string through two JAXP
 * transforms. Any error while capturing is logged and the callback returns true, so the exchange
 * continues.
 */
package com.quarino.webservices;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Instance fields hold the state of one exchange. setWebMethod starts a call and clears them, and
 * every message handled overwrites them, so they show the request, response and fault of that call.
 */
public abstract class WSHandler implements SOAPHandler<SOAPMessageContext>{
	protected static Logger logger = Logger.getLogger(WSLoggerHandler.class);
	protected String service = null;
	protected String method = null;
	protected String fail = null;
	protected String request = null;
	protected Date requestDate = null;
	protected String response = null;
	protected Date responseDate = null;
	/**
	 * Unlike the message fields, setWebMethod does not reset this, so it stays set across calls
	 * until setException is called again, for example with null.
	 */
	protected Throwable exception = null;
	
	/**
	 * Imposta il servizio chiamato.
	 * 
	 * @param _service servizio
	 */
	public void setService(String _service) {
		this.service = _service;
	}
	
	/**
	 * Metodo chiamato per la fruizione di una risorsa.
	 * 
	 * @param _method risorsa
	 */
	public void setWebMethod(String _method) {
		this.method = _method;
		// A new call starts: the messages and fault of the previous call are dropped.
		fail = request = response = null;
		requestDate = responseDate = null;
	}
	
	/**
	 * Inizializzazione dell'eventuale eccezione del servizio.
	 * 
	 * @param _exception l'eccezione avvenuta
	 */
	public void setException(Throwable _exception) {
		// A null argument clears the exception stored earlier.
		exception = _exception;
		// Only a real exception reaches the subclass hook, so internalSetException implementations
		// need no null check.
		if (_exception != null) {
			internalSetException(_exception);
		}
	}
	
	/**
	 * Inizializzazione dell'eventuale eccezione del servizio.
	 * 
	 * @param _exception l'eccezione avvenuta
	 */
	protected abstract void internalSetException(Throwable _exception);
	
	// Header SOAP gestiti dall'handler
	public Set<QName> getHeaders() {
		return getInternalHeaders();
	}
	
	protected abstract Set<QName> getInternalHeaders();
	
	public void close(MessageContext messageContext) {
		internalClose(messageContext);
	}
	
	protected abstract void internalClose(MessageContext messageContext);
	
	// This method is invoked on fault inbound/outbound messages
	public boolean handleFault(SOAPMessageContext soapMessageContext) {
		boolean reply = true;
		SOAPMessage soapMessage = null;
		Document document = null;
		String xml = null;
		
		try {
			soapMessage = soapMessageContext.getMessage();
			
			document = SOAPMessageToW3CDocument(soapMessage);
			
			xml = W3CDocumentToString(document);
			
			// Stored before the hook runs, so internalHandleFault can read the field as well as
			// its argument; a later fault overwrites an earlier one.
			fail = xml;
			
			reply = internalHandleFault(soapMessageContext, fail);
		} catch (Exception e) {
			// If reading or converting the message fails, fail keeps its previous value and the
			// method returns true, so fault processing goes on.
			logger.error(e.getMessage(), e);
		}
		
		return reply;
	}
	
	protected abstract boolean internalHandleFault(SOAPMessageContext soapMessageContext, String _fail);
	
	// This method is invoked on all inbound and outbound messages.
	public boolean handleMessage(SOAPMessageContext soapMessageContext) {
		boolean reply = true;
		SOAPMessage soapMessage = null;
		Document document = null;
		String xml = null;
		boolean outboundProperty = false;
		
		try {
			soapMessage = soapMessageContext.getMessage();
			
			document = SOAPMessageToW3CDocument(soapMessage);
			
			xml = W3CDocumentToString(document);
			
			// The runtime sets this flag to true for messages leaving this side; if it were
			// missing, the unboxing would throw, and the catch below would leave the fields
			// untouched and return true.
			outboundProperty = (Boolean) soapMessageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
			
			if (outboundProperty) {
				request = xml;
				// This is the time of capture, taken after the XML has been converted to text.
				requestDate = Calendar.getInstance().getTime();
				
				reply = handleOutboundMessage(soapMessageContext, request, requestDate);
			} else {
				response = xml;
				responseDate = Calendar.getInstance().getTime();

				reply = handleInboundMessage(soapMessageContext, response, responseDate);
			}
		} catch (Exception e) {
			// Returning true after a failure lets the message continue even though it was not
			// recorded.
			logger.error(e.getMessage(), e);
		}
		
		return reply;
	}

	public abstract boolean handleInboundMessage(SOAPMessageContext soapMessageContext, String _message, Date _date);
	
	public abstract boolean handleOutboundMessage(SOAPMessageContext soapMessageContext, String _message, Date _date);
	
	protected String W3CDocumentToString(Document document) throws Exception {
		String reply = null;
		StringWriter writer = null;
		TransformerFactory transformerFactory = null;
		Transformer transformer = null;
		
		writer = new StringWriter();
		transformerFactory = TransformerFactory.newInstance();
		transformer = transformerFactory.newTransformer();
		
		// With no stylesheet, newTransformer gives an identity transform, so the DOM is written
		// unchanged apart from the indentation set here.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");			
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");			
	    transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");	
	 
	    transformer.transform(new DOMSource(document), new StreamResult(writer));			
	 
	    reply = writer.toString();
	 
	    writer.close();
	    
	    return reply;
	}
	
	protected Document SOAPMessageToW3CDocument(SOAPMessage soapMessage) throws Exception {
		Document reply = null;
		Source source = null;
		TransformerFactory transformerFactory = null;
		Transformer transformer = null;
		DOMResult result = null;
		
		result = new DOMResult();
		// getContent returns the SOAP part as a Source, and the identity transform below copies it
		// into a new DOM.
		source = soapMessage.getSOAPPart().getContent();
		
		transformerFactory = TransformerFactory.newInstance();
		transformer = transformerFactory.newTransformer();

		transformer.transform(source, result);
		
		// A DOMResult built with no node receives a new Document created by the transformer, so
		// this cast holds.
		reply = (Document)result.getNode();
		
	    return reply;
	}
	
	public String getMethod() {
		return method;
	}
	
	public String getFail() {
		return fail;
	}
	
	public String getRequest() {
		return request;
	}
	
	public Date getRequestDate() {
		return requestDate;
	}
	
	public String getResponse() {
		return response;
	}
	
	public Date getResponseDate() {
		return responseDate;
	}
	
	public Throwable getException() {
		return exception;
	}
}
