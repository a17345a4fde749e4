/*
 * Stand-in for the process engine's directory watcher (com.lynxit.fpm), which no registry serves.
 * While started it lists the directory every pollingPeriod milliseconds and hands the listing and
 * the previous one (file and last modification; the first is the listing at start) to
 * computeChangesAndFireEvents.
 */
package com.lynxit.fpm.events.fileevents;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.Event;
import com.lynxit.fpm.events.EventProducerSupport;
import com.lynxit.fpm.process.ExecutionState;

import java.io.File;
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
			// the files there at start are the first listing, so only later ones are new
			previousFiles = list();
			timer = new Timer(getId(), true);
			timer.schedule(new TimerTask() {
				public void run() {
					if (isPaused())
						return;
					Map<File, Long> current = list();
					computeChangesAndFireEvents(current.keySet(), previousFiles, System.getProperty("user.name"));
					previousFiles = current;
				}
			}, 0, pollingPeriod);
		}
		setExecutionState(ExecutionState.STARTED);
	}

	private Map<File, Long> list() {
		Map<File, Long> reply = new HashMap<File, Long>();
		File[] listed = new File(directory).listFiles();
		for (File file : listed == null ? new File[0] : listed)
			reply.put(file, file.lastModified());
		return reply;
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
