/*
 * Turns files reported by the file-event support superclass into FileCreatedEvent instances.
 * computeChangesAndFireEvents takes the current listing and a map keyed by previously seen files
 * and picks the new files, or all current files when detectAlreadyExistentFiles is set. It skips
 * directories, checks that each file can be renamed, and fires an event for it, either waiting for
 * handling or not, depending on allowMultiThreading.
 */
package com.quarino.fpm.events;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.fileevents.FileCreatedEvent;
import com.lynxit.fpm.events.fileevents.FileEventProducerSupport;
import com.lynxit.utils.io.FileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

@NodeBeautifier(description = "StandardFileCreatedEventproducer", category = "LynxFramework")
public class StandardFileCreatedEventproducer extends FileEventProducerSupport<FileCreatedEvent> {

	final static Logger logger = Logger.getLogger(StandardFileCreatedEventproducer.class);
	private long waitTimeout_ = 10000;
	private boolean allowMultiThreading = false;
	private boolean detectAlreadyExistentFiles = false;


	public StandardFileCreatedEventproducer(String id) {
		super(id);
	}

	protected void computeChangesAndFireEvents(Collection<File> currentFiles, Map<File, Long> previousFiles, String userId) {
		@SuppressWarnings("unchecked")
		Collection<File> newFiles = detectAlreadyExistentFiles?currentFiles:(Collection<File>)CollectionUtils.subtract(currentFiles, previousFiles.keySet());

		for (File file:newFiles) {
			if (!file.isDirectory()) {
				try {
					// The file is renamed to a .tmp sibling through safeRename, given
					// waitTimeout_, then renamed back so the event refers to the original path. An
					// IOException skips that file's event and is logged as a release timeout.
					File safe = FileSystemUtils.safeRename(file,new File(file.getAbsolutePath()+".tmp"),true,waitTimeout_);
					safe.renameTo(file);

					FileCreatedEvent fileEvent = new FileCreatedEvent(this,file);
					fileEvent.setUserId(userId);

					if (allowMultiThreading) {
						fireEvent(fileEvent);
					} else {
						fireEventAndWaitExecution(fileEvent);
					}
				} catch (IOException e) {
					logger.warn("Timeout waiting for file "+file+" to be released.");
				}
			}

		}
	}


	@ConfigParam(required=false,description="timeout waiting for files to be released", defaultValue="10000")
	public long getWaitTimeout() {
		return waitTimeout_;
	}


	public void setWaitTimeout(long waitTimeout) {
		this.waitTimeout_ = waitTimeout;
	}


	@ConfigParam(required = true, defaultValue="false")
	public boolean isAllowMultiThreading() {
		return allowMultiThreading;
	}

	public void setAllowMultiThreading(boolean multiThread) {
		this.allowMultiThreading = multiThread;
	}
	
	@ConfigParam(required=false,description="Detect already existent files on FPM start", dynamic = false, defaultValue="false")
	public boolean isDetectAlreadyExistentFiles() {
		return detectAlreadyExistentFiles;
	}

	public void setDetectAlreadyExistentFiles(boolean detectAlreadyExistentFiles) {
		this.detectAlreadyExistentFiles = detectAlreadyExistentFiles;
	}
	
}
