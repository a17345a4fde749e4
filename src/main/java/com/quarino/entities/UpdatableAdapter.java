/*
 * Contract for serializable entities that carry an integer version and an update auditor, both
 * readable and settable; Config implements it.
 */
package com.quarino.entities;

import java.io.Serializable;

public interface UpdatableAdapter extends Serializable {
    public int getVersion();
    public void setVersion(int _version);

    public UpdateAuditor getAuditor();
    public void setAuditor(UpdateAuditor _auditor);
}
