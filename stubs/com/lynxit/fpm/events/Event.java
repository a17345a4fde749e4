/*
 * Stand-in for the process engine's event (com.lynxit.fpm), which no registry serves.
 */
package com.lynxit.fpm.events;

public interface Event {
}
