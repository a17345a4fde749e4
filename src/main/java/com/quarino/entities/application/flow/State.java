/*
 * JPA entity for table TB_STATES, holding one state of a flow under the embedded StateId key of
 * flow plus code. The mapping annotations sit on the getters, so the persistence provider reads
 * and writes every column through them. The full constructor builds the key and an InsertAuditor
 * from the user. The no-argument constructor delegates with nulls and false flags, so even an
 * empty State holds a non-null id and auditor.
 */
package com.quarino.entities.application.flow;

import com.quarino.entities.InsertAuditor;
import com.quarino.entities.InsertableAdapter;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A state of a flow. Initial states start the flow and end states close the operation.
 */
@Entity
@Table(name = "TB_STATES")
public class State implements InsertableAdapter {
	private static final long serialVersionUID = -4962010432186212140L;

	private StateId id = null;
	private String name = null;
	private String description = null;
	private boolean initial = false;
	private boolean end = false;
	private InsertAuditor auditor = null;

	public State() {
		this(null, null, null, null, false, false, null);
	}

	public State(Flow _flow, String _code, String _name, String _description, boolean _initial, boolean _end, String _user) {
		// The key is created even when flow and code are null. Such a key equals nothing until
		// both parts are set (see StateId.equals).
		this.id = new StateId(_flow, _code);
		this.name = _name;
		this.description = _description;
		this.initial = _initial;
		this.end = _end;
		this.auditor = new InsertAuditor(_user);
	}

	@EmbeddedId
	public StateId getId() {
		return id;
	}

	public void setId(StateId _id) {
		this.id = _id;
	}

	@Column(name = "NAME", length = 64, nullable = false)
	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	@Column(name = "DESCRIPTION", length = 128)
	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		this.description = _description;
	}

	/**
	 * Marks a state that can start the flow; the column is NOT NULL, so the primitive always has a
	 * value to store.
	 */
	@Column(name = "ISINITIAL", nullable = false)
	public boolean isInitial() {
		return initial;
	}

	public void setInitial(boolean _initial) {
		this.initial = _initial;
	}

	/**
	 * OperationStatus.setState reads this flag to decide whether an operation has ended.
	 */
	@Column(name = "ISEND", nullable = false)
	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean _end) {
		this.end = _end;
	}

	@Embedded
	public InsertAuditor getAuditor() {
		return auditor;
	}

	public void setAuditor(InsertAuditor _auditor) {
		this.auditor = _auditor;
	}
}
