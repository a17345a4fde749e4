/*
 * Stand-in for the process engine's file event (com.lynxit.fpm), which no registry serves: the file
 * that appeared and the user the run is made for.
 */
package com.lynxit.fpm.events.fileevents;

import com.lynxit.fpm.events.EventProducer;
import com.lynxit.fpm.events.EventSupport;

import java.io.File;

public class FileCreatedEvent extends EventSupport {
	private static final long serialVersionUID = 1L;

	private final File file;
	private String userId = null;

	public FileCreatedEvent(EventProducer _producer, File _file) {
		super(_producer);
		this.file = _file;
	}

	public File getFile() {
		return file;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String _userId) {
		this.userId = _userId;
	}
}
