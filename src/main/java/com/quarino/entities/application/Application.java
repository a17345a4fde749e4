/*
 * A Hibernate entity for a TB_APPLICATIONS row. Its key is a string id of at most 16 characters
 * that the caller sets, and it also holds a name, a description, and a version number and date for
 * both the software and the database. equals and hashCode use only the id, so the other fields
 * never affect identity.
 */
package com.quarino.entities.application;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An application: the owner of configurations, domains, flows and logs. Its id is the name that
 * the application's ConfigManager gives.
 */
@Entity
@Table(name = "TB_APPLICATIONS")
public class Application implements ApplicationAdapter, Serializable {
	private static final long serialVersionUID = 1795474532387425473L;

	/**
	 * No generator is declared, so the id must be set before saving, and it cannot change after
	 * insert.
	 */
	private String id = null;
	private String name = null;
	private String description = null;
	private BigDecimal softwareVersion = null;
	private Date softwareDate = null;
	private BigDecimal databaseVersion = null;
	private Date databaseDate = null;

	/**
	 * Hibernate's no-argument constructor leaves every field null.
	 */
	public Application() {
		this(null, null);
	}

	public Application(String _id, String _name) {
		this.id = _id;
		this.name = _name;
	}

	@Id
	@Column(name = "ID", length = 16, nullable = false, updatable = false)
	public String getId() {
		return id;
	}

	public void setId(String _id) {
		this.id = _id;
	}

	@Column(name = "NAME", length = 64)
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

	@Column(name = "SOFTWAREVERSION")
	public BigDecimal getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(BigDecimal _softwareVersion) {
		this.softwareVersion = _softwareVersion;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SOFTWAREDATE")
	public Date getSoftwareDate() {
		return softwareDate;
	}

	public void setSoftwareDate(Date _softwareDate) {
		this.softwareDate = _softwareDate;
	}

	@Column(name = "DATABASEVERSION")
	public BigDecimal getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(BigDecimal _databaseVersion) {
		this.databaseVersion = _databaseVersion;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATABASEDATE")
	public Date getDatabaseDate() {
		return databaseDate;
	}

	public void setDatabaseDate(Date _databaseDate) {
		this.databaseDate = _databaseDate;
	}

	/**
	 * Applications loaded in different sessions are the same when their ids are.
	 */
	@Override
	public boolean equals(Object obj) {
		// The getters are used instead of fields, so a lazy Hibernate proxy on the other side
		// answers with its id. An application whose id is null equals nothing, itself included.
		return (obj instanceof Application) && (getId() != null) && getId().equals(((Application) obj).getId());
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0. Two instances with the id "example" give the same hash, as equals
		// requires.
		return (getId() != null) ? getId().hashCode() : 0;
	}
}
