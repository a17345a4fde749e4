/*
 * Composite key of a configuration setting: the owning application, mapped as a lazily loaded
 * many-to-one foreign key in column FKAPPLICATION, plus a code stored in column ID. Neither part
 * can be updated after insert. Equality needs both parts on this side to be non-null and equal to
 * the other key's parts; hashCode multiplies the two parts' hashes, treating a missing part as 1.
 */
package com.quarino.entities.application.configurations;

import com.quarino.entities.application.Application;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

@Embeddable
public class ConfigId implements Serializable
{
	private static final long serialVersionUID = -597017430774948192L;

	private Application application = null;
	
	private String code = null;
	
	/**
	 * Used by JPA; both parts start null.
	 */
	public ConfigId()
	{
		this(null, null);
	}
	
	public ConfigId(Application _application, String _code)
	{
		this.application = _application;
		this.code = _code;
		
	}
	
	@ManyToOne(targetEntity=Application.class, fetch=FetchType.LAZY)
	@ForeignKey(name="FK_CONFIG_APPLICATION")
	@JoinColumn(name="FKAPPLICATION", nullable=false, updatable=false)
	public Application getApplication() 
	{
		return this.application;
	}
	
	public void setApplication(Application _application) 
	{
		this.application = _application;
	}
	
	@Column(name = "ID", length = 32, nullable = false, updatable = false)
	public String getCode()
	{
		return this.code;
	}
	
	public void setCode(String _code)
	{
		this.code = _code;
	}
	
	@Override
	public boolean equals (Object obj)
	{
		boolean reply = false;
		ConfigId compared = null;
		
		if (obj instanceof ConfigId)
		{
			compared = (ConfigId)obj;
			
			// A key whose application or code is still null is unequal to every key, including
			// itself.
			if ((this.getApplication() != null) && (this.getCode() != null) &&
				(this.getApplication().equals(compared.getApplication())) &&
				(this.getCode().equals(compared.getCode()))) 
			{
				reply = true;
			}
		}
		
		return reply;
	}
	
	@Override
	public int hashCode()
	{
		int reply = 0;
		
		// Example: application hash 3 and code hash 5 give 15; a null code gives 3 × 1 = 3. The
		// product may overflow and wrap, which keeps equal keys on equal hashes.
		reply = (this.getApplication() != null) ? this.getApplication().hashCode() : 1;
		reply *= (this.getCode() != null) ? this.getCode().hashCode() : 1;
		
		return reply;
	}
}
