/*
 * Test entity whose three map properties each span several columns through a custom Hibernate
 * type, plus one Date stored in two columns. With elementsPerType set to 1, each column holds one
 * map entry, so the column count per property is the count of slots the type fills. The version
 * and the embedded auditor serve the audited writes that HibernateJobsTest runs on it.
 */
package com.quarino.hbt;

import java.util.Date;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Version;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;

/**
 * Updatable test entity with a generated Long id and one property of each custom column type, one
 * element per type.
 */
@Entity
public class TestTypes implements UpdatableAdapter {
	private static final String PKG = "com.quarino.hbt.custom.types.";
	/**
	 * A boxed Long stays null until the id is generated, which is how the audited saveOrUpdate in
	 * the tests gets a new row inserted.
	 */
	private Long id;
	private int version;
	/**
	 * Starts with an empty auditor, so a new instance already carries one for the audited writes
	 * to fill.
	 */
	private UpdateAuditor auditor = new UpdateAuditor();
	private Date when;
	private HashMap table, strings, multiple;

	@Id @GeneratedValue
	public Long getId() { return id; }
	public void setId(Long _id) { id = _id; }
	@Version
	public int getVersion() { return version; }
	public void setVersion(int _version) { version = _version; }
	@Embedded
	public UpdateAuditor getAuditor() { return auditor; }
	public void setAuditor(UpdateAuditor _auditor) { auditor = _auditor; }
	/**
	 * One Date is kept in two columns; W_L holds the epoch millis, read back as 1000 for
	 * Date(1000).
	 */
	@Type(type = PKG + "LongTimestamp")
	@Columns(columns = { @Column(name = "W_L"), @Column(name = "W_TS") })
	public Date getWhen() { return when; }
	public void setWhen(Date _when) { when = _when; }
	/**
	 * Eight columns, one per slot; the test fills this map with BOOLEAN1, LONG1, DOUBLE1,
	 * TIMESTAMP1 and VERYLONGSTRING1.
	 */
	@Type(type = PKG + "DynamicTable", parameters = @Parameter(name = "elementsPerType", value = "1"))
	@Columns(columns = { @Column(name = "T_B"), @Column(name = "T_L"), @Column(name = "T_D"), @Column(name = "T_T"),
			@Column(name = "T_S"), @Column(name = "T_M"), @Column(name = "T_G"), @Column(name = "T_V") })
	public HashMap getTable() { return table; }
	public void setTable(HashMap _table) { table = _table; }
	@Type(type = PKG + "DynamicStringTable", parameters = @Parameter(name = "elementsPerType", value = "1"))
	@Columns(columns = { @Column(name = "S_S"), @Column(name = "S_M"), @Column(name = "S_G"), @Column(name = "S_V") })
	public HashMap getStrings() { return strings; }
	public void setStrings(HashMap _strings) { strings = _strings; }
	/**
	 * Nine columns: the eight slots of the plain table plus M_C, which the test fills with CHAR1.
	 */
	@Type(type = PKG + "MultipleDynamicTable", parameters = @Parameter(name = "elementsPerType", value = "1"))
	@Columns(columns = { @Column(name = "M_B"), @Column(name = "M_L"), @Column(name = "M_D"), @Column(name = "M_T"),
			@Column(name = "M_S"), @Column(name = "M_M"), @Column(name = "M_G"), @Column(name = "M_V"), @Column(name = "M_C") })
	public HashMap getMultiple() { return multiple; }
	public void setMultiple(HashMap _multiple) { multiple = _multiple; }
}
