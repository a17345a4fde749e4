/*
 * Stand-in for the maker's installer utilities (com.lynxit.utils.installer), which no registry serves.
 * A data installer writes its initial rows inside the caller's open transaction.
 */
package com.lynxit.utils.installer;

import org.hibernate.Session;

public interface DbDataInstaller {
	void createData(Session _session) throws Exception;
}
