/*
 * Marker interface for events that HTTP event producers can fire.
 */
package com.quarino.fpm.resources.httpserver.events;

import com.lynxit.fpm.events.Event;

public interface HttpEventAdapter extends Event {
    
}
