package com.quarino.entities.application.logs.extensions;

import com.quarino.entities.InsertAuditor;
import com.quarino.entities.InsertableAdapter;
import com.quarino.entities.application.logs.LogOperationUpdate;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * Owning side of LogOperationUpdate.updates; its FKLOG column links each changed field to its log.
 */
@Entity
@Table(name = "TB_LOGFIELDUPDATES")
@org.hibernate.annotations.Table(appliesTo = "TB_LOGFIELDUPDATES", indexes = { 
		@Index(name = "IDX_LOGFIELDUPDATE_FKLOG", columnNames = "FKLOG")})
public class FieldUpdateLog implements InsertableAdapter {
	private static final long		serialVersionUID	= -3080006096898200343L;

	private int						id = 0;
	private LogOperationUpdate		log	= null;
	private String					fieldName = null;
	private String					oldValue = null;
	private String					newValue = null;
	private InsertAuditor			auditor = null;

	/**
	 * Constructor vacio requerido por la especificación de JPA.
	 */
	public FieldUpdateLog() {
		// Required by JPA; this also creates an InsertAuditor with a null user.
		this(null, null, null, null, null);
	}

	/**
	 * Constructor parametrizado.
	 * 
	 * @param _log Log a la que está asociado el campo actualizado
	 * @param _fieldName Nombre del campo.
	 * @param _oldValue Viejo valor del campo.
	 * @param _newValue Nuevo valor del campo.
	 * @param _user Usuario que generó el log.
	 */
	public FieldUpdateLog(LogOperationUpdate _log, String _fieldName, 
			final String _oldValue, final String _newValue, final String _user) {
		// Sets only this side and leaves the log's updates set untouched. Use
		// LogOperationUpdate.addUpdate to keep both in step.
		this.log = _log;
		this.fieldName = _fieldName;
		this.oldValue = _oldValue;
		this.newValue = _newValue;
		this.auditor = new InsertAuditor(_user);
	}

	/**
	 * Retorna el identificador autogenerado.
	 * 
	 * @return Id autogenerado.
	 */
	@Id
	@SequenceGenerator(name = "TBLOGFIELD_GEN", sequenceName = "TBLOGFIELD_GEN", initialValue = 1, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "TBLOGFIELD_GEN")
	@Column(name = "ID", nullable = false, updatable = false)
	public int getId() {
		// With allocationSize 1, each insert takes the next sequence value. id stays 0 until the
		// provider assigns it.
		return id;
	}

    public void setId(int id) {
		this.id = id;
	}

	// Lazy, so the log is loaded on first access. FKLOG is not nullable, so a log must be set
	// before flush. Saving or persisting this entry also saves its log; removing it leaves the log.
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH }, targetEntity = LogOperationUpdate.class, fetch = FetchType.LAZY)
	@Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    @ForeignKey(name = "FK_LOGFIELDUPDATE_LOG")
    @JoinColumn(name = "FKLOG", nullable = false)
	public LogOperationUpdate getLog() {
		return log;
	}

	public void setLog(LogOperationUpdate _Log) {
		this.log = _Log;
	}

	@Column(name = "FIELDNAME", length = 128, nullable = false)
	public String getFieldName() {
		return fieldName;
	}

    public void setFieldName(String fname) {
		this.fieldName = fname;
	}

	// Not nullable, so a null old or new value fails on insert. Values longer than 256 are not cut
	// here.
	@Column(name = "OLDVALUE", length = 256, nullable = false)
	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	@Column(name = "NEWVALUE", length = 256, nullable = false)
	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	@Embedded
	public InsertAuditor getAuditor() {
		return this.auditor;
	}

	public void setAuditor(InsertAuditor _auditor) {
		this.auditor = _auditor;
	}
}
