/*
 * Stand-in for the process engine's resource name (com.lynxit.fpm), which no registry serves.
 */
package com.lynxit.fpm.resources;

public class ResourceId {
	private final String name;

	public ResourceId(String _name) {
		this.name = _name;
	}

	public String getName() {
		return name;
	}
}
