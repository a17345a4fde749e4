/*
 * Hibernate entity used as a workflow operation in the tests. The annotations sit on the getters,
 * so Hibernate reads and writes the entity through its properties. The embedded OperationStatus is
 * stored in TestJob's own table. It starts non-null, so a new job's state can be set at once. The
 * empty constructor is the one Hibernate uses.
 */
package com.quarino.fpm;

import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.flow.operations.OperationStatus;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An operation of the tests' application, with a workflow state.
 */
@Entity
public class TestJob implements OperableAdapter {
	private long id;
	private String name;
	private OperationStatus operationStatus = new OperationStatus();

	public TestJob() {
	}

	public TestJob(String _name) {
		this.name = _name;
	}

	@Id
	@GeneratedValue
	public long getId() {
		return id;
	}

	public void setId(long _id) {
		this.id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	@Embedded
	public OperationStatus getOperationStatus() {
		return operationStatus;
	}

	public void setOperationStatus(OperationStatus _operationStatus) {
		this.operationStatus = _operationStatus;
	}
}
