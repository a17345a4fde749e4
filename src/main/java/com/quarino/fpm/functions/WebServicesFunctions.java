package com.quarino.fpm.functions;

import com.lynxit.fpm.functionlibraries.FunctionLibrarySupport;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class WebServicesFunctions extends FunctionLibrarySupport
{
	/**
	 * Calculates an XML Gregorian calendar from a given date
	 * @param _date date to transform
	 * @return gregorian calendar
	 */
	public XMLGregorianCalendar getXMLGregorianCalendar(Date _date)
	{
		XMLGregorianCalendar reply_ = null;
		GregorianCalendar gregorianCalendar_ = null;
		
		// A GregorianCalendar whatever calendar the default locale uses.
		gregorianCalendar_ = new GregorianCalendar();
		// A null date throws NullPointerException here.
		gregorianCalendar_.setTime(_date);
		
		// The result carries the JVM default time zone offset.
		reply_ = getXMLGregorianCalendar(gregorianCalendar_);

		return reply_;
	}

	/**
	 * Calculates an XML Gregorian calendar from a given Gregorian calendar
	 * @param _date calendar to transform
	 * @return gregorian calendar
	 */	
	public XMLGregorianCalendar getXMLGregorianCalendar(GregorianCalendar _date)
	{
		XMLGregorianCalendar reply_ = null;
		
		try
		{
			// A factory is looked up on every call; configuration failure is rethrown unchecked.
			reply_ = DatatypeFactory.newInstance().newXMLGregorianCalendar(_date);
		}
		catch (DatatypeConfigurationException e)
		{
			throw new RuntimeException(e);
		}

		return reply_;
	}
}
