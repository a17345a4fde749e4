/*
 * Stand-in for the web framework's user entity (com.lynxit.xweb), which no registry serves: the
 * framework's user row with just the properties set here.
 */
package com.lynxit.xweb.users.hibernateentities;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_USERS")
public class XWebUser extends HibernateUser {
	private static final long serialVersionUID = 1L;

	private String homepage;
	private String firstname;
	private String lastname;
	private String email;
	private String gender;

	public void setHomepage(String _homepage) {
		homepage = _homepage;
	}

	public void setFirstname(String _firstname) {
		firstname = _firstname;
	}

	public void setLastname(String _lastname) {
		lastname = _lastname;
	}

	public void setEmail(String _email) {
		email = _email;
	}

	public void setGender(String _gender) {
		gender = _gender;
	}
}
