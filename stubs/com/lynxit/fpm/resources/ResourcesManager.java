/*
 * Stand-in for the process engine's resource registry (com.lynxit.fpm), which no registry serves.
 * Every resource registers under its id when created; at the end of a run the engine closes the
 * instances that run's thread took.
 */
package com.lynxit.fpm.resources;

import com.lynxit.fpm.resources.support.ResourceSupport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourcesManager {
	private static final ResourcesManager instance = new ResourcesManager();

	private final Map<String, ResourceSupport<?>> resources = new ConcurrentHashMap<String, ResourceSupport<?>>();

	public static ResourcesManager getInstance() {
		return instance;
	}

	public void register(ResourceSupport<?> _resource) {
		resources.put(_resource.getId(), _resource);
	}

	@SuppressWarnings("unchecked")
	public <T> Resource<T> getResource(ResourceId _id) {
		return (Resource<T>) resources.get(_id.getName());
	}

	public void closeCurrentInstances() {
		for (ResourceSupport<?> resource : resources.values())
			resource.closeCurrentInstance();
	}
}
