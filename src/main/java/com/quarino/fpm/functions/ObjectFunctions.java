package com.quarino.fpm.functions;

import com.lynxit.fpm.functionlibraries.FunctionLibrarySupport;
import com.lynxit.utils.beans.BeanUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ObjectFunctions extends FunctionLibrarySupport
{
	/**
	 * Depending on the given condition result, returns the first or second object
	 * @param _conditionResult condition result
	 * @param _trueValue value returned when the condition is true
	 * @param _falseValue value returned when the condition is false
	 * @return the selected value
	 */
	public Object condition(boolean _conditionResult, Object _trueValue, Object _falseValue)
	{
		Object reply_ = null;
		
		if (_conditionResult)
			reply_ = _trueValue;
		else
			reply_ = _falseValue;
		
		return reply_;
	}
	
	/**
	 * Clones a given object
	 * @param _objectToClone object to be cloned
	 * @return cloned object or same object
	 */
	public Object clone(Object _objectToClone)
	{
		Object reply_ = null;
		
		// Non-Serializable objects come back as the same instance, so changing the result also
		// changes the argument.
		if (_objectToClone instanceof Serializable)
			reply_ = BeanUtils.clone((Serializable)_objectToClone);
		else
			reply_ = _objectToClone;
		
		return reply_;
	}
	
	/**
	 * Return the String value of an object
	 * @param _value object to convert
	 * @return String value
	 */
	public String stringValueOf(Object _value)
	{
		// A null argument gives the text "null", not a null reference.
		return String.valueOf(_value);
	}
	
	/**
	 * Return a BigDecimal value of a Double
	 * @param _value double value
	 * @return BigDecimal value
	 */
	public BigDecimal bigDecimalValueOf(Double _value)
	{
		// valueOf uses the double's shortest string form, e.g. 0.1 gives 0.1 and not its binary
		// expansion; a null argument throws NullPointerException on unboxing.
		return BigDecimal.valueOf(_value);
	}
	
	/**
	 * Return a BigDecimal value of a Long
	 * @param _value long value
	 * @return BigDecimal value
	 */
	public BigDecimal bigDecimalValueOf(Long _value)
	{
		return BigDecimal.valueOf(_value);
	}
	
	/**
	 * securely returns the BigDecimal value of a given Double
	 * @param _value double value
	 * @return BigDecimal value or null if the value is null
	 */
	public BigDecimal secureBigDecimalValueOf(Double _value)
	{
		return _value==null? null : BigDecimal.valueOf(_value);
	}

	/**
	 * securely returns the BigDecimal value of a given Long
	 * @param _value long value
	 * @return BigDecimal value or null if the value is null
	 */
	public BigDecimal secureBigDecimalValueOf(Long _value)
	{
		return _value==null? null : BigDecimal.valueOf(_value);
	}
	
	/**
	 * Checks if a given object is null
	 * @param _object object to check
	 * @return true if objects is null, false otherwise
	 */
	public boolean isNull(Object _object)
	{
		return _object == null;
	}
	
	/**
	 * Checks if a given object is equal to another one
	 * @param _object1 first object to check
	 * @param _object2 second object to check
	 * @return true if objects are the same, false otherwise
	 */
	public boolean equals(Object _object1, Object _object2)
	{
		boolean reply_ = false;
		
		// _object1 must not be null; a null _object2 is allowed and normally gives false.
		reply_ = _object1.equals(_object2);
		
		return reply_;
	}
	
	/**
	 * Return true if _object1 OR _object2 is true
	 * @param _object1 first object to compare
	 * @param _object2 second object to compare
	 * @return true if any of the objects are true
	 */
	public boolean or(boolean _object1, boolean _object2)
	{
		boolean reply_ = false;
		
		// Both arguments are evaluated before the call, so nothing short-circuits across them.
		reply_ = _object1 || _object2;
		
		return reply_;
	}

	/**
	 * Return true if _object1 AND _object2 are true
	 * @param _object1 first object to compare
	 * @param _object2 second object to compare
	 * @return true if both objects are true
	 */
	public boolean and(boolean _object1, boolean _object2)
	{
		boolean reply_ = false;
		
		reply_ = _object1 && _object2;
		
		return reply_;
	}
	
	/**
	 * returns the NOT value
	 * @param _value boolean to be NOT
	 * @return not value
	 */
	public boolean not(boolean _value)
	{
		return !_value;
	}
	
	/**
	 * Returns the given string, or null if it is null
	 * @param _value String to secure
	 * @return secured String
	 */
	public String secureString(String _value)
	{
		String reply_ = null;
		
		if (_value != null)
			reply_ = _value;
		
		return reply_;
	}
	
	/**
	 * Returns the value of a boolean Object field
	 * @param _object object to explore
	 * @param _fieldName field name
	 * @return the value of the field
	 */
	public boolean getBooleanField(Object _object, String _fieldName)
	{
		boolean reply_ = false;
		
		// A null property value throws NullPointerException on unboxing; a non-Boolean value
		// throws ClassCastException.
		reply_ = (Boolean)BeanUtils.getBeanPropertyValue(_object, _fieldName);
		
		return reply_;
	}
	
	/**
	 * Returns the value of a String Object field
	 * @param _object object to explore
	 * @param _fieldName field name
	 * @return the value of the field
	 */
	public String getStringField(Object _object, String _fieldName)
	{
		String reply_ = null;
		
		reply_ = (String)BeanUtils.getBeanPropertyValue(_object, _fieldName);
		
		return reply_;
	}

	/**
	 * Returns an element of a given List
	 * @param _list List of objects
	 * @param _position position of  the Objects
	 * @return the element at the given position
	 */
	public Object getListObject(List<Object> _list, String _position)
	{
		Object reply_ = null;
		
		// The position is text, e.g. "2" returns the third element; non-numeric text throws
		// NumberFormatException and an out-of-range index throws IndexOutOfBoundsException.
		reply_ = _list.get(Integer.parseInt(_position));
		
		return reply_;
	}
	
	/**
	 * Parses a date depending on the configured format
	 * @param _value String date value
	 * @param _format date format
	 * @return parsed String as Date or null if the value or the format is null
	 */
	public Date parseDate(String _value, String _format) throws ParseException
	{
		Date reply_ = null;
		SimpleDateFormat dateFormat_ = null;
		
		if (_format != null && _value != null)
		{
			// A new formatter is built per call because SimpleDateFormat instances must not be
			// shared between threads.
			dateFormat_ = new SimpleDateFormat(_format);
			reply_ = dateFormat_.parse(_value);
		}
		
		return reply_;
	}

	/**
	 * Formats a date depending on the configured format
	 * @param _value Date value
	 * @param _format date format
	 * @return formated date as String
	 */
	public String formatDate(Date _value, String _format)
	{
		String reply_ = null;
		SimpleDateFormat dateFormat_ = null;
		
		if (_format != null && _value != null)
		{
			dateFormat_ = new SimpleDateFormat(_format);
			reply_ = dateFormat_.format(_value);
		}
		
		return reply_;
	}	

	/**
	 * Parses a date depending on the configured locale and format
	 * @param _value String date value
	 * @param _format date format
	 * @param _locale locale format
	 * @return parsed String as Date or null if the value or the format is null
	 */
	public Date parseLocalizedDate(String _value, String _format, String _locale) throws ParseException
	{
		Date reply_ = null;
		SimpleDateFormat dateFormat_ = null;
		
		if (_format != null && _value != null)
		{
			// _locale is used as a language code, e.g. "it"; a null locale with non-null value and
			// format throws NullPointerException.
			dateFormat_ = new SimpleDateFormat(_format, new Locale(_locale));
			reply_ = dateFormat_.parse(_value);
		}
		
		return reply_;
	}
	
	/**
	 * secure parses a date depending on the configured locale and format
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#parseLocalizedDate(String, String, String)}
	 * @param _value String date value
	 * @param _format date format
	 * @param _locale locale format
	 * @return parsed String as Date or null it the date cannot be parsed as String
	 */
	public Date parseSecureLocalizedDate(String _value, String _format, String _locale)
	{
		Date reply_ = null;
		
		try
		{
			// A null result means either a null value or format, or a parse failure; callers
			// cannot tell which.
			reply_ = parseLocalizedDate(_value, _format, _locale);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}	
	
	/**
	 * secure parses a date depending on the configured format
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#parseDate(String, String)}
	 * @param _value String date value
	 * @param _format date format
	 * @return parsed String as Date or null it the date cannot be parsed as String
	 */
	public Date parseSecureDate(String _value, String _format)
	{
		Date reply_ = null;
		
		try
		{
			reply_ = parseDate(_value, _format);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}	

	/**
	 * Parses a String and returns its int value
	 * @param _value String to be parsed
	 * @return parsed String as Integer
	 */
	public Integer parseInt(String _value)
	{
		// A null string gives 0, not null; empty or non-numeric text throws NumberFormatException.
		Integer reply_ = 0;
		
		if (_value != null)
			reply_ = Integer.parseInt(_value);
		
		return reply_;
	}
	
	/**
	 * securely parses a String and returns its int value
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#parseInt(String)}
	 * @param _value String to be parsed
	 * @return parsed String as Integer or zero
	 */
	public Integer parseSecureInt(String _value)
	{
		Integer reply_ = 0;
		
		try
		{
			// Any failure leaves 0, so "0" and unparsable text give the same result.
			reply_ = parseInt(_value);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}
	
	/**
	 * Parses a String and returns its Double value
	 * @param _value String to be parsed
	 * @return parsed String as Double
	 */
	public Double parseDouble(String _value)
	{
		Double reply_ = 0.0;
		
		// parseDouble also accepts surrounding whitespace and forms such as "1e3" and "NaN".
		if (_value != null)
			reply_ = Double.parseDouble(_value);
		
		return reply_;
	}

	
	/**
	 * securely parses a String and returns its Double value
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#parseDouble(String)}
	 * @param _value String to be parsed
	 * @return parsed String as Double or zero
	 */
	public Double parseSecureDouble(String _value)
	{
		Double reply_ = 0.0;
		
		try
		{
			reply_ = parseDouble(_value);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}
	
	/**
	 * Parses a String and returns its Long value
	 * @param _value String to be parsed
	 * @return parsed String as Long
	 */
	public Long parseLong(String _value)
	{
		Long reply_ = 0L;
		
		if (_value != null)
			reply_ = Long.parseLong(_value);
		
		return reply_;
	}

	/**
	 * securely parses a String and returns its Long value
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#parseLong(String)}
	 * @param _value String to be parsed
	 * @return parsed String as Long or zero
	 */
	public Long parseSecureLong(String _value)
	{
		Long reply_ = 0L;
		
		try
		{
			reply_ = parseLong(_value);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}

	/**
	 * Parses a String and returns its BigDecimal value
	 * @param _value String to be parsed
	 * @return parsed String as BigDecimal
	 */
	public BigDecimal parseBigDecimal(String _value)
	{
		BigDecimal reply_ = new BigDecimal(0L);
		
		// The string's scale is kept, e.g. "1.50" has scale 2: compareTo treats it as equal to
		// 1.5, equals does not.
		if (_value != null)
			reply_ = new BigDecimal(_value);
		
		return reply_;
	}
	
	/**
	 * securely parses a String and returns its BigDecimal value
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#parseBigDecimal(String)}
	 * @param _value String to be parsed
	 * @return parsed String as BigDecimal or zero
	 */
	public BigDecimal parseSecureBigDecimal(String _value)
	{

		BigDecimal reply_ = new BigDecimal(0L);
		
		try
		{
			reply_ = parseBigDecimal(_value);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}
	
	/**
	 * Calculates a positive integer hash value for a given object
	 * @param _value Object to obtain the hash
	 * @return the hash as string
	 */
	public String getHash(Object _value)
	{
		String reply_ = null;
		int hashCode_ = 0;
		
		if (_value != null)
		{
			hashCode_ = _value.hashCode();
			// Negative hashes are negated, e.g. -42 gives "42", so hashes 42 and -42 map to the
			// same text.
			hashCode_ = hashCode_ < 0 ? hashCode_ * -1 : hashCode_;
			reply_ = String.valueOf(hashCode_);
		}
		
		return reply_;
	}
	
	/**
	 * Returns a substring of a String
	 * @param _string string to be splitted
	 * @param _from substring start index (inclusive, starting as 0)
	 * @param _to substring end index (exclusive, ending as string length)
	 * @return the requested substring
	 */
	public String subString(String _string, Integer _from, Integer _to)
	{
		String reply_ = null;
		Integer from_ = null;
		Integer to_ = null;
		
		if (_string != null)
		{
			from_ = _from;
			to_ = _to;
			
			// Bounds are clamped to 0..length, e.g. "abcdef" with 0 and 10 gives "abcdef".
			if (from_ < 0)
				from_ = 0;
			
			// A negative end means up to the end; a null bound throws NullPointerException on
			// unboxing.
			if (to_ < 0)
				to_ = _string.length();

			if (from_ > _string.length())
				from_ = _string.length();

			if (to_ > _string.length())
				to_ = _string.length();
			
			// A start past the end gives an empty string instead of an exception.
			if (from_ > to_)
				reply_ = "";
			else
				reply_ = _string.substring(from_, to_);
		}
		
		return reply_;
	}
	

	/**
	 * Returns a trimmed String
	 * @param _string string to be trimmed
	 * @return the trimed string
	 */
	public String trim(String _string)
	{
		String reply_ = _string;
		
		if (reply_ != null)
			reply_ = reply_.trim();
		
		return reply_;
	}
	
	/**
	 * Returns a securely substring of a String
	 * See {@link com.quarino.fpm.functions.ObjectFunctions#subString(String, Integer, Integer)}
	 * @param string string to be splitted
	 * @param from substring start index (inclusive, starting as 0)
	 * @param to substring end index (exclusive, ending as string length)
	 * @return the requested substring
	 */
	public String secureSubString(String string, Integer from, Integer to)
	{
		String reply_ = null;
		
		try
		{
			reply_ = subString(string, from, to);
		}
		catch (Exception e)
		{
			//ignored
		}
		
		return reply_;
	}
	
	/**
	 * Returns a BigDecimal with the defined value and precision
	 * @param _value value to define
	 * @param _precision {@link MathContext parameter}
	 * @param _roundingMode {@link RoundingMode parameter}
	 * @return the defined BigDecimal or null if the value is null
	 */
	public BigDecimal defineBigDecimal(BigDecimal _value, Integer _precision, RoundingMode _roundingMode)
	{
		BigDecimal reply_ = null;
		
		// The value is rounded to the precision in significant digits; precision 0 means unlimited,
		// and a null precision throws.
		if (_value != null)
			reply_ = _value.round(new MathContext(_precision, _roundingMode));
		
		return reply_;
	}
}
