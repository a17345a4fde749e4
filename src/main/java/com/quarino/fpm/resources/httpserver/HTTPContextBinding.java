/*
 * Handle given out by HttpServerResource that lets consumers add and remove contexts on the shared
 * HTTP server.
 */
package com.quarino.fpm.resources.httpserver;

import com.sun.net.httpserver.HttpContext;

public class HTTPContextBinding {
    
    private HttpServerResource server = null;
    
    public HTTPContextBinding(HttpServerResource _server) {
        this.server = _server;
    }
    
    public final HttpContext registerContext(final String _contextName) {
        return this.server.registerContext(_contextName);
    }
    
    public final void unregisterContext(final String _contextName) {
        this.server.unregisterContext(_contextName);
    }
}
