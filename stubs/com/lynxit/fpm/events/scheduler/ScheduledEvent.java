/*
 * Stand-in for the process engine's scheduled event (com.lynxit.fpm), which no registry serves.
 */
package com.lynxit.fpm.events.scheduler;

import com.lynxit.fpm.events.EventProducer;
import com.lynxit.fpm.events.EventSupport;

public class ScheduledEvent extends EventSupport {
	private static final long serialVersionUID = 1L;

	public ScheduledEvent(EventProducer _producer) {
		super(_producer);
	}
}
