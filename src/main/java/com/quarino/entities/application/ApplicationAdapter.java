/*
 * Read-only view of an application: its string id, name and description, plus the software and
 * database versions as decimals, each paired with a date.
 */
package com.quarino.entities.application;

import java.math.BigDecimal;
import java.util.Date;

public interface ApplicationAdapter 
{
	public String getId();
	public String getName();
	public String getDescription();
	public BigDecimal getSoftwareVersion();
	public Date getSoftwareDate();
	public BigDecimal getDatabaseVersion();
	public Date getDatabaseDate();
}
