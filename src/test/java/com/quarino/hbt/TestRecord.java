package com.quarino.hbt;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Version;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;

/** Updatable test entity: audited updates and soft delete. */
@Entity
public class TestRecord implements UpdatableAdapter {
	private long id;
	private int version;
	private UpdateAuditor auditor;

	@Id @GeneratedValue
	public long getId() { return id; }
	public void setId(long _id) { id = _id; }
	@Version
	public int getVersion() { return version; }
	public void setVersion(int _version) { version = _version; }
	@Embedded
	public UpdateAuditor getAuditor() { return auditor; }
	public void setAuditor(UpdateAuditor _auditor) { auditor = _auditor; }
}
