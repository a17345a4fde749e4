/*
 * Stand-in for the process engine's business process (com.lynxit.fpm), which no registry serves.
 * One run of a flow: its id, its user and ONE context map, kept per thread while the run lasts.
 */
package com.lynxit.fpm.process;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BusinessProcess {
	private static final ThreadLocal<BusinessProcess> current = new ThreadLocal<BusinessProcess>();

	private final String id;
	private final String userId;
	private final Map<String, Object> context = new HashMap<String, Object>();

	public BusinessProcess(String _userId) {
		this.id = UUID.randomUUID().toString();
		this.userId = _userId;
	}

	/**
	 * The run of this thread; a thread that runs nodes outside any event gets its own.
	 */
	public static BusinessProcess getCurrent() {
		if (current.get() == null)
			current.set(new BusinessProcess(null));
		return current.get();
	}

	public static void setCurrent(BusinessProcess _process) {
		current.set(_process);
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public Object getContextAttribute(String _name) {
		return context.get(_name);
	}

	public void setContextAttribute(String _name, Object _value) {
		context.put(_name, _value);
	}

	public Map<String, Object> getBusinessProcessContext() {
		return context;
	}
}
