package com.quarino.fpm.resources.httpserver.events.servlet;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.quarino.fpm.resources.httpserver.events.HttpEventProducerSupport;

/**
 * HTTP Event producer - registers a handler on the bound HTTP context that fires
 * a <tt>ServletEvent</tt> for each received request.
 * 
 * 
 */
@NodeBeautifier(
        smallIcon="../../../../../../lynxit/fpm/events/event_16.gif",
        largeIcon="../../../../../../lynxit/fpm/events/event_32.gif"
    )
public class ServletEventProducer extends HttpEventProducerSupport<ServletEvent> {
 
    /**
     * One handler instance is shared by every request on this producer's context.
     */
    private ServletEventFactory eventFactory = null;

    public ServletEventProducer(String id) {
        super(id);
        // Not waiting frees the dispatch thread, so the exchange stays open until the flow calls
        // close on the event.
        this.waitExecutionTermination = false;
        this.eventFactory = new ServletEventFactory(this);
    }
    
    @Override
    public void start() throws Exception {
        super.start();
        // Must follow super.start(), which creates the context this handler is attached to.
        this.context.setHandler(this.eventFactory);
    }
}
