/*
 * Stand-in for the web framework's menu item entity (com.lynxit.xweb), which no registry serves: a menu
 * item known by its code, with its icons, language, children and the groups that may see it.
 */
package com.lynxit.xweb.xmenu.entities;

import com.lynxit.xweb.hibernateentities.groups.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_MENU_ITEMS")
@DiscriminatorColumn(name = "ITEM_TYPE")
public abstract class HibernateMappedMenuItem {
	@Id
	private String id;
	private String languageId;
	private String icon1;
	private String icon2;
	@OneToMany
	@JoinColumn(name = "parentId")
	protected List<HibernateMappedMenuItem> children = new ArrayList<HibernateMappedMenuItem>();
	@ManyToMany
	@JoinTable(name = "XWEB_MENU_PERMISSIONS")
	protected Set<Group> permissions = new HashSet<Group>();

	protected HibernateMappedMenuItem() {
	}

	protected HibernateMappedMenuItem(String _id) {
		id = _id;
	}

	public String getId() {
		return id;
	}

	public void setLanguageId(String _languageId) {
		languageId = _languageId;
	}

	public void setIcon1(String _icon1) {
		icon1 = _icon1;
	}

	public void setIcon2(String _icon2) {
		icon2 = _icon2;
	}

	public Collection getChildren() {
		return children;
	}

	public void removePermission(Group _group) {
		permissions.remove(_group);
	}
}
