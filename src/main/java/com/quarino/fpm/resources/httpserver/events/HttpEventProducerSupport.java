/*
 * Base for event producers whose input arrives over HTTP. start registers the configured context
 * name on the server reached through the HTTPContextBinding resource, and pause or stop removes
 * it. Subclasses attach their handler to the context field after super.start returns. Events are
 * raised through fireEvent, which either waits for the triggered execution to finish or returns at
 * once, depending on waitExecutionTermination. contextName and httpContextBinding must both be set
 * before start.
 */
package com.quarino.fpm.resources.httpserver.events;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.EventProducerSupport;
import com.lynxit.fpm.process.ExecutionState;
import com.lynxit.fpm.resources.Resource;
import com.quarino.fpm.resources.httpserver.HTTPContextBinding;
import com.sun.net.httpserver.HttpContext;

import javax.management.ObjectName;

/**
 * Supporting class for <tt>EventProducer</tt> implementations.
 *
 *
 */
@NodeBeautifier(
    smallIcon="../../../../../lynxit/fpm/events/event_16.gif",
    largeIcon="../../../../../lynxit/fpm/events/event_32.gif"
)
public abstract class HttpEventProducerSupport<HTTPEVENT extends HttpEventAdapter> extends EventProducerSupport<HTTPEVENT> {

    //  Configurable parameters
    protected String contextName = null;
    /**
     * start sets this field and stop clears it, so it is null before the producer has started.
     */
    protected HttpContext context = null;
    /**
     * This flag is true by default. A subclass can set it to false in its constructor to fire
     * events without waiting.
     */
    protected boolean waitExecutionTermination = true;
    
    private Resource<HTTPContextBinding> httpContextBinding = null;

    /**
     * Minimum constructor.
     * 
     * @param id event producer id
     */
    public HttpEventProducerSupport(String id) {
        super(id);
    }
    
    @Override
    public void start() throws Exception {
        
        this.setExecutionState(ExecutionState.STARTED);
        
        // Registering a context name that is already in use on the server throws
        // IllegalArgumentException out of start.
        this.context = this.httpContextBinding.getCurrentInstance().registerContext(this.contextName);
    }
    
    /**
     * Unregisters first (unless pause already did), then clears the context, and reports STOPPED
     * last.
     */
    @Override
    public void stop() throws Exception {
        
        // A paused producer has already removed its context, and removing it a second time would
        // make the server throw.
        if (!this.isPaused())
            this.httpContextBinding.getCurrentInstance().unregisterContext(this.contextName);
        
        this.context = null;
        
        this.setExecutionState(ExecutionState.STOPPED);
    }
    
    @Override
    public void pause() throws Exception {
    
        // The context field is kept during pause. Requests stop reaching the handler only because
        // the path is removed from the server.
        this.httpContextBinding.getCurrentInstance().unregisterContext(this.contextName);
        
        this.setExecutionState(ExecutionState.PAUSED);
    }
    
    @Override
    public String getCategoryName() {
        return "Commands";
    }

    @Override
    public String getCategoryDisplayName() {
        return "Commands";
    }

    @Override
    public String getTypeName() {
        return "Command";
    }

    @Override
    public ObjectName getParentObjectName() {
        return null;
    }
    
    @Override
    public void fireEvent(HTTPEVENT event) {
        // When the flag is true, the caller's thread is held until the execution started by the
        // event has ended.
        if (this.waitExecutionTermination) {
            super.fireEventAndWaitExecution(event);
        } else {
            // When the flag is false, the call returns without waiting for the execution to end.
            super.fireEvent(event);
        }
    }
    
    @ConfigParam(required=true, description="Context name", dynamic=false)
    public String getContextName() {
        return this.contextName;
    }

    /**
     * @param _contextName The context name to set.
     */
    public void setContextName(String _contextName) {
        this.contextName = _contextName;
    }
    
    @ConfigParam(required=true, description="QuickFix dispatcher")
    public Resource<HTTPContextBinding> getHttpContextBinding() {
        return this.httpContextBinding;
    }

    public void setHttpContextBinding(Resource<HTTPContextBinding> _contextBinding) {
        this.httpContextBinding = _contextBinding;
    }
}
