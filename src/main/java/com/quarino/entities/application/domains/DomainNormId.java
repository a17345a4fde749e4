/*
 * Composite key of a DomainNorm: the owning Domain, reached through application and domain code
 * columns, plus the norm's code. Instances come from the String constructor or from a dictionary
 * entry whose code is copied. Equality and hashing use the domain's id and the code, so two keys
 * holding different Domain objects with equal ids match.
 */
package com.quarino.entities.application.domains;

import com.quarino.entities.application.domains.adapters.DomainNormDictAdapter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

@Embeddable
public class DomainNormId implements Serializable {
	private static final long serialVersionUID = 3981959987392127928L;
	private Domain domain = null;
	private String code = null;

	/**
	 * default constructor
	 */
	public DomainNormId() {
		// A bare null would match both two-argument constructors and fail to compile; the cast
		// selects the String one.
		this(null,(String)null);
	}

	/**
	 * specific constructor
	 * 
	 * @param _domain
	 * @param _domainNorm
	 */
	public DomainNormId(Domain _domain, DomainNormDictAdapter _domainNorm) {
		this.domain = _domain;
		// _domainNorm must not be null. Only its code is kept, so later changes to the entry do
		// not reach this key.
		this.code = _domainNorm.getCode();
	}
	
	/**
	 * specific constructor
	 * 
	 * @param _domain
	 * @param _code
	 */
	public DomainNormId(Domain _domain, String _code) {
		this.domain = _domain;
		this.code = _code;
	}
	
	@ManyToOne(targetEntity = Domain.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_DOMAINNORM_DOMAIN")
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
		DomainNormId comparedNorm = null;
		if (obj != null && obj instanceof DomainNormId) {
			comparedNorm = (DomainNormId) obj;
			// Equal only when this side has a domain with an id and a code, the other side has a
			// domain, and both the domain ids and the codes match.
			if (this.getDomain() != null 
					&& this.getDomain().getId() != null 
					&& this.getCode() != null
					&& comparedNorm.getDomain() != null
					&& this.getDomain().getId().equals(comparedNorm.getDomain().getId())
					&& this.getCode().equals(comparedNorm.getCode())) {
				reply = true;
			}
		}
		return reply;
	}

	@Override
	public int hashCode() {
		int reply = 0;
		// The hash is the domain id hash times the code hash, with 1 for a missing part. For
		// example 4 and 6 give 24, and a key with neither part hashes to 1.
		reply = (this.getDomain() != null && this.getDomain().getId() != null) ? this.getDomain().getId().hashCode() : 01;
		reply *= (this.getCode() != null) ? this.getCode().hashCode() : 01;

		return reply;
	}
}
