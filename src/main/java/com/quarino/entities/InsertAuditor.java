/*
 * An embeddable pair of audit values for insert-only entities: the creating user and the moment
 * the object was built, both mapped as columns that updates never change.
 */
package com.quarino.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Audit data of an entity that is only inserted: who created it and when.
 */
@Embeddable
public class InsertAuditor implements Serializable {
	private static final long serialVersionUID = 4455260870425393310L;

	private String creationUser = null;
	private Date creationDate = null;

	public InsertAuditor() {
		this(null);
	}

	public InsertAuditor(String _user) {
		this.creationUser = _user;
		// The date is taken at construction, so even the no-argument constructor Hibernate uses
		// stamps a time; loading a row then replaces it through the setter.
		this.creationDate = new Date();
	}

	/**
	 * updatable = false leaves CRTUSER and CRTDATE out of UPDATE statements once the row exists.
	 */
	@Column(name = "CRTUSER", length = 64, updatable = false)
	public String getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(String _creationUser) {
		this.creationUser = _creationUser;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CRTDATE", updatable = false)
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date _creationDate) {
		this.creationDate = _creationDate;
	}
}
