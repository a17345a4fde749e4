/*
 * An entity for a TB_DOMAINNORMS row. It is keyed by an embedded DomainNormId built from a domain
 * and a code, and carries an optional description, an optimistic-lock version and an embedded
 * UpdateAuditor.
 */
package com.quarino.entities.application.domains;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Version;

/**
 * A normal (canonical) code of a domain; each cluster maps its own values onto these codes.
 */
@Entity
@Table(name = "TB_DOMAINNORMS")
public class DomainNorm implements UpdatableAdapter {
	private static final long serialVersionUID = 6398318201427591707L;

	private DomainNormId id = null;
	private String description = null;
	private int version = 0;
	private UpdateAuditor auditor = null;

	public DomainNorm() {
		this(null, null, null, null);
	}

	/**
	 * Key, description and audit are all set here. The auditor stamps the current time and records
	 * the user as both creator and updater.
	 */
	public DomainNorm(String _user, Domain _domain, String _code, String _description) {
		this.id = new DomainNormId(_domain, _code);
		this.description = _description;
		this.auditor = new UpdateAuditor(_user);
	}

	@EmbeddedId
	public DomainNormId getId() {
		return id;
	}

	public void setId(DomainNormId _id) {
		this.id = _id;
	}

	/**
	 * The description may be null and holds at most 128 characters.
	 */
	@Column(name = "DESCRIPTION", nullable = true, length = 128)
	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		this.description = _description;
	}

	/**
	 * Hibernate compares this number on each update and increments it, so an update from an
	 * outdated copy fails. It starts at 0.
	 */
	@Version
	@Column(name = "VERSION", nullable = false)
	public int getVersion() {
		return version;
	}

	public void setVersion(int _version) {
		this.version = _version;
	}

	@Embedded
	public UpdateAuditor getAuditor() {
		return auditor;
	}

	public void setAuditor(UpdateAuditor _auditor) {
		this.auditor = _auditor;
	}
}
