/*
 * An embeddable composite key pairing an owning Application and a domain code. Neither column is
 * updatable, so a key is fixed once inserted. The application is a lazy many-to-one whose equality
 * comes from Application.equals, which compares ids.
 */
package com.quarino.entities.application.domains;

import com.quarino.entities.application.Application;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

/**
 * Composite key of a Domain: the owning application plus the domain code.
 */
@Embeddable
public class DomainId implements Serializable {
	private static final long serialVersionUID = -1186290440950411566L;

	private Application application = null;
	private String code = null;

	public DomainId() {
		this(null, null);
	}

	public DomainId(Application _application, String _code) {
		this.application = _application;
		this.code = _code;
	}

	@ManyToOne(targetEntity = Application.class, fetch = FetchType.LAZY)
	@ForeignKey(name = "FK_DOMAIN_APPLICATION")
	@JoinColumn(name = "FKAPPLICATION", nullable = false, updatable = false)
	public Application getApplication() {
		return application;
	}

	public void setApplication(Application _application) {
		this.application = _application;
	}

	@Column(name = "CODE", length = 32, nullable = false, updatable = false)
	public String getCode() {
		return code;
	}

	public void setCode(String _code) {
		this.code = _code;
	}

	@Override
	public boolean equals(Object obj) {
		boolean reply = false;
		// A key missing its application or its code equals no key, itself included.
		if ((obj instanceof DomainId) && (getApplication() != null) && (getCode() != null)) {
			DomainId compared = (DomainId) obj;
			// The other key's parts are read through its getters, so a Hibernate proxy compares
			// correctly.
			reply = getApplication().equals(compared.getApplication()) && getCode().equals(compared.getCode());
		}
		return reply;
	}

	@Override
	public int hashCode() {
		// The hash is the product of the two parts' hashes, and a missing part counts as 1. For
		// example, an application hash of 5 and a code hash of 7 give 35, and a key with neither
		// part hashes to 1. The product wraps on int overflow.
		int reply = (getApplication() != null) ? getApplication().hashCode() : 1;
		reply *= (getCode() != null) ? getCode().hashCode() : 1;
		return reply;
	}
}
