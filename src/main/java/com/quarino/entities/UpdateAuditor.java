/*
 * An embeddable block of audit columns for updatable entities: creator and creation time, last
 * updater and update time, and a deleted flag. Owning entities embed it as one group.
 */
package com.quarino.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Audit data of an updatable entity: creation, last update and the soft delete flag.
 */
@Embeddable
public class UpdateAuditor implements Serializable {
	private static final long serialVersionUID = -2170460457329585245L;

	private String creationUser = null;
	private Date creationDate = null;
	private String updateUser = null;
	private Date updateDate = null;
	private boolean deleted = false;

	public UpdateAuditor() {
		this(null);
	}

	public UpdateAuditor(String _user) {
		this.creationUser = _user;
		this.creationDate = new Date();
		this.updateUser = _user;
		// A new auditor reads as created and last updated at the same moment by the same user.
		// Both fields hold the same Date object, so changing that object in place changes both.
		this.updateDate = this.creationDate;
	}

	/**
	 * The creation columns are not updatable, while UPDUSER and UPDDATE below are. No method here
	 * keeps the update pair current, so whoever changes the entity has to set them.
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

	@Column(name = "UPDUSER", length = 64)
	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String _updateUser) {
		this.updateUser = _updateUser;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDDATE")
	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date _updateDate) {
		this.updateDate = _updateDate;
	}

	/**
	 * ISDELETED cannot be null; it starts false on every instance through the field initializer.
	 */
	@Column(name = "ISDELETED", nullable = false)
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean _deleted) {
		this.deleted = _deleted;
	}
}
