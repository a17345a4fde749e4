/*
 * Log entry tied to a workflow operation, stored under the discriminator "operation". Instead of
 * keeping a reference, it records the operation's class name and numeric id as plain columns. The
 * level is passed through to Log, so it falls back to INFO when none is given.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogLevel;
import com.quarino.utils.ReflectionUtils;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("operation")
public class LogOperation extends Log {
	private static final long serialVersionUID = 8610281558580200848L;
	
	// Internal attributes
	private String entityName = null;
	/**
	 * Stays zero when no operation is given, as does a null entity name.
	 */
	private long operationId = 0;
	
	public LogOperation() {
		this(null, null, null, null, null, null);
	}
	
	public LogOperation(Application _application, String _type, String _message, OperableAdapter _operation, String _user) {
		this(_application, _type, _message, null, _operation, _user);
	}
	
	public LogOperation(Application _application, String _type, String _message, LogLevel _level, OperableAdapter _operation, String _user) {
		super(_application, _type, _message, _level, _user);
		if (_operation != null) {
			// The class name comes from the object ReflectionUtils.deproxy returns for the
			// operation, while the id is read from the operation exactly as passed in.
			this.entityName = ReflectionUtils.deproxy(_operation, OperableAdapter.class).getClass().getName();
			this.operationId = _operation.getId();
		}
		
	}

	/**
	 * Nullable, since general and error rows in the shared table carry no operation.
	 */
	@Column (name="ENTITYNAME", nullable=true)
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Column (name="OPERATIONID", nullable=true)
	public long getOperationId() {
		return operationId;
	}

	public void setOperationId(long operationId) {
		this.operationId = operationId;
	}
	
}
