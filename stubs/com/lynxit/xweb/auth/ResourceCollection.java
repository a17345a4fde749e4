/*
 * Stand-in for the web framework's resource collection entity (com.lynxit.xweb), which no registry
 * serves: a named URL pattern, whether access to it is restricted, and the groups allowed in.
 */
package com.lynxit.xweb.auth;

import com.lynxit.xweb.hibernateentities.groups.Group;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_RESOURCE_COLLECTIONS")
public class ResourceCollection {
	@Id
	private String name;
	private String description;
	private String urlPattern;
	private boolean restrictionEnabled;
	@ManyToMany
	@JoinTable(name = "XWEB_RESOURCE_COLLECTION_GROUPS")
	private Set<Group> groups = new HashSet<Group>();

	protected ResourceCollection() {
	}

	public ResourceCollection(String _name, String _description, String _urlPattern, boolean _restrictionEnabled) {
		name = _name;
		description = _description;
		urlPattern = _urlPattern;
		restrictionEnabled = _restrictionEnabled;
	}

	public Set<Group> getGroups() {
		return groups;
	}
}
