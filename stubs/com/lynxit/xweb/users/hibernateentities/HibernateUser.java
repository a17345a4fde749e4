/*
 * Stand-in for the web framework's database user (com.lynxit.xweb), which no registry serves. The
 * mapped columns of a user that logs in: id, password hash, locale and group ids.
 */
package com.lynxit.xweb.users.hibernateentities;

import com.lynxit.xweb.users.LoggedUser;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class HibernateUser implements LoggedUser {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	private String password;
	private Locale locale;
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "XWEB_USER_GROUPS")
	@Column(name = "GROUP_ID")
	private Set<String> groups = new HashSet<String>();

	public String getId() {
		return id;
	}

	public void setId(String _id) {
		id = _id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String _password) {
		password = _password;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale _locale) {
		locale = _locale;
	}

	public void addGroup(String _groupId) {
		groups.add(_groupId);
	}

	public boolean isInGroup(String _groupName) {
		return groups.contains(_groupName);
	}
}
