/*
 * Contract for serializable entities that carry an insert auditor, readable and replaceable.
 */
package com.quarino.entities;

import java.io.Serializable;

public interface InsertableAdapter extends Serializable {
	
    public InsertAuditor getAuditor();
    public void setAuditor(InsertAuditor _auditor);
}
