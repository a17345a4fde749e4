/*
 * Versionable test entity with a generated id, a version and a name; the audited update tests read
 * its history copies back through auditor.refId.
 */
package com.quarino.hbt;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Version;

import com.quarino.entities.VersionAuditor;
import com.quarino.entities.VersionableAdapter;

/** Versionable test entity: its updates leave history copies. */
@Entity
public class TestVersioned implements VersionableAdapter {
	/**
	 * A primitive long id reads 0 until generated.
	 */
	private long id;
	private int version;
	private String name;
	private VersionAuditor auditor;

	@Id @GeneratedValue
	public long getId() { return id; }
	public void setId(long _id) { id = _id; }
	@Version
	public int getVersion() { return version; }
	public void setVersion(int _version) { version = _version; }
	public String getName() { return name; }
	public void setName(String _name) { name = _name; }
	@Embedded
	public VersionAuditor getAuditor() { return auditor; }
	public void setAuditor(VersionAuditor _auditor) { auditor = _auditor; }
	/**
	 * Widens Object's protected clone to public, returning a shallow copy of the fields.
	 */
	public Object clone() throws CloneNotSupportedException { return super.clone(); }
}
