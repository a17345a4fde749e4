/*
 * Stand-in for the process engine's helpers (com.lynxit.fpm), which no registry serves.
 */
package com.lynxit.fpm;

import com.lynxit.fpm.events.EventProducerSupport;

public class FPMUtils {

	/**
	 * The path of a producer in the engine, unique as its id is.
	 */
	public static String getUniquePath(EventProducerSupport<?> _producer) {
		return "/producers/" + _producer.getId();
	}
}
