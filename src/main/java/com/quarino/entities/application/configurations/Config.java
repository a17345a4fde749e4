/*
 * Persists one named configuration setting of an application as a row of TB_CONFIGS, keyed by the
 * application and a code. The type column holds a ClassType code, and getValue reads and setValue
 * writes only the value column matching that code, leaving the others as they are. A setting is
 * built either from a dictionary entry, which fixes its type, flags, description and default
 * value, or from a bare code. Editable implies updatable: the dictionary constructor rejects the
 * opposite, and the two flag setters keep it by adjusting each other. The version column drives
 * JPA optimistic locking.
 */
package com.quarino.entities.application.configurations;

import com.quarino.dictionaries.ClassType;
import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.log4j.Logger;

@Entity
@Table(name="TB_CONFIGS")
public class Config implements UpdatableAdapter 
{
	private static final Logger logger = Logger.getLogger(LogUtils.class);
    private static final long serialVersionUID = -6177927482583801265L;

    /**
     * Format that setValue expects for TIMESTAMP settings: day/month/year, then 24-hour time with
     * milliseconds.
     */
    private static final String DATEMASK = "dd/MM/yyyy HH:mm:ss.SSS";

    /**
     * Composite key of owning application and code; null after the no-arg constructor until setId
     * is called.
     */
    private ConfigId id = null;
    
	private String description = null;
	
	/**
	 * ClassType code such as "LONG"; when it is null or matches no branch, getValue returns null
	 * and setValue returns false.
	 */
	private String type = null;
	
	/**
	 * One field per ClassType except CLOB and CHAR; only the one matching type is meaningful, and
	 * the rest are normally null.
	 */
	private Boolean booleanValue = null;
	private Long    longValue    = null;
	private Double  doubleValue  = null;
	private Date    timestampValue = null;
	private String  shortStringValue = null;
	private String  middleStringValue = null;
	private String  longStringValue = null;
	private String  veryLongStringValue = null;
	
	private int version = 0;
	
	/**
	 * Invariant: editable implies updatable; see setEditable and setUpdatable.
	 */
	private boolean editable = false;
	private boolean updatable = false;
	
	private UpdateAuditor auditor = null;
	
	/**
	 * No-arg constructor for JPA; leaves id and type null, so the setting is unusable until the
	 * persistence layer fills it.
	 */
	public Config()
	{
		this.auditor = new UpdateAuditor();	
	}
	
	/**
	 * Creates a setting from a code only; type stays null, so getValue and setValue do nothing
	 * until setType is called.
	 */
	public Config (String _user, Application _application, String _code)
	{
		this.id      = new ConfigId(_application, _code);
		this.auditor = new UpdateAuditor(_user);
	}
	/**
	 * Copies the type code, flags, description and default value from a dictionary entry. The
	 * default is cast to the wrapper class of its type, so a mismatched default throws
	 * ClassCastException. CLOB and CHAR match no branch, so no value is stored for them.
	 */
	public Config (String _user, Application _application, ConfigDictAdapter _config) throws Exception
	{
		this.id          = new ConfigId(_application, _config.getCode());
		this.type        = _config.getType().getCode();
		this.editable    = _config.isEditable();
		this.updatable   = _config.isUpdatable();
		
		// Checked before the description and value are copied, so an editable but non-updatable
		// entry is rejected with its code in the error.
		if (this.editable && !this.updatable)
			throw new FPMException(BasicErrorDict.CONFIG_EDITABLE_AND_NOT_UPDATABLE, new Object[] { _config.getCode()});
		
		this.description = _config.getDescription();
		
		if (_config.getType() ==  ClassType.BOOLEAN)
		{
			this.booleanValue = (Boolean)_config.getDefaultValue();
		}
		else if (_config.getType() ==  ClassType.LONG)
		{
			this.longValue = (Long)_config.getDefaultValue();
		}
		else if (_config.getType() ==  ClassType.DOUBLE)
		{
			this.doubleValue = (Double)_config.getDefaultValue();
		}
		else if (_config.getType() ==  ClassType.TIMESTAMP)
		{
			// Goes through the setter so the stored Date is a copy of the dictionary's default.
			this.setTimestampValue((Date)_config.getDefaultValue());
		}
		else if (_config.getType() ==  ClassType.SHORTSTRING)
		{
			this.shortStringValue = (String)_config.getDefaultValue();
		}
		else if (_config.getType() ==  ClassType.MIDDLESTRING)
		{
			this.middleStringValue = (String)_config.getDefaultValue();
		}
		else if (_config.getType() ==  ClassType.LONGSTRING)
		{
			this.longStringValue = (String)_config.getDefaultValue();
		}
		else if (_config.getType() ==  ClassType.VERYLONGSTRING)
		{
			this.veryLongStringValue = (String)_config.getDefaultValue();
		}
		
		this.auditor     = new UpdateAuditor(_user);
	}
	
	@EmbeddedId
	public ConfigId getId() 
	{
		return this.id;
	}
	
	public void setId(ConfigId _id) 
	{
		this.id = _id;
	}
    
	/**
	 * A length of 15 fits the longest ClassType code, VERYLONGSTRING, which has 14 characters.
	 */
	@Column(name="TYPEVALUE", length=15, nullable = false)
	public String getType() 
	{
		return this.type;
	}
	
	public void setType(String _type) 
	{
		this.type = _type;
	}
	
    @Column (name="DESCRIPTION", length=128, nullable= true)
	public String getDescription() 
	{
		return this.description;
	}
	
	public void setDescription(String _description) 
	{
		this.description = _description;
	}
	
    @Column (name="BOOLEANVALUE", nullable= true)
	public Boolean getBooleanValue() 
	{
		return this.booleanValue;
	}
	
	public void setBooleanValue(Boolean _booleanValue) 
	{
		this.booleanValue = _booleanValue;
	}
	
    @Column (name="LONGVALUE", nullable= true)
	public Long getLongValue() 
	{
		return this.longValue;
	}
	
	public void setLongValue(Long _longValue) 
	{
		this.longValue = _longValue;
	}
	
    @Column (name="DOUBLEVALUE", nullable= true)
	public Double getDoubleValue() 
	{
		return this.doubleValue;
	}
	
	public void setDoubleValue(Double _doubleValue) 
	{
		this.doubleValue = _doubleValue;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
    @Column (name="TIMESTAMPVALUE", nullable= true)
	public Date getTimestampValue() 
	{
		// Returns a copy so that callers who mutate the Date cannot change the stored value; null
		// stays null.
		Date reply = null;
		if (this.timestampValue != null) reply = new Date(this.timestampValue.getTime());
		return reply;
	}
	
	public void setTimestampValue(Date _timestampValue) 
	{
		// Stores a copy, for the same reason as the getter.
		if (_timestampValue != null) 
			this.timestampValue = new Date(_timestampValue.getTime());
		else 
			this.timestampValue = null;
	}
	
    /**
     * The four string column lengths, 16/64/128/256, match the maximum lengths declared in
     * ClassType.
     */
    @Column (name="SHORTSTRINGVALUE", length=16, nullable= true)
	public String getShortStringValue() 
	{
		return this.shortStringValue;
	}
	
	public void setShortStringValue(String _shortStringValue) 
	{
		this.shortStringValue = _shortStringValue;
	}
	
    @Column (name="MIDDLESTRINGVALUE", length=64, nullable= true)
	public String getMiddleStringValue() 
	{
		return this.middleStringValue;
	}
	
	public void setMiddleStringValue(String _middleStringValue) 
	{
		this.middleStringValue = _middleStringValue;
	}
	
    @Column (name="LONGSTRINGVALUE", length=128, nullable= true)
	public String getLongStringValue() 
	{
		return this.longStringValue;
	}
	
	public void setLongStringValue(String _longStringValue) 
	{
		this.longStringValue = _longStringValue;
	}
	
    @Column (name="VERYLONGSTRINGVALUE", length=256, nullable= true)
	public String getVeryLongStringValue() 
	{
		return this.veryLongStringValue;
	}
	
	public void setVeryLongStringValue(String _verylongStringValue) 
	{
		this.veryLongStringValue = _verylongStringValue;
	}
	
	@Column(name = "ISEDITABLE", nullable = false)
	public boolean isEditable() 
	{
        return this.editable;
    }

    /**
     * Turning editable on forces updatable on; turning it off leaves updatable untouched.
     */
    public void setEditable(boolean _editable) 
    {
        this.editable = _editable;
        
        if (this.editable)
        {
        	this.updatable = true;
        }
    }

	@Column(name = "ISUPDATABLE", nullable = false)
	public boolean isUpdatable() 
	{
        return this.updatable;
    }

    /**
     * Turning updatable off forces editable off; turning it on leaves editable untouched.
     */
    public void setUpdatable(boolean _updatable) 
    {
        this.updatable = _updatable;
        
        if (!this.updatable)
        {
        	this.editable = false;
        }
    }
	
	/**
	 * JPA increments this on each update and rejects a write made from a stale copy.
	 */
	@Version
	@Column(name = "VERSION", nullable = false)
	public int getVersion() 
	{
		return this.version;
	}

	public void setVersion(int _version) 
	{
		this.version = _version;
	}
	
	/**
	 * The auditor's columns live in the same TB_CONFIGS row.
	 */
	@Embedded
	public UpdateAuditor getAuditor() 
	{
		return this.auditor;
	}

	public void setAuditor(UpdateAuditor _auditor) 
	{
		this.auditor = _auditor;		
	}
	
	/**
	 * Not mapped; returns the value field named by type, for example the doubleValue when type is
	 * "DOUBLE". A TIMESTAMP value comes back as a copy via its getter.
	 */
	@Transient
	public Object getValue()
	{
		Object reply = null;
		
		if (ClassType.BOOLEAN.getCode().equals(this.type))
    	{
    		reply = this.getBooleanValue();
    	}
    	else if (ClassType.LONG.getCode().equals(this.type))
    	{
    		reply = this.getLongValue();
    	}
    	else if (ClassType.DOUBLE.getCode().equals(this.type))
    	{
    		reply = this.getDoubleValue();
    	}
    	else if (ClassType.TIMESTAMP.getCode().equals(this.type))
    	{
    		reply = this.getTimestampValue();
    	}
    	else if (ClassType.SHORTSTRING.getCode().equals(this.type))
    	{
    		reply = this.getShortStringValue();
    	}
    	else if (ClassType.MIDDLESTRING.getCode().equals(this.type))
    	{
    		reply = this.getMiddleStringValue();
    	}
    	else if (ClassType.LONGSTRING.getCode().equals(this.type))
    	{
    		reply = this.getLongStringValue();
    	}
    	else if (ClassType.VERYLONGSTRING.getCode().equals(this.type))
    	{
    		reply = this.getVeryLongStringValue();
    	}
		
		return reply;
	}
	
	/**
	 * Parses text into the field named by type and returns true when a value was stored. Example:
	 * type "LONG" with "42" stores 42L and returns true. Long.valueOf and Double.valueOf throw
	 * NumberFormatException on bad text, and that exception propagates. A BOOLEAN becomes true
	 * only for "true" in any case and false otherwise. Strings are stored as given, with no length
	 * check.
	 */
	public Boolean setValue(String _value)
	{
		Boolean reply = false;
		
		if (ClassType.BOOLEAN.getCode().equals(this.getType()))
    	{
    		this.setBooleanValue(Boolean.valueOf(_value));
    		reply = true;
    	}
    	else if (ClassType.LONG.getCode().equals(this.getType()))
    	{
    		this.setLongValue(Long.valueOf(_value));
    		reply = true;
    	}
    	else if (ClassType.DOUBLE.getCode().equals(this.getType()))
		{
    		this.setDoubleValue(Double.valueOf(_value));
    		reply = true;
    	}
    	else if (ClassType.TIMESTAMP.getCode().equals(this.getType()))
    	{
    		try
    		{
    			// A fresh formatter on each call, parsing with DATEMASK.
    			DateFormat df = new SimpleDateFormat(Config.DATEMASK);
    			this.setTimestampValue(df.parse(_value));
    			reply = true;
    		}
    		catch (Exception e)
    		{
    			// Any parse failure is logged and the method returns false, leaving the previous
    			// timestamp unchanged.
    			Config.logger.error("Error en el parser, la fecha " + _value + " no es valida");
    		}
    	}
    	else if (ClassType.SHORTSTRING.getCode().equals(this.getType()))
    	{
    		this.setShortStringValue(_value);
    		reply = true;
    	}
    	else if (ClassType.MIDDLESTRING.getCode().equals(this.getType()))
    	{
    		this.setMiddleStringValue(_value);
    		reply = true;
    	}
    	else if (ClassType.LONGSTRING.getCode().equals(this.getType()))
    	{
    		this.setLongStringValue(_value);
    		reply = true;
    	}
    	else if (ClassType.VERYLONGSTRING.getCode().equals(this.getType()))
    	{
    		this.setVeryLongStringValue(_value);
    		reply = true;
    	}
		
		return reply;
	}
}
