/*
 * Wraps one HTTP exchange as an event fired by a ServletEventProducer, so process nodes can read
 * the request and write the response. Nearly every method forwards straight to the underlying
 * HttpExchange, so the usual exchange rules apply. sendResponseHeaders must be called before the
 * response body is written, and close must be called to finish the exchange. With debug logging
 * enabled, the constructor logs the incoming request, and close logs the response code and headers
 * before the exchange is closed.
 */
package com.quarino.fpm.resources.httpserver.events.servlet;

import com.quarino.fpm.resources.httpserver.events.HttpEvent;
import com.quarino.fpm.resources.httpserver.events.HttpEventAdapter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class ServletEvent extends HttpEvent implements HttpEventAdapter {

    private static final Logger logger = Logger.getLogger(ServletEvent.class);
    
    private static final long serialVersionUID = 1182757994593899936L;

    /**
     * The producer is kept here with its concrete type, next to the more general producer passed
     * to the base.
     */
    protected ServletEventProducer eventProducer = null;
    /**
     * The event never replaces this exchange, and every forwarding method below reads or writes
     * it.
     */
    protected HttpExchange httpExchange = null;

    public ServletEvent(ServletEventProducer _producer, HttpExchange _httpExchange) {
        
        super(_producer);

        this.eventProducer = _producer;
        this.httpExchange = _httpExchange;
        
        // The request summary is built only when debug logging is on, so requests do no extra
        // string work otherwise.
        if (ServletEvent.logger.isDebugEnabled()) {
            
            StringBuffer buffer = new StringBuffer();
            
            buffer.append("---------------------------------------> Received request at [");
            buffer.append(Calendar.getInstance().getTime());
            buffer.append("]:\n");
            buffer.append("protocol=");
            buffer.append(this.httpExchange.getProtocol());
            buffer.append("remoteAddress=");
            buffer.append(this.httpExchange.getRemoteAddress());
            buffer.append("localAddress=");
            buffer.append(this.httpExchange.getLocalAddress());
            buffer.append("requestURI=");
            buffer.append(this.httpExchange.getRequestURI());
            buffer.append("requestHeaders=");
            buffer.append(this.httpExchange.getRequestHeaders());
            
            // Only the protocol, addresses, URI and headers are logged. The request body is never
            // read here, so it stays unconsumed for the nodes that handle the event.
            ServletEvent.logger.debug(buffer);
        }
    }

    /**
     * Ends the exchange. After this call, neither the request stream nor the response stream may
     * be used.
     */
    public void close() {
        
        StringBuffer buffer = null;
        
        if (ServletEvent.logger.isDebugEnabled()) {
         
            buffer = new StringBuffer();
            
            buffer.append("---------------------------------------> Response request at [");
            buffer.append(Calendar.getInstance().getTime());
            buffer.append("]:\n");
            buffer.append("protocol=");
            buffer.append(this.httpExchange.getProtocol());
            buffer.append("remoteAddress=");
            buffer.append(this.httpExchange.getRemoteAddress());
            buffer.append("localAddress=");
            buffer.append(this.httpExchange.getLocalAddress());
            buffer.append("responseCode=");
            // Before sendResponseHeaders has been called, the exchange reports -1 as the response
            // code.
            buffer.append(this.httpExchange.getResponseCode());
            buffer.append("responseHeaders=");
            buffer.append(this.httpExchange.getResponseHeaders());
            
            ServletEvent.logger.debug(buffer);
        }
        
        // Closing the exchange also closes its streams, which finishes the response for the
        // client.
        this.httpExchange.close();
    }

    public Object getAttribute(String _name) {
        
        return this.httpExchange.getAttribute(_name);
    }

    public HttpContext getHttpContext() {
        
        return this.httpExchange.getHttpContext();
    }

    public InetSocketAddress getLocalAddress() {
        
        return this.httpExchange.getLocalAddress();
    }

    public HttpPrincipal getPrincipal() {
        
        return this.httpExchange.getPrincipal();
    }

    public String getProtocol() {
        
        return this.httpExchange.getProtocol();
    }

    public InetSocketAddress getRemoteAddress() {
        
        return this.httpExchange.getRemoteAddress();
    }

    public InputStream getRequestBody() {
        
        return this.httpExchange.getRequestBody();
    }

    public Headers getRequestHeaders() {
        
        return this.httpExchange.getRequestHeaders();
    }

    public String getRequestMethod() {
        
        return this.httpExchange.getRequestMethod();
    }

    public URI getRequestURI() {
        
        return this.httpExchange.getRequestURI();
    }

    /**
     * Anything written to this stream is sent only after sendResponseHeaders has been called.
     */
    public OutputStream getResponseBody() {
        
        return this.httpExchange.getResponseBody();
    }

    public int getResponseCode() {
        
        return this.httpExchange.getResponseCode();
    }

    public Headers getResponseHeaders() {
        
        return this.httpExchange.getResponseHeaders();
    }

    /**
     * A length of 0 selects chunked encoding of any size, and -1 means no body will be sent. A
     * positive value fixes the body size in bytes, for example 42 for a 42-byte reply.
     */
    public void sendResponseHeaders(int _resonseCode, long _responseLength) throws IOException {
        
        this.httpExchange.sendResponseHeaders(_resonseCode, _responseLength);
    }

    public void setAttribute(String _name, Object _value) {
        
        this.httpExchange.setAttribute(_name, _value);
    }

    /**
     * This replaces the streams that getRequestBody and getResponseBody return, for example to
     * filter them. A null argument keeps the existing stream.
     */
    public void setStreams(InputStream _inputStream, OutputStream _outputStream) {
        
        this.httpExchange.setStreams(_inputStream, _outputStream);
    }
}
