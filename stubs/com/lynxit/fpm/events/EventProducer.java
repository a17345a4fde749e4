/*
 * Stand-in for the process engine's event producer (com.lynxit.fpm), which no registry serves: the
 * engine starts, pauses and stops it.
 */
package com.lynxit.fpm.events;

public interface EventProducer {
	void start() throws Exception;

	void stop() throws Exception;

	void pause() throws Exception;
}
