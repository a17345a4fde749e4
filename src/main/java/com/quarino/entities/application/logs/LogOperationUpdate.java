/*
 * A JPA log entity, stored under the "operation.update" discriminator, that records an operation
 * updating an entity and owns one FieldUpdateLog per changed field. Every constructor funnels into
 * the seven-argument one, which hands the common data to LogOperation and then sets the entity
 * name; the shorter forms pass null for level and entity. Field changes should be added through
 * addUpdate, which links both sides of the relation before a save cascades to them.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.extensions.FieldUpdateLog;
import com.quarino.entities.application.logs.utils.LogLevel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
@DiscriminatorValue("operation.update")
public class LogOperationUpdate extends LogOperation {
	private static final long serialVersionUID = 8251640702334346595L;

	private String				entity;
	private Set<FieldUpdateLog> updates = new HashSet<>();
	
	/**
	 * Constructor vacío requerido por la especificación JPA
	 */
	public LogOperationUpdate() {
		// Routing through the full constructor means the parent constructor still runs; entity
		// starts null and updates starts as an empty set.
		this(null, null, null, null, null, null, null);
	}

	/**
	 * Constructor parametrizado.
	 * 
	 * @param _application Aplicación a la que está asociado el Log.
	 * @param _type Tipo de log
	 * @param _message Contenido del mensaje.
	 * @param _operation Operación que generó el log.
	 * @param _user Usuario que dispara el log.
	 */
	public LogOperationUpdate(Application _application, final String _type, final String _message,
			final OperableAdapter _operation, final String _user) {
		this(_application, _type, _message, null, _operation, null,	_user);
	}

	public LogOperationUpdate(Application _application, final String _type, final String _message,
			final LogLevel _level, final OperableAdapter _operation, final String _user) { 
		this(_application, _type, _message, _level, _operation, null, _user);
	}

	public LogOperationUpdate(Application _application, final String _type, final String _message,
			final OperableAdapter _operation, final String _entity, final String _user) {
		this(_application, _type, _message, null, _operation, _entity, _user);
	}

	public LogOperationUpdate(Application _application, final String _type, final String _message,
			final LogLevel _level, final OperableAdapter _operation, final String _entity, final String _user) { 
		super(_application, _type, _message, _level, _operation, _user);
		this.entity = _entity;
	}

	@Column(name = "UPDATEDENTITY", length = 128, nullable = true)
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * With mappedBy = "log", the foreign key comes from each FieldUpdateLog's log field, so
	 * changes added straight to this set without a log are not linked.
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity = FieldUpdateLog.class, mappedBy = "log")
	public Set<FieldUpdateLog> getUpdates() {
		return updates;
	}

	public void setUpdates(Set<FieldUpdateLog> updates) {
		this.updates = updates;
	}

	public void addUpdate(FieldUpdateLog _fieldUpdated) {
		// The back-reference must be set first, because this set is not the owning side and FKLOG
		// is non-nullable.
		_fieldUpdated.setLog(this);
		this.updates.add(_fieldUpdated);
	}
}
