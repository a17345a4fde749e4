/*
 * JPA entity for table TB_DOMAINVALUES. Its whole identity is a DomainValueId combining a norm, a
 * cluster and a value string. Beyond the key it holds only a version and an auditor. Both
 * constructors build the key and create an auditor for the given user.
 */
package com.quarino.entities.application.domains;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;
import com.quarino.entities.application.domains.adapters.DomainValueDictAdapter;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * DomainValue represents the value as trunk
 */
@Entity
@Table(name = "TB_DOMAINVALUES")
public class DomainValue implements UpdatableAdapter {
	private static final long serialVersionUID = -7994269929056753740L;
	private DomainValueId id = null;
	private int version = 0;
	private UpdateAuditor auditor = null;

	/**
	 * default constructor neeed for hibernate methods
	 */
	public DomainValue() {
		// The cast is needed because a bare null would match both four-argument constructors.
		this(null, null, null, (String) null);
	}

	/**
	 * specific constructor
	 * 
	 * @param _user
	 * @param _domain
	 * @param _cluster
	 * @param _value
	 */
	public DomainValue(String _user, DomainNorm _domain, DomainCluster _cluster, String _value) {
		this.id = new DomainValueId(_domain, _cluster, _value);
		this.auditor = new UpdateAuditor(_user);
	}

	/**
	 * specific constructor
	 * 
	 * @param _user
	 * @param _domain
	 * @param _cluster
	 * @param _value
	 */
	public DomainValue(String _user, DomainNorm _domain, DomainCluster _cluster, DomainValueDictAdapter _value) {
		// _value must not be null, because DomainValueId reads its value at construction.
		this.id = new DomainValueId(_domain, _cluster, _value);
		this.auditor = new UpdateAuditor(_user);
	}
	
	@EmbeddedId
	public DomainValueId getId() {
		return this.id;
	}

	public void setId(DomainValueId _id) {
		this.id = _id;
	}

	@Version
	@Column(name = "VERSION", nullable = false)
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Embedded
	public UpdateAuditor getAuditor() {
		return auditor;
	}

	public void setAuditor(UpdateAuditor auditor) {
		this.auditor = auditor;
	}

	@Transient
	public String getValue() {
		// The value is read through the key and is marked transient so it is not mapped to a
		// second column. It throws NullPointerException once setId(null) has been called.
		return this.id.getValue();
	}
}
