/*
 * Enumerates the value types a configuration setting may hold, pairing each with a code string, a
 * display name and the Hibernate type used to map it. The four string sizes also carry a maximum
 * length, and only TIMESTAMP carries a date format. Entries built with the three-argument
 * constructor keep a length of 0 and a null format.
 */
package com.quarino.dictionaries;

import java.text.Format;
import java.text.SimpleDateFormat;

import org.hibernate.Hibernate;
import org.hibernate.type.NullableType;

public enum ClassType 
{
	BOOLEAN			("BOOLEAN", 		"boolean", 			Hibernate.BOOLEAN),
	LONG			("LONG", 			"long", 			Hibernate.LONG),
	DOUBLE			("DOUBLE", 			"double", 			Hibernate.DOUBLE),
	TIMESTAMP		("TIMESTAMP", 		"timestamp", 		Hibernate.LONG, 	new SimpleDateFormat("yyyyMMddHHmmss")),
	SHORTSTRING		("SHORTSTRING",	    "shortString",		Hibernate.STRING, 	16),
	MIDDLESTRING 	("MIDDLESTRING",	"middleString",		Hibernate.STRING, 	64),
	LONGSTRING 		("LONGSTRING", 		"longString",		Hibernate.STRING, 	128),
	VERYLONGSTRING	("VERYLONGSTRING", 	"veryLongString",	Hibernate.STRING, 	256),
	CLOB			("CLOB", 	        "clob",	            Hibernate.STRING),
	CHAR			("CHAR", 	        "char",	            Hibernate.CHARACTER),
	;
	
	/**
	 * Always equal to the constant's own name; Config stores this code in its type column and
	 * compares against it to pick the live value field.
	 */
	private String code = null;
	private String name = null;
	private NullableType type = null;
	/**
	 * Stays 0 for every entry without a length argument, so 0 means no length was given.
	 */
	private int maxlength = 0;
	/**
	 * Null for all entries except TIMESTAMP, whose mask runs from year down to seconds with no
	 * separators.
	 */
	private Format format = null;
	
	private ClassType (String _code, String _name, NullableType _type)
	{
		this.code = _code;
		this.name = _name;
		this.type = _type;
	}
	
	private ClassType (String _code, String _name, NullableType _type, Format _format)
	{
		this.code = _code;
		this.name = _name;
		this.type = _type;
		this.format = _format;
	}
	
	private ClassType (String _code, String _name, NullableType _type, int _length)
	{
		this.code = _code;
		this.name = _name;
		this.type = _type;
		this.maxlength = _length;
	}

	public String getCode() 
	{
		return this.code;
	}

	public String getName() 
	{
		return this.name;
	}

	public NullableType getType() 
	{
		return this.type;
	}

	public Format getFormat() 
	{
		return this.format;
	}

	public int getMaxLength() 
	{
		return this.maxlength;
	}
}
