/*
 * Stand-in for the process engine's resource base (com.lynxit.fpm), which no registry serves.
 * The engine calls init once, then each thread gets its own instance from getNewInstance on first
 * use, closed with closeInstance when its run ends; terminate at shutdown.
 */
package com.lynxit.fpm.resources.support;

import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.ResourcesManager;

public abstract class ResourceSupport<T> implements Resource<T> {
	private final String id;
	private final ThreadLocal<T> currentInstance = new ThreadLocal<T>();

	public ResourceSupport(String _id) {
		this.id = _id;
		ResourcesManager.getInstance().register(this);
	}

	public String getId() {
		return id;
	}

	public T getCurrentInstance() throws Exception {
		if (currentInstance.get() == null)
			currentInstance.set(getNewInstance());
		return currentInstance.get();
	}

	public void closeCurrentInstance() {
		T instance = currentInstance.get();
		currentInstance.remove();
		if (instance != null)
			closeInstance(instance);
	}

	public abstract void init() throws Exception;

	public abstract T getNewInstance() throws Exception;

	protected abstract void closeInstance(T _instance);

	public abstract void terminate();

	public abstract void test() throws Exception;
}
