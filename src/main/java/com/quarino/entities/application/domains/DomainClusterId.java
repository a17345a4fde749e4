/*
 * Composite key of a DomainCluster: the owning Domain plus the cluster's own code. It is
 * Serializable and overrides equals and hashCode, which an embedded id needs. Equality compares
 * the domains' ids rather than the Domain objects.
 */
package com.quarino.entities.application.domains;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

@Embeddable
public class DomainClusterId implements Serializable {
	private static final long serialVersionUID = 3981959987392127928L;
	private Domain domain = null;
	private String code = null;

	/**
	 * default constructor
	 */
	public DomainClusterId() {
		this(null, null);
	}

	/**
	 * specific constructor
	 * 
	 * @param _domain
	 * @param _code
	 */
	public DomainClusterId(Domain _domain, String _code) {
		this.domain = _domain;
		this.code = _code;
	}

	/**
	 * The two join columns point at FKAPPLICATION and CODE, the two columns of the domain's
	 * composite key, and the domain is loaded together with the key.
	 */
	@ManyToOne(targetEntity = Domain.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_DOMAINCLUSTER_DOMAIN")
	@JoinColumns(value = { @JoinColumn(name = "FKAPPLICATION", referencedColumnName = "FKAPPLICATION", nullable = false),
			@JoinColumn(name = "FKDOMAIN", referencedColumnName = "CODE", nullable = false) })
	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	@Column(name = "CODE", nullable = false, length = 32)
	public String getCode() {
		return code;
	}

	public void setCode(String _code) {
		this.code = _code;
	}

	@Override
	public boolean equals(Object obj) {
		boolean reply = false;
		DomainClusterId comparedCluster = null;
		if (obj != null && obj instanceof DomainClusterId) {
			comparedCluster = (DomainClusterId) obj;
			// Equal only when this side has a domain with an id and a code, the other side has a
			// domain, and both the domain ids and the codes match.
			if (this.getDomain() != null && this.getDomain().getId() != null && this.getCode() != null
					&& comparedCluster.getDomain() != null
					&& this.getDomain().getId().equals(comparedCluster.getDomain().getId())
					&& this.getCode().equals(comparedCluster.getCode()))
				reply = true;

		}
		return reply;

	}

	@Override
	public int hashCode() {
		int reply = 0;
		// The literal 01 is octal one, so a missing part adds nothing to the product. Example:
		// domain id hash 3 and code hash 5 give 15; with no domain, the result is the code hash
		// alone. The int product wraps on overflow, and a zero factor makes the result 0.
		reply = (this.getDomain() != null && this.getDomain().getId() != null ? this.getDomain().getId().hashCode() : 01);
		reply *= (this.getCode() != null ? this.getCode().hashCode() : 01);

		return reply;
	}

}
