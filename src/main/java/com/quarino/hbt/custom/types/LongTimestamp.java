/*
 * Maps a java.util.Date onto two columns, epoch milliseconds as a long and the same instant as a
 * SQL timestamp. Loading reads only the long column, while saving writes both columns from one
 * getTime() value so they always agree. Values are handled as immutable: the copy, cache and merge
 * methods hand back the same instance, and property setting is refused.
 */
package com.quarino.hbt.custom.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;

/**
 * <p>
 * <code>LongTimestamp</code>
 * </p>
 * 
 * This class is composite user type mapping a date in two table fields:
 * a long time and a timestamp.<br>
 * 
 */
public class LongTimestamp implements CompositeUserType {

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#returnedClass()
	 */
	public Class returnedClass() {
		return Date.class;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#isMutable()
	 */
	public boolean isMutable() {
		// Returning false matches deepCopy, assemble and replace passing the same Date through
		// instead of cloning it.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#deepCopy(java.lang.Object)
	 */
	public Object deepCopy( Object _value ) throws HibernateException {
		return _value;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#assemble(java.io.Serializable, org.hibernate.engine.SessionImplementor, java.lang.Object)
	 */
	public Object assemble( Serializable _cached, SessionImplementor _session, Object _owner ) throws HibernateException {
		return _cached;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#disassemble(java.lang.Object, org.hibernate.engine.SessionImplementor)
	 */
	public Serializable disassemble( Object _value, SessionImplementor _session ) throws HibernateException {
		return (Serializable) _value;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#replace(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	public Object replace( Object _original, Object _target, Object _owner ) throws HibernateException {
		return _original;
	}
	
	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#replace(java.lang.Object, java.lang.Object, org.hibernate.engine.SessionImplementor, java.lang.Object)
	 */
	public Object replace( Object _original, Object _target, SessionImplementor _session, Object _owner ) throws HibernateException {
		return _original;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#equals(java.lang.Object, java.lang.Object)
	 */
	public boolean equals( Object _x, Object _y ) throws HibernateException {
		if( _x == _y ) {
			return true;
		} else if( _x == null || _y == null ) {
			return false;
		}
		return _x.equals(_y);
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#hashCode(java.lang.Object)
	 */
	public int hashCode( Object _x ) throws HibernateException {
		return _x.hashCode();
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#nullSafeGet(java.sql.ResultSet, java.lang.String[], org.hibernate.engine.SessionImplementor, java.lang.Object)
	 */
	public Object nullSafeGet( ResultSet _resultSet, String[] _names, SessionImplementor _session, Object _owner )
		throws HibernateException, SQLException {
		// Only the first column is read, so the timestamp column has no effect on the loaded
		// value. getLong yields 0 for SQL NULL, so wasNull is what tells a stored 0 (the epoch
		// itself) apart from a missing value.
		long time = _resultSet.getLong(_names[0]);
		if( _resultSet.wasNull() ) {
			return null;
		}
		return new Date(time);
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#nullSafeSet(java.sql.PreparedStatement, java.lang.Object, int, org.hibernate.engine.SessionImplementor)
	 */
	public void nullSafeSet( PreparedStatement _statement, Object _value, int _index, SessionImplementor _session ) throws HibernateException,
		SQLException {
		if( _value == null ) {
			// Both positions are bound even for null, at _index and _index + 1, following the
			// column order given by getPropertyNames and getPropertyTypes.
			_statement.setNull(_index, Hibernate.LONG.sqlType());
			_statement.setNull(_index + 1, Hibernate.TIMESTAMP.sqlType());
		} else {
			// Both columns derive from one getTime() call. For example, a Date of 1000 ms writes
			// 1000 to the long column and a Timestamp one second after the epoch to the next.
			_statement.setLong(_index, ((Date) _value).getTime());
			_statement.setTimestamp(_index + 1, new Timestamp(((Date) _value).getTime()));
		}
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#getPropertyNames()
	 */
	public String[] getPropertyNames() {
		// Index 0 is the long column and index 1 the timestamp; nullSafeSet, getPropertyTypes and
		// getPropertyValue all rely on this order.
		return new String[] { "long", "timestamp" };
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#getPropertyTypes()
	 */
	public Type[] getPropertyTypes() {
		return new Type[] { Hibernate.LONG, Hibernate.TIMESTAMP };
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#getPropertyValue(java.lang.Object, int)
	 */
	public Object getPropertyValue( Object _component, int _property ) throws HibernateException {

		Date timestamp = (Date) _component;

		// Property 0 returns the milliseconds as an autoboxed Long. Any other index returns the
		// Date itself as the timestamp property.
		if( _property == 0 ) {
			return timestamp.getTime();
		} else {
			return timestamp;
		}
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.CompositeUserType#setPropertyValue(java.lang.Object, int, java.lang.Object)
	 */
	public void setPropertyValue( Object _component, int _property, Object _value ) throws HibernateException {
		// Every call throws, in line with isMutable returning false, so a component value can only
		// be replaced as a whole.
		throw new UnsupportedOperationException("LongTimestamp it's immutable !");
	}

}
