/*
 * Stand-in for the web framework's module entity (com.lynxit.xweb), which no registry serves: a module
 * of the application, of one type, with its functions.
 */
package com.lynxit.xweb.modules.hibernateentities;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_MODULES")
public class Module {
	@Id
	private String id;
	private String title;
	private String adminUri;
	private String description;
	private String icon1;
	@ManyToOne
	private ModuleType type;
	@OneToMany(mappedBy = "module")
	private Set<Function> functions;

	public String getId() {
		return id;
	}

	public void setId(String _id) {
		id = _id;
	}

	public void setTitle(String _title) {
		title = _title;
	}

	public void setAdminUri(String _adminUri) {
		adminUri = _adminUri;
	}

	public void setDescription(String _description) {
		description = _description;
	}

	public void setIcon1(String _icon1) {
		icon1 = _icon1;
	}

	public void setType(ModuleType _type) {
		type = _type;
	}

	public Set<Function> getFunctions() {
		return functions;
	}

	public void setFunctions(Set<Function> _functions) {
		functions = _functions;
	}
}
