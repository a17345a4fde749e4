package com.quarino.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Audit data of a versionable entity: creation, the soft delete flag and, on a history copy, the
 * id of the row it was copied from.
 */
@Embeddable
public class VersionAuditor implements Serializable {
	private static final long serialVersionUID = 6016532658196526118L;

	private String creationUser = null;
	private Date creationDate = null;
	private boolean deleted = false;
	private long refId = 0;

	@Column(name = "CRTUSER", length = 64)
	public String getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(String _creationUser) {
		this.creationUser = _creationUser;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CRTDATE")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date _creationDate) {
		this.creationDate = _creationDate;
	}

	@Column(name = "ISDELETED", nullable = false)
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean _deleted) {
		this.deleted = _deleted;
	}

	@Column(name = "REFID", nullable = false)
	public long getRefId() {
		return refId;
	}

	public void setRefId(long _refId) {
		this.refId = _refId;
	}
}
