/*
 * Stand-in for the process engine's directory watcher (com.lynxit.fpm), which no registry serves.
 * While started it lists the directory every pollingPeriod milliseconds and hands the listing and
 * the previous one (file and last modification) to computeChangesAndFireEvents.
 */
package com.lynxit.fpm.events.fileevents;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.Event;
import com.lynxit.fpm.events.EventProducerSupport;
import com.lynxit.fpm.process.ExecutionState;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FileEventProducerSupport<E extends Event> extends EventProducerSupport<E> {
	private String directory = null;
	private long pollingPeriod = 1000;
	private Timer timer = null;
	private Map<File, Long> previousFiles = new HashMap<File, Long>();

	public FileEventProducerSupport(String _id) {
		super(_id);
	}

	protected abstract void computeChangesAndFireEvents(Collection<File> _currentFiles, Map<File, Long> _previousFiles, String _userId);

	public void start() {
		if (timer == null) {
			timer = new Timer(getId(), true);
			timer.schedule(new TimerTask() {
				public void run() {
					if (isPaused())
						return;
					File[] listed = new File(directory).listFiles();
					Collection<File> current = listed == null ? Arrays.<File>asList() : Arrays.asList(listed);
					computeChangesAndFireEvents(current, previousFiles, System.getProperty("user.name"));
					Map<File, Long> seen = new HashMap<File, Long>();
					for (File file : current)
						seen.put(file, file.lastModified());
					previousFiles = seen;
				}
			}, 0, pollingPeriod);
		}
		setExecutionState(ExecutionState.STARTED);
	}

	public void pause() {
		setExecutionState(ExecutionState.PAUSED);
	}

	public void stop() {
		if (timer != null)
			timer.cancel();
		timer = null;
		previousFiles = new HashMap<File, Long>();
		setExecutionState(ExecutionState.STOPPED);
	}

	@ConfigParam(required = true, description = "directory watched")
	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String _directory) {
		this.directory = _directory;
	}

	@ConfigParam(defaultValue = "1000", description = "milliseconds between two listings")
	public long getPollingPeriod() {
		return pollingPeriod;
	}

	public void setPollingPeriod(long _pollingPeriod) {
		this.pollingPeriod = _pollingPeriod;
	}
}
