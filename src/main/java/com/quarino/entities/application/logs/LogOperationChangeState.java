/*
 * State-change log entry for an operation, stored under the discriminator "operation.changeState".
 * On top of the operation's class and id, it records the flow id and transition code taken from
 * the transition's composite id. With no transition, both stay null, and the level defaults to
 * INFO as in Log.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogLevel;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("operation.changeState")
public class LogOperationChangeState extends LogOperation {
	private static final long serialVersionUID = 9170465470494171683L;
	
	// Internal attributes
	private String flowId = null;
	private String transitionId = null;

	public LogOperationChangeState() {
		this(null, null, null, null, null, null, null);
	}
	
	public LogOperationChangeState(Application _application, String _type, String _message, OperableAdapter _operation, Transition _transition, String _user) {
		this(_application, _type, _message, null, _operation, _transition, _user);
	}
	
	public LogOperationChangeState(Application _application, String _type, String _message, LogLevel _level, OperableAdapter _operation, Transition _transition, String _user) {
		super(_application, _type, _message, _level, _operation, _user);
		// Both values come from the transition's key: the id of its flow and its own code.
		if (_transition != null) {
			this.flowId = _transition.getId().getFlow().getId();
			this.transitionId = _transition.getId().getCode();
		}
		
	}

	/**
	 * Not updatable and limited to 16 characters, the same width as FKAPPLICATION.
	 */
	@Column (name="FKFLOW", updatable=false, nullable=true, length=16)
	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	/**
	 * Holds only the transition code; the code is meaningful only together with the flow id beside
	 * it.
	 */
	@Column (name="FKTRANSITION", updatable=false, nullable=true, length=16)
	public String getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(String transitionId) {
		this.transitionId = transitionId;
	}
	
}
