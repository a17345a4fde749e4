/*
 * Base type for HTTP-driven events. It hands the producing HTTP event producer to the event
 * support base.
 */
package com.quarino.fpm.resources.httpserver.events;

import com.lynxit.fpm.events.EventSupport;

public class HttpEvent extends EventSupport implements HttpEventAdapter {

	private static final long serialVersionUID = 3955711730002636232L;

	public HttpEvent(HttpEventProducerSupport<? extends HttpEventAdapter> producer) {
		super(producer);
	}

}
