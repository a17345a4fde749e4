/*
 * Stand-in for the process engine's event base (com.lynxit.fpm), which no registry serves: the
 * producer that fired the event and when it was made.
 */
package com.lynxit.fpm.events;

import java.io.Serializable;
import java.util.Date;

public class EventSupport implements Event, Serializable {
	private static final long serialVersionUID = 1L;

	private final transient EventProducer producer;
	private final Date timestamp = new Date();

	public EventSupport(EventProducer _producer) {
		this.producer = _producer;
	}

	public EventProducer getProducer() {
		return producer;
	}

	public Date getTimestamp() {
		return timestamp;
	}
}
