/*
 * Stand-in for the web framework's group entity (com.lynxit.xweb), which no registry serves. System and
 * user groups share one table; a group knows the functions granted to it.
 */
package com.lynxit.xweb.hibernateentities.groups;

import com.lynxit.xweb.modules.hibernateentities.Function;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_GROUPS")
@DiscriminatorColumn(name = "GROUP_TYPE")
public abstract class Group {
	@Id
	private String id;
	private String description;
	@ManyToMany(mappedBy = "groups")
	private Set<Function> functions = new HashSet<Function>();

	public String getId() {
		return id;
	}

	public void setId(String _id) {
		id = _id;
	}

	public void setDescription(String _description) {
		description = _description;
	}

	public Set<Function> getFunctions() {
		return functions;
	}
}
