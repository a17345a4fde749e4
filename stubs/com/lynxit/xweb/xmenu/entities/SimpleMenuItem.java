/*
 * Stand-in for the web framework's plain menu item (com.lynxit.xweb), which no registry serves: a menu
 * item with a name and an URL, whose children can be added and removed.
 */
package com.lynxit.xweb.xmenu.entities;

import com.lynxit.xweb.hibernateentities.groups.Group;
import com.lynxit.xweb.xmenu.exception.InvalidMenuItemException;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SIMPLE")
public class SimpleMenuItem extends HibernateMappedMenuItem {
	private String name;
	private String url;

	protected SimpleMenuItem() {
	}

	public SimpleMenuItem(String _code, String _name, String _url) {
		super(_code);
		name = _name;
		url = _url;
	}

	/** A menu item cannot be a child of itself. */
	public void addChild(HibernateMappedMenuItem _child) throws InvalidMenuItemException {
		if (_child == null || _child == this) {
			throw new InvalidMenuItemException("Invalid child for menu item " + getId() + ": " + _child);
		}
		children.add(_child);
	}

	public void removeChild(HibernateMappedMenuItem _child) {
		children.remove(_child);
	}

	/** With _recursive the group is granted the item's children too. */
	public void addPermission(Group _group, boolean _recursive) {
		permissions.add(_group);
		if (_recursive) {
			for (HibernateMappedMenuItem child : children) {
				if (child instanceof SimpleMenuItem) {
					((SimpleMenuItem) child).addPermission(_group, true);
				}
			}
		}
	}
}
