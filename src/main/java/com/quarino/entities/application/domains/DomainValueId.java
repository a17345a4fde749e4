/*
 * Composite key of a DomainValue: a DomainNorm reached through three join columns, a DomainCluster
 * reached through three more, and the original value text. The norm and the cluster are loaded
 * eagerly together with the key. equals and hashCode compare the norm's and cluster's ids plus the
 * value, never the entity objects themselves.
 */
package com.quarino.entities.application.domains;

import com.quarino.entities.application.domains.adapters.DomainValueDictAdapter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

@Embeddable
public class DomainValueId implements Serializable {
	private static final long serialVersionUID = -1482543563413959188L;

	private DomainNorm norm = null;
	private DomainCluster cluster = null;
	private String value = null;

	/**
	 * default constructor
	 */
	public DomainValueId() {
		// The cast selects the String constructor; a bare null would also match the
		// dictionary-entry overload.
		this(null, null, (String) null);
	}

	/**
	 * specific constructor
	 * 
	 * @param _norm
	 * @param _cluster
	 * @param _value
	 */
	public DomainValueId(DomainNorm _norm, DomainCluster _cluster, String _value) {
		this.norm = _norm;
		this.cluster = _cluster;
		this.value = _value;
	}

	/**
	 * specific constructor from a domain value dictionary entry
	 * 
	 * @param _norm
	 * @param _cluster
	 * @param _value
	 */
	public DomainValueId(DomainNorm _norm, DomainCluster _cluster, DomainValueDictAdapter _value) {
		this.norm = _norm;
		this.cluster = _cluster;
		// _value must not be null; only its value string is copied into the key.
		this.value = _value.getValue();
	}

	/**
	 * @return norm
	 */
	@ManyToOne(targetEntity = DomainNorm.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_VALUE_NORM")
	@JoinColumns(value = { @JoinColumn(name = "FKNRMAPPLICATION", referencedColumnName = "FKAPPLICATION", nullable = false),
			@JoinColumn(name = "FKNRMDOMAIN", referencedColumnName = "FKDOMAIN", nullable = false),
			@JoinColumn(name = "FKNORM", referencedColumnName = "CODE", nullable = false) })
	public DomainNorm getNorm() {
		// The three columns point at the application, domain and code columns of the DomainNorm
		// key.
		return norm;
	}

	public void setNorm(DomainNorm _norm) {
		this.norm = _norm;
	}

	/**
	 * @return cluster
	 */
	@ManyToOne(targetEntity = DomainCluster.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_VALUE_CLUSTER")
	@JoinColumns(value = {
			@JoinColumn(name = "FKCLTAPPLICATION", referencedColumnName = "FKAPPLICATION", nullable = false),
			@JoinColumn(name = "FKCLTDOMAIN", referencedColumnName = "FKDOMAIN", nullable = false),
			@JoinColumn(name = "FKCLUSTER", referencedColumnName = "CODE", nullable = false) })
	public DomainCluster getCluster() {
		// The cluster gets its own application and domain columns, separate from the norm's
		// columns, and a CODE column for the cluster itself.
		return this.cluster;
	}

	public void setCluster(DomainCluster cluster) {
		this.cluster = cluster;
	}

	/**
	 * @return ORIGINALVALUE
	 */
	@Column(name = "ORIGINALVALUE", nullable = false, length = 64)
	public String getValue() {
		// Stored in column ORIGINALVALUE, which is not null and holds at most 64 characters.
		return value;
	}

	public void setValue(String _value) {
		this.value = _value;
	}

	@Override
	public boolean equals(Object obj) {
		boolean reply = false;
		DomainValueId comparedDomainValue = null;
		if (obj != null && obj instanceof DomainValueId) {
			comparedDomainValue = (DomainValueId) obj;
			// Equal only when this side has a norm and a cluster, each with an id, plus a value,
			// the other key has a norm and a cluster, and all three match the other key.
			if (this.getNorm() != null && this.getNorm().getId() != null && this.getCluster() != null
					&& this.getCluster().getId() != null && this.getValue() != null
					&& comparedDomainValue.getNorm() != null && comparedDomainValue.getCluster() != null
					&& this.getNorm().getId().equals(comparedDomainValue.getNorm().getId())
					&& this.getCluster().getId().equals(comparedDomainValue.getCluster().getId())
					&& this.getValue().equals(comparedDomainValue.getValue()))
				reply = true;
		}
		return reply;
	}

	@Override
	public int hashCode() {
		int reply = 0;
		// Each part gives its hash, or 1 when missing, and the three are multiplied. For example
		// norm id hash 2, cluster id hash 3 and value hash 7 give 42; the int product wraps on
		// overflow.
		reply = (this.getNorm() != null && this.getNorm().getId() != null) ? this.getNorm().getId().hashCode() : 01;
		reply *= (this.getCluster() != null && this.getCluster().getId() != null) ? this.getCluster().getId().hashCode() : 01;
		reply *= (this.getValue() != null) ? this.getValue().hashCode() : 01;
		return reply;
	}
}
