/*
 * Embeddable workflow status that an operation entity carries. It holds the current State, an
 * ended flag, and the key, parameters and error flag of the last transition message. The State is
 * an eager many-to-one joined through FKSTATEFLOW and FKSTATE, which point at State's key columns
 * FKFLOW and CODE. setState also recomputes ended from State.isEnd, so changing the state through
 * setState keeps the two consistent, while writing the field directly would not.
 */
package com.quarino.entities.application.flow.operations;

import com.quarino.entities.application.flow.State;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

/**
 * Workflow status of an operation: its current state, whether it has ended, and the message of the
 * last transition.
 */
@Embeddable
public class OperationStatus implements Serializable {
	private static final long serialVersionUID = -6200563364417432719L;

	private State state = null;
	private boolean ended = false;
	private boolean transitionMessageError = false;
	private String transitionMessageKey = null;
	private String transitionMessageParameters = null;

	/**
	 * Starts with no state, so ended starts false.
	 */
	public OperationStatus() {
		this(null);
	}

	public OperationStatus(State _state) {
		setState(_state);
	}

	@ManyToOne(targetEntity = State.class, fetch = FetchType.EAGER)
	@JoinColumns({ @JoinColumn(name = "FKSTATEFLOW", referencedColumnName = "FKFLOW"),
			@JoinColumn(name = "FKSTATE", referencedColumnName = "CODE") })
	public State getState() {
		return state;
	}

	/**
	 * The operation has ended once it reaches an end state.
	 */
	public void setState(State _state) {
		this.state = _state;
		// Example: a state whose isEnd is true sets ended true, while a null state or a non-end
		// state resets it to false. setEnded can override this afterwards, and the next setState
		// overwrites that override.
		this.ended = (_state != null) && _state.isEnd();
	}

	@Column(name = "ISENDED", nullable = false)
	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean _ended) {
		this.ended = _ended;
	}

	/**
	 * Whether the last transition message reports an error rather than plain information; the
	 * column is NOT NULL.
	 */
	@Column(name = "ISTRANSITIONERROR", nullable = false)
	public boolean isTransitionMessageError() {
		return transitionMessageError;
	}

	public void setTransitionMessageError(boolean _transitionMessageError) {
		this.transitionMessageError = _transitionMessageError;
	}

	/**
	 * Only the message key is stored, up to 128 characters; the text is resolved later from it.
	 */
	@Column(name = "TRANSITIONMESSAGE", length = 128)
	public String getTransitionMessageKey() {
		return transitionMessageKey;
	}

	public void setTransitionMessageKey(String _transitionMessageKey) {
		this.transitionMessageKey = _transitionMessageKey;
	}

	/**
	 * All parameters of the message share one column of at most 256 characters.
	 */
	@Column(name = "TRANSITIONPARAMETERS", length = 256)
	public String getTransitionMessageParameters() {
		return transitionMessageParameters;
	}

	public void setTransitionMessageParameters(String _transitionMessageParameters) {
		this.transitionMessageParameters = _transitionMessageParameters;
	}
}
