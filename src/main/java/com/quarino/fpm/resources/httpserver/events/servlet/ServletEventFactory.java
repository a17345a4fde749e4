/*
 * Serves as the HTTP handler on a producer's context: each request is wrapped in a new
 * ServletEvent and fired through that producer. Closing the exchange is left to whoever handles
 * the event.
 */
package com.quarino.fpm.resources.httpserver.events.servlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ServletEventFactory implements HttpHandler {
    
    protected ServletEventProducer eventProducer = null;

    public ServletEventFactory(ServletEventProducer _eventProducer) {
        this.eventProducer = _eventProducer;
    }

    public void handle(HttpExchange _httpExchange) throws IOException {
        
        ServletEvent event = null;
        
        event = new ServletEvent(this.eventProducer, _httpExchange);
        this.eventProducer.fireEvent(event);        
    }
}
