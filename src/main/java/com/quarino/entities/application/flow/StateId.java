/*
 * Embeddable composite key of State, made of the owning Flow and a code of up to 32 characters.
 * The Flow is an eager many-to-one stored in column FKFLOW. Neither column can be updated once
 * written. equals and hashCode combine both parts so keys built separately match.
 */
package com.quarino.entities.application.flow;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

/**
 * Composite key of a State: the flow plus the state code.
 */
@Embeddable
public class StateId implements Serializable {
	private static final long serialVersionUID = 2391542460718356601L;

	private Flow flow = null;
	private String code = null;

	public StateId() {
		this(null, null);
	}

	public StateId(Flow _flow, String _code) {
		this.flow = _flow;
		this.code = _code;
	}

	@ManyToOne(targetEntity = Flow.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_STATE_FLOW")
	@JoinColumn(name = "FKFLOW", nullable = false, updatable = false)
	public Flow getFlow() {
		return flow;
	}

	public void setFlow(Flow _flow) {
		this.flow = _flow;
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
		// A key with a null flow or code equals nothing, not even itself, so keys from the default
		// constructor never match.
		if ((obj instanceof StateId) && (getFlow() != null) && (getCode() != null)) {
			StateId compared = (StateId) obj;
			reply = getFlow().equals(compared.getFlow()) && getCode().equals(compared.getCode());
		}
		return reply;
	}

	@Override
	public int hashCode() {
		// Null parts count as 1 and the two hashes are multiplied. For example, a null flow and
		// code "A" (hash 65) give 1 * 65 = 65. Equal keys multiply equal parts, so they always get
		// equal hashes; an overflow wraps but stays deterministic.
		int reply = (getFlow() != null) ? getFlow().hashCode() : 1;
		reply *= (getCode() != null) ? getCode().hashCode() : 1;
		return reply;
	}
}
