/*
 * Minimal entity that lets tests drive the workflow. It satisfies OperableAdapter through its
 * embedded OperationStatus and UpdatableAdapter through its embedded UpdateAuditor, with a
 * generated long id and an optimistic-lock version. Tests build it on a State, save it with
 * HibernateUtils.customSave, then move it with WorkflowUtils. They read the stored status back
 * through getOperationStatus.
 */
package com.quarino;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;
import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.flow.operations.OperationStatus;

/**
 * An operation of the tests' application, mapped under its simple class name as the workflow
 * needs.
 */
@Entity
@Table(name = "TB_TESTOPERATIONS")
public class TestOperation implements OperableAdapter, UpdatableAdapter {
	private static final long serialVersionUID = 1L;

	private long id = 0L;
	private int version = 0;
	private OperationStatus operationStatus = null;
	private UpdateAuditor auditor = null;

	public TestOperation() {
		// Gives a status with a null state, not ended. LogUtilsTest saves it that way, since logs
		// need only a stored operation.
		this(null);
	}

	public TestOperation(State _state) {
		// Building the status through its constructor sets ended from the given state immediately.
		this.operationStatus = new OperationStatus(_state);
		this.auditor = new UpdateAuditor();
	}

	/**
	 * Stays 0 until the row is saved; tests read getId only after customSave and commit.
	 */
	@Id
	@GeneratedValue
	public long getId() { return id; }
	public void setId(long _id) { this.id = _id; }

	/**
	 * JPA increments this on every update and rejects an update made from a stale copy.
	 */
	@Version
	public int getVersion() { return version; }
	public void setVersion(int _version) { this.version = _version; }

	@Embedded
	public OperationStatus getOperationStatus() { return operationStatus; }
	public void setOperationStatus(OperationStatus _operationStatus) { this.operationStatus = _operationStatus; }

	@Embedded
	public UpdateAuditor getAuditor() { return auditor; }
	public void setAuditor(UpdateAuditor _auditor) { this.auditor = _auditor; }
}
