/*
 * Base persistent log entry: all log classes share the TB_LOGS table through single-table
 * inheritance, told apart by the LOGCLASS discriminator, which is "general" for this class. The
 * table is indexed on LOGCLASS, LOGLEVEL and CRTDATE. Each entry holds the application id, a type,
 * a message and a numeric level, plus an embedded InsertAuditor built from the user. The mapping
 * annotations sit on the getters.
 */
package com.quarino.entities.application.logs;

import com.quarino.entities.InsertAuditor;
import com.quarino.entities.InsertableAdapter;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.logs.utils.LogLevel;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Subclass columns live in this same table and are declared nullable, since rows of other classes
 * leave them empty.
 */
@Entity
@Table(name="TB_LOGS")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "LOGCLASS", discriminatorType = DiscriminatorType.STRING, length = 32)
@DiscriminatorValue(value = "general")
@org.hibernate.annotations.Table(appliesTo="TB_LOGS", indexes = {@Index(name="IDX_LOG_LOGCLASS", columnNames = {"LOGCLASS"}),
																 @Index(name="IDX_LOG_LOGLEVEL", columnNames = {"LOGLEVEL"}),
																 @Index(name="IDX_LOG_CRTDATE", columnNames = {"CRTDATE"})})
public class Log implements InsertableAdapter {
	private static final long serialVersionUID = -3807326157049470113L;
	
	// Internal attributes
	private long id = 0;
	private String applicationId = null;
	private String type = null;
	private String message = null;
	// Defaults to INFO's numeric level when no level is given.
	private int level = LogLevel.INFO.getLevel();
	// Audit attributes
	private InsertAuditor auditor = null;
	
	// All-null arguments give INFO level, no application id, and an auditor built for a null user.
	public Log() {
		this(null, null, null, null, null);
	}
	
	// Leaves the level at INFO.
	public Log(Application _application, String _type, String _message, String _user) {
		this(_application, _type, _message, null, _user);
	}
	
	// Keeps only the application's id, not the entity; a null application or null level leaves the
	// field defaults in place.
	public Log(Application _application, String _type, String _message, LogLevel _level, String _user) {
		super();
		if (_application != null) {
			this.applicationId = _application.getId();
		}
		this.type = _type;
		this.message = _message;
		if (_level != null) {
			this.level = _level.getLevel();
		}
		// An auditor is created on every construction, including the no-argument one.
		this.auditor = new InsertAuditor(_user);
	}

	// allocationSize 1 means each insert takes exactly one value from the sequence.
	@Id
	@SequenceGenerator(name = "TBLOG_GEN", sequenceName = "TBLOG_GEN", initialValue = 1, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "TBLOG_GEN")
	@Column (name="ID", updatable=false, nullable=false)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	// Declared NOT NULL and not updatable, so an entry built without an application has no value
	// for a required column.
	@Column (name="FKAPPLICATION", updatable=false, nullable=false, length=16)
	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	// Capped at 1750 characters, the same length the error subclasses abbreviate exception
	// messages to.
	@Column (name="MESSAGE", nullable=false, length=1750)
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Column (name="LOGTYPE", nullable=false, length=128)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// Stored as the LogLevel's integer rather than its name.
	@Column (name="LOGLEVEL", nullable=false)
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	@Embedded
	public InsertAuditor getAuditor() {
		return auditor;
	}
	
	public void setAuditor(InsertAuditor _auditor) {
		auditor = _auditor;
	}
	
}
