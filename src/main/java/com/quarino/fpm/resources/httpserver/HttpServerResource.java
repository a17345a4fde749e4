/*
 * Runs one embedded JDK HTTP server for all consumers. init creates and starts it once on the
 * configured port, and terminate stops it and its worker pool. Each instance handed out is an
 * HTTPContextBinding that points back here, so every context is registered on or removed from this
 * single server. registerContext and unregisterContext use the server field directly, so init must
 * have run and terminate must not yet have run.
 */
package com.quarino.fpm.resources.httpserver;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.resources.support.ResourceSupport;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * HTTP Server Context.
 * 
 * 
 */

public class HttpServerResource extends ResourceSupport<HTTPContextBinding> {

    private final static Logger logger = Logger.getLogger(HttpServerResource.class);
    //  Configurable parameters
    private int endPointPort = 8090;
    /**
     * This value sets both the socket backlog and the size of the worker thread pool.
     */
    private int maximumQueuedIncommingConnections = 500;
    //  Instance data
    private HttpServer server = null;
    private ExecutorService executorThreads = null; 

    public HttpServerResource(String id) {
        super(id);
    }

    @Override
    public void init() throws Exception {

        // Repeated init calls keep the running server. A new server is built only after terminate
        // has cleared the field.
        if (this.server == null) {

            // The server listens on all local addresses at endPointPort. HttpServer.create throws
            // if the port cannot be bound, and the exception leaves init.
            this.server = HttpServer.create(new InetSocketAddress(this.endPointPort), this.maximumQueuedIncommingConnections);
            // The pool gets one worker thread per allowed queued connection, which is 500 threads
            // with the defaults.
            this.executorThreads = Executors.newFixedThreadPool(this.maximumQueuedIncommingConnections);
            // Requests are handled on the pool's threads rather than on the server's dispatcher
            // thread.
            this.server.setExecutor(this.executorThreads);
            this.server.start();            
        }
    }
    
    public HttpContext registerContext(final String _contextName) {
        
        HttpContext reply = null;
        
        // The JDK server throws IllegalArgumentException if a context with this path is already
        // registered.
        reply = this.server.createContext(_contextName);
                
        HttpServerResource.logger.info("[Server context registered] " + _contextName + " : http://" + this.server.getAddress().getAddress().getHostAddress() + ":" + this.server.getAddress().getPort() + _contextName);
        
        return reply;
    }
    
    public void unregisterContext(final String _contextName) {
        
        // Removing a path that has no context makes the JDK server throw IllegalArgumentException.
        this.server.removeContext(_contextName);
        
        HttpServerResource.logger.info("[Server context unregistered] " + _contextName + " : http://" + this.server.getAddress().getAddress().getHostAddress() + ":" + this.server.getAddress().getPort() + _contextName);
    }

    @Override
    public HTTPContextBinding getNewInstance() throws Exception {
        // Each binding only refers back to this resource, so any number of bindings can be created
        // cheaply.
        return new HTTPContextBinding(this);
    }

    /**
     * Closing a binding does nothing because bindings own no resources. Contexts stay registered
     * until they are removed explicitly.
     */
    @Override
    protected void closeInstance(HTTPContextBinding instance) {
    }

    @Override
    public void terminate() {
        if (this.server != null) {
            // The server waits at most one second for open exchanges to finish before it stops.
            this.server.stop(1);
            this.server = null;
            // The pool is shut down after the server has stopped, so no new exchanges reach it.
            // Tasks that are already running may still complete.
            this.executorThreads.shutdown();
            this.executorThreads = null;
        }
    }

    @Override
    public void test() throws Exception {
    }

    @ConfigParam(description = "Endpoint Port", required = false, defaultValue = "8080", dynamic = false)
    public int getEndPointPort() {
        return this.endPointPort;
    }

    public void setEndPointPort(int endPointPort) {
        this.endPointPort = endPointPort;
    }

    @ConfigParam(description = "Maximum queued incomming connections", required = false, defaultValue = "500", dynamic = false)
    public int getMaximumQueuedIncommingConnections() {
        return this.maximumQueuedIncommingConnections;
    }

    public void setMaximumQueuedIncommingConnections(int maximumQueuedIncommingConnections) {
        this.maximumQueuedIncommingConnections = maximumQueuedIncommingConnections;
    }
}
