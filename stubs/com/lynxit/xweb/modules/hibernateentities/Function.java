/*
 * Stand-in for the web framework's function entity (com.lynxit.xweb), which no registry serves: one
 * function (an URL) of a module, and the groups it is granted to.
 */
package com.lynxit.xweb.modules.hibernateentities;

import com.lynxit.xweb.hibernateentities.groups.Group;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_FUNCTIONS")
public class Function {
	@EmbeddedId
	private FunctionKey key;
	private String url;
	private String name;
	@ManyToOne
	@JoinColumn(name = "moduleId", insertable = false, updatable = false)
	private Module module;
	@ManyToMany
	@JoinTable(name = "XWEB_FUNCTION_GROUPS")
	private Set<Group> groups = new HashSet<Group>();

	protected Function() {
	}

	public Function(String _code, String _url, String _name, Module _module) {
		key = new FunctionKey(_module.getId(), _code);
		url = _url;
		name = _name;
		module = _module;
	}

	public void addGroup(Group _group) {
		groups.add(_group);
	}
}
