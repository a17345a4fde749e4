/*
 * Supplies a single cluster dictionary entry, NORMAL with display name "Normal", and exposes its
 * code and name through the DomainClusterDictAdapter contract.
 */
package com.quarino.dictionaries;

import com.quarino.entities.application.domains.adapters.DomainClusterDictAdapter;

public enum DomainNormalCluster implements DomainClusterDictAdapter
{
	NORMAL("NORMAL",	"Normal");

	private String code = null;
	private String name = null;
	
	private DomainNormalCluster (String _code, String _name)
	{
		this.code = _code;
		this.name = _name;
	}

	public String getCode() 
	{
		return this.code;
	}

	public String getName() 
	{
		return this.name;
	}
}
