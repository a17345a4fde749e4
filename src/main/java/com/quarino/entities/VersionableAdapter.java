/*
 * Contract for serializable, cloneable entities identified by a long id, carrying an integer
 * version and a version auditor. It redeclares clone as public so that callers can copy an
 * instance.
 */
package com.quarino.entities;

import java.io.Serializable;

public interface VersionableAdapter extends Serializable, Cloneable 
{

	public long getId();

	public void setId(long _id);

	public int getVersion();

	public void setVersion(int _version);

	public VersionAuditor getAuditor();

	public void setAuditor(VersionAuditor _auditor);

	public Object clone() throws CloneNotSupportedException;
}
