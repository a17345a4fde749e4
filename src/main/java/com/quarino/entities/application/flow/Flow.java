/*
 * An insert-only entity for a TB_FLOWS row. It holds a string id of at most 16 characters that the
 * caller assigns, the owning Application as a lazy many-to-one, a required name, an optional
 * description and an embedded InsertAuditor. equals and hashCode use only the id.
 */
package com.quarino.entities.application.flow;

import com.quarino.entities.InsertAuditor;
import com.quarino.entities.InsertableAdapter;
import com.quarino.entities.application.Application;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;

/**
 * A workflow of an application: the states and transitions that its operations go through.
 */
@Entity
@Table(name = "TB_FLOWS")
public class Flow implements InsertableAdapter {
	private static final long serialVersionUID = -1342385526337093411L;

	/**
	 * The id alone is the primary key, so two applications cannot both have a flow with the same
	 * id.
	 */
	private String id = null;
	private Application application = null;
	private String name = null;
	private String description = null;
	private InsertAuditor auditor = null;

	public Flow() {
		// The no-argument constructor passes nulls, so the auditor still stamps the current time,
		// with no user.
		this(null, null, null, null, null);
	}

	public Flow(Application _application, String _id, String _name, String _description, String _user) {
		this.application = _application;
		this.id = _id;
		this.name = _name;
		this.description = _description;
		this.auditor = new InsertAuditor(_user);
	}

	@Id
	@Column(name = "ID", length = 16, nullable = false, updatable = false)
	public String getId() {
		return id;
	}

	public void setId(String _id) {
		this.id = _id;
	}

	/**
	 * FKAPPLICATION is required and not updatable, so a flow stays with the application it was
	 * inserted under.
	 */
	@ManyToOne(targetEntity = Application.class, fetch = FetchType.LAZY)
	@ForeignKey(name = "FK_FLOW_APPLICATION")
	@JoinColumn(name = "FKAPPLICATION", nullable = false, updatable = false)
	public Application getApplication() {
		return application;
	}

	public void setApplication(Application _application) {
		this.application = _application;
	}

	/**
	 * The name cannot be null, unlike the description.
	 */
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

	@Embedded
	public InsertAuditor getAuditor() {
		return auditor;
	}

	public void setAuditor(InsertAuditor _auditor) {
		this.auditor = _auditor;
	}

	/**
	 * Flows loaded in different sessions (or cached by ConfigManager) are the same when their ids
	 * are.
	 */
	@Override
	public boolean equals(Object obj) {
		// getId is used on both sides so a lazy proxy answers with its id. A flow whose id is null
		// equals nothing.
		return (obj instanceof Flow) && (getId() != null) && getId().equals(((Flow) obj).getId());
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0; flows with the same id hash alike.
		return (getId() != null) ? getId().hashCode() : 0;
	}
}
