/*
 * An entity for a TB_DOMAINCLUSTERS row. It is identified by an embedded key built from its domain
 * and a code, and carries an optional name, an optimistic-lock version and an embedded
 * UpdateAuditor holding creation, update and deleted data.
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
 * A cluster of a domain: a set of values (of one external system, say) mapped onto the domain's
 * normal codes.
 */
@Entity
@Table(name = "TB_DOMAINCLUSTERS")
public class DomainCluster implements UpdatableAdapter {
	private static final long serialVersionUID = -8043516620563829186L;

	private DomainClusterId id = null;
	private String name = null;
	private int version = 0;
	private UpdateAuditor auditor = null;

	public DomainCluster() {
		// Even the no-argument constructor builds a key with null parts and an auditor stamped
		// with the current time.
		this(null, null, null, null);
	}

	public DomainCluster(String _user, Domain _domain, String _code, String _name) {
		this.id = new DomainClusterId(_domain, _code);
		this.name = _name;
		// Through UpdateAuditor's constructor, the creating user is also recorded as the first
		// updater.
		this.auditor = new UpdateAuditor(_user);
	}

	@EmbeddedId
	public DomainClusterId getId() {
		return id;
	}

	public void setId(DomainClusterId _id) {
		this.id = _id;
	}

	@Column(name = "NAME", nullable = true, length = 64)
	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	/**
	 * Hibernate checks and increments this number on each update, so saving from a stale copy
	 * fails instead of overwriting newer data. It starts at 0.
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
