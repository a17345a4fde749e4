package com.quarino.hbt.custom.types;

import com.quarino.dictionaries.ClassType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;
import org.hibernate.usertype.ParameterizedType;

/**
 * <p>
 * <code>DynamicStringTable</code>
 * </p>
 * 
 * This class is composite user type mapping table <br/>
 * Each column name is the code of its string type followed by the element
 * number (from 1 to elementsPerType).<br/>
 * 
 * @see com.quarino.hbt.custom.types.DynamicTable<br>
 *      com.quarino.dictionaries.ClassType
 * 
 */
public class DynamicStringTable implements CompositeUserType, ParameterizedType {

	/**
	 * possible elements and rispective characters
	 */
	public static final ClassType[] TYPES = {
			ClassType.SHORTSTRING, ClassType.MIDDLESTRING,
			ClassType.LONGSTRING, ClassType.VERYLONGSTRING };
	/**
	 * Key read by setParameterValues; its value sets how many columns each string type gets.
	 */
	private static final String PROPERTY_ELEMENTSPERTYPE = "elementsPerType";
	private static final int DEFAULT_ELEMENTS_PER_TYPE = 10;
	/**
	 * Set per instance, so each mapping can size its own table. With 4 types and the default of 10
	 * there are 40 columns.
	 */
	private int elementsPerType = DEFAULT_ELEMENTS_PER_TYPE;
	private String[] elementNames = null;
	private Type[] elementTypes = null;

	/**
	 * Builds the default layout at once, so names and types exist even when no parameters are
	 * supplied.
	 */
	public DynamicStringTable() {
		precalculate();
	}

	/**
	 * calculate types for hibernate parameter
	 */
	private void precalculate() {
		// calculate names
		elementNames = new String[elementsPerType * TYPES.length];
		// Columns are grouped by type, then by element: position = type index * elementsPerType +
		// element index. With 10 per type, the third type's fifth element is position 24, named by
		// its code followed by 5.
		for( int typeIndex = 0; typeIndex < TYPES.length; typeIndex++ ) {
			for( int elementIndex = 0; elementIndex < elementsPerType; elementIndex++ ) {
				elementNames[typeIndex * elementsPerType + elementIndex] = TYPES[typeIndex].getCode()
						+ (elementIndex + 1);
			}
		}
		// calculate types
		elementTypes = new Type[elementsPerType * TYPES.length];
		// Types must follow the same order as the names, because the two arrays are matched by
		// position.
		for( int typeIndex = 0; typeIndex < TYPES.length; typeIndex++ ) {
			for( int elementIndex = 0; elementIndex < elementsPerType; elementIndex++ ) {
				elementTypes[typeIndex * elementsPerType + elementIndex] = TYPES[typeIndex].getType();
			}
		}
	}// end precalculate

	// Parameterized methods

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.ParameterizedType#setParameterValues(java.util
	 * .Properties)
	 */
	public void setParameterValues( Properties _properties ) {
		int newElementsPerType = 0;
		String paramElementsPerType = null;
		if( _properties != null ) {
			if( (paramElementsPerType = _properties
					.getProperty(DynamicStringTable.PROPERTY_ELEMENTSPERTYPE)) != null ) {
				// A non-numeric value throws NumberFormatException. A value of 0 yields no
				// columns, and a negative value makes precalculate fail when it sizes the arrays.
				newElementsPerType = Integer.parseInt(paramElementsPerType);
				// The layout is rebuilt only when the count actually changes.
				if( this.elementsPerType != newElementsPerType ) {
					this.elementsPerType = newElementsPerType;
					// recalculate columns
					this.precalculate();
				}// end if
			}// end if
		}// end if
	}// end setParameterValues

	// composite type

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hibernate.usertype.CompositeUserType#returnedClass()
	 */
	public Class returnedClass() {
		return HashMap.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hibernate.usertype.CompositeUserType#isMutable()
	 */
	public boolean isMutable() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#deepCopy(java.lang.Object)
	 */
	public Object deepCopy( Object _toCopy ) throws HibernateException {
		Object toReturn = null;
		if( _toCopy != null ) {
			// HashMap.clone copies the map but shares its values with the original.
			toReturn = ((HashMap) _toCopy).clone();
		}// end if
		return toReturn;
	}// end deepCopy

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#assemble(java.io.Serializable,
	 * org.hibernate.engine.SessionImplementor, java.lang.Object)
	 */
	public Object assemble( Serializable _cached, SessionImplementor _session,
			Object _owner ) throws HibernateException {
		return this.deepCopy(_cached);
	}// end assemble

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#disassemble(java.lang.Object,
	 * org.hibernate.engine.SessionImplementor)
	 */
	public Serializable disassemble( Object _value, SessionImplementor _session )
			throws HibernateException {
		return (Serializable) this.deepCopy(_value);
	}// end disassemble

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#replace(java.lang.Object,
	 * java.lang.Object, org.hibernate.engine.SessionImplementor,
	 * java.lang.Object)
	 */
	public Object replace( Object _original, Object _target,
			SessionImplementor _session, Object _owner )
			throws HibernateException {
		return this.deepCopy(_original);
	}// end replace

	// basic type

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hibernate.usertype.CompositeUserType#equals(java.lang.Object,
	 * java.lang.Object)
	 */
	public boolean equals( Object _x, Object _y ) throws HibernateException {
		if( _x == _y ) {
			return true;
		} else if( _x == null || _y == null ) {
			return false;
		}// end else if
		return _x.equals(_y);
	}// end equal

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hibernate.usertype.CompositeUserType#hashCode(java.lang.Object)
	 */
	public int hashCode( Object _x ) throws HibernateException {
		int toReturn = 0;
		if( _x != null ) {
			toReturn = _x.hashCode();
		}// end if
		return toReturn;
	}// end hashCode

	// analyze type

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#nullSafeGet(java.sql.ResultSet,
	 * java.lang.String[], org.hibernate.engine.SessionImplementor,
	 * java.lang.Object)
	 */
	public Object nullSafeGet( ResultSet _resultSet, String[] _names,
			SessionImplementor _session, Object _owner )
			throws HibernateException, SQLException {

		HashMap toReturn = null;
		Object fieldReaded = null;
		Long longDate = null;
		try {
			if( _resultSet != null ) {
				// Extra names are ignored. Fewer names than the layout needs is an error, since
				// every column is read by position.
				if( _names.length < (elementsPerType * TYPES.length) ) {
					throw new HibernateException(
							"Too few resultSets for this DynamicStringTable configured as "
									+ elementsPerType);
				}
				// Only non-null columns become entries, so a missing key means a null column. A
				// null result set gives null instead of a map.
				toReturn = new HashMap<String, Object>();

				for( int typeIndex = 0; typeIndex < TYPES.length; typeIndex++ ) {

					for( int elementIndex = 0; elementIndex < elementsPerType; elementIndex++ ) {
						// Timestamp columns hold a Long that the type's format parses back into an
						// object.
						if( TYPES[typeIndex].equals(ClassType.TIMESTAMP) ) {
							if( (longDate = (Long) TYPES[typeIndex].getType().nullSafeGet(
									_resultSet,
									_names[typeIndex * elementsPerType + elementIndex], _session,
									_owner)) != null ) {
								if( (fieldReaded = TYPES[typeIndex].getFormat().parseObject(
										String.valueOf(longDate))) != null ) {
									toReturn.put(TYPES[typeIndex].getCode()
											+ (elementIndex + 1), fieldReaded);
								}// end if
							}
						} else {
							if( (fieldReaded = TYPES[typeIndex].getType().nullSafeGet(
									_resultSet,
									_names[typeIndex * elementsPerType + elementIndex], _session,
									_owner)) != null ) {
								toReturn.put(TYPES[typeIndex].getCode() + (elementIndex + 1),
										fieldReaded);
							}// end if
						}// end if - else
					}// end for - 2

				}// end for - 1

			}// end if
		} catch( ParseException _e ) {
			// A parse failure reaches the caller as a HibernateException.
			throw new HibernateException(_e);
		}// end catch
		return toReturn;
	}// end nullSafeGet

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#nullSafeSet(java.sql.PreparedStatement
	 * , java.lang.Object, int, org.hibernate.engine.SessionImplementor)
	 */
	public void nullSafeSet( PreparedStatement _statement, Object _value,
			int _index, SessionImplementor _session ) throws HibernateException,
			SQLException {
		HashMap<String, Object> hashValue = null;
		Object fieldToWrite = null;

		if( _value == null ) {
			// A null map still binds every parameter, so the statement always gets the full column
			// count.
			for( int typeIndex = 0; typeIndex < TYPES.length; typeIndex++ ) {
				for( int elementIndex = 0; elementIndex < elementsPerType; elementIndex++ ) {
					// The parameter offset follows the layout. With _index 1 and 10 per type, the
					// first element of the second type goes to parameter 11.
					TYPES[typeIndex].getType().nullSafeSet(_statement, null,
							_index + elementsPerType * typeIndex + elementIndex);
				}// end for 2
			}// end for 1
		} else {
			hashValue = (HashMap) _value;
			for( int typeIndex = 0; typeIndex < TYPES.length; typeIndex++ ) {
				for( int elementIndex = 0; elementIndex < elementsPerType; elementIndex++ ) {
					if( (fieldToWrite = hashValue.get(TYPES[typeIndex].getCode()
							+ (elementIndex + 1))) != null ) {
						if( TYPES[typeIndex].equals(ClassType.TIMESTAMP) ) {
							TYPES[typeIndex].getType().nullSafeSet(
									_statement,
									Long.parseLong(TYPES[typeIndex].getFormat().format(
											fieldToWrite)),
									_index + elementsPerType * typeIndex + elementIndex);
						} else {
							TYPES[typeIndex].getType().nullSafeSet(_statement,
									fieldToWrite,
									_index + elementsPerType * typeIndex + elementIndex);
						}// end if - else
					} else {
						// Keys absent from the map are written as null, keeping every parameter
						// bound.
						TYPES[typeIndex].getType().nullSafeSet(_statement, null,
								_index + elementsPerType * typeIndex + elementIndex);
					}// end if - else
				}// end for 2
			}// end for 1
		}// end if - else
	}// end nullSafeSet

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#getPropertyNames()
	 */
	public String[] getPropertyNames() {
		// The internal array itself is returned; changing it alters the layout of this instance.
		return this.elementNames;
	}// end getPropertyNames

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#getPropertyTypes()
	 */
	public Type[] getPropertyTypes() {
		return this.elementTypes;
	}// end getPropertyTypes

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#getPropertyValue(java.lang.Object
	 * , int)
	 */
	public Object getPropertyValue( Object _component, int _property )
			throws HibernateException {
		Object toReturn = null;
		if( _component != null ) {
			// This reverses the layout. Property 24 with 10 per type is type 2 (24 / 10), element
			// 5 (24 % 10 + 1).
			toReturn = ((HashMap) _component).get(TYPES[_property
					/ elementsPerType].getCode()
					+ (_property % elementsPerType + 1));
		}// end if
		return toReturn;
	}// end getPropertyValue

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.hibernate.usertype.CompositeUserType#setPropertyValue(java.lang.Object
	 * , int, java.lang.Object)
	 */
	public void setPropertyValue( Object _component, int _property,
			Object _value ) throws HibernateException {
		if( _component != null ) {
			// A non-null value's class must equal the property type's returned class exactly, or a
			// ClassCastException is thrown.
			if( _value != null && !TYPES[_property / elementsPerType].getType().getReturnedClass().equals(
					_value.getClass()) ) {
				throw new ClassCastException("The object passed is ["
						+ _value.getClass() + "] and class of property is ["
						+ TYPES[_property / elementsPerType].getType().getReturnedClass()
						+ "]!");
			}
			((HashMap) _component).put(TYPES[_property / elementsPerType].getCode()
					+ (_property % elementsPerType + 1), _value);
		}// end if
	}// end setPropertyValue
}
