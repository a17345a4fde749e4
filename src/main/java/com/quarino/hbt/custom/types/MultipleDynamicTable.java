/*
 * Maps a HashMap<String,Object> onto a fixed grid of columns as a Hibernate composite type: for
 * each of the nine ClassType entries in TYPES there are elementsPerType columns, and each column's
 * property name is the type's code followed by a 1-based index. precalculate builds the parallel
 * name and type arrays that Hibernate reads through getPropertyNames and getPropertyTypes.
 * nullSafeGet and nullSafeSet walk the same type-major order, so slot t*elementsPerType+e always
 * pairs the same column, name and type. setParameterValues can resize the grid, so it must run
 * before Hibernate reads the property arrays or binds any row.
 */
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

public class MultipleDynamicTable implements CompositeUserType, ParameterizedType
									{


		/**
		 * The order of this array fixes the column layout: block t holds the elementsPerType
		 * columns of TYPES[t], so reordering or inserting an entry shifts every later column
		 * position and property name.
		 */
		public static final ClassType[]	TYPES = {
		                    				ClassType.BOOLEAN,
		                    				ClassType.LONG,
		                    				ClassType.DOUBLE,
		                    				ClassType.TIMESTAMP,
		                    				ClassType.SHORTSTRING,
		                    				ClassType.MIDDLESTRING,
		                    				ClassType.LONGSTRING,
		                    				ClassType.VERYLONGSTRING,
		                    				ClassType.CHAR };

        
        private static final String PROPERTY_ELEMENTSPERTYPE = "elementsPerType";
        /**
         * With the default of 10 and nine types the grid has 90 columns.
         */
        private static final int DEFAULT_ELEMENTS_PER_TYPE = 10;
        
        private int elementsPerType = DEFAULT_ELEMENTS_PER_TYPE;
        
        /**
         * Parallel arrays indexed by slot t*elementsPerType+e; both are rebuilt whenever
         * elementsPerType changes.
         */
        private String[] elementNames = null;
        private Type[] elementTypes = null;
        
        
        public MultipleDynamicTable()
        						{
        						    // Builds the arrays for the default size, so the getters work
        						    // even if setParameterValues is never called.
        						    precalculate();
        						}
        
        
        /**
         * Fills each slot with the type code plus (e+1); with 10 per type, slot 23 gives t=2
         * (DOUBLE) and e=3, so its name is DOUBLE's code followed by 4.
         */
        private void precalculate()
        						{
        						    elementNames = new String[ elementsPerType*TYPES.length ];
        						    for (int t=0; t<TYPES.length; t++)
        						    	for (int e=0; e<elementsPerType; e++)
        						    		elementNames[ t*elementsPerType + e ] = TYPES[ t ].getCode() + ( e + 1 );
        						    
        						    // Same slot order as the names, so name i and type i describe
        						    // the same column.
        						    elementTypes = new Type[ elementsPerType*TYPES.length ];
        						    for (int t=0; t<TYPES.length; t++)
        						    	for (int e=0; e<elementsPerType; e++)
        						    		elementTypes[ t*elementsPerType + e ] = TYPES[ t ].getType();
        						}
        
        
        public void setParameterValues(Properties p)
        						{
        						    String property = null;
        						    int value = 0;
        						    
        						    if ( (p != null) &&
											 (property = p.getProperty( PROPERTY_ELEMENTSPERTYPE)) != null ) {
        						        // Text that is not an integer throws NumberFormatException
        						        // here.
        						        value = Integer.parseInt( property );
											// The arrays are rebuilt only when the size actually
											// changes, since the constructor already built them
											// for the default.
											if (elementsPerType != value) {
												elementsPerType = value;
												precalculate();
											};
        						    };
        						}
        
        
        public Class returnedClass()
        						{
        						    // Map keys are the property names built in precalculate.
        						    return HashMap.class;
        						}
        
        
        public boolean isMutable()
        						{
        						    return true;
        						}
        
        
        /**
         * HashMap.clone is shallow: the result is a new map holding the same key and value
         * objects, so mutable values stay shared; null gives null and any non-HashMap fails with
         * ClassCastException.
         */
        public Object deepCopy(Object o) throws HibernateException
        						{
        						    Object reply = null;
        						    
        						    if (o != null)
        						        reply = ((HashMap) o).clone();
        						    
        						    return reply;
        						}
        
        
        /**
         * The map is copied both ways, so the cache never shares a map with a session.
         */
        public Object assemble(Serializable cached,
        							SessionImplementor session,
        							Object owner) throws HibernateException
        						{
        						    return deepCopy( cached );
        						}
        
        
        public Serializable disassemble(Object value,
											    SessionImplementor session) throws HibernateException
												{
												    // The cast holds because the clone of a HashMap is a
												    // HashMap, which implements Serializable.
												    return (Serializable) deepCopy( value );
												}
        
        
        public Object replace(Object original,
											        Object target,
											        SessionImplementor session,
											        Object owner) throws HibernateException
													{
													    // The target is discarded and a fresh copy of the
													    // original is returned, so a merge gives the owner a
													    // new map instead of filling the target in place.
													    return deepCopy( original );
													}
        
        
        /**
         * Identity and nulls are handled first; otherwise HashMap.equals compares entries, so two
         * distinct maps with the same keys and equal values are equal.
         */
        public boolean equals(Object x, Object y) throws HibernateException
        													{
        													    if (x == y)
        													        return true;
        													    if ( (x == null) ||
												        			 (y == null) )
														        	return false;
        													    return x.equals( y );
												        	}
        
        
		public int hashCode(Object x) throws HibernateException
											{
											    // Null maps to 0, matching equals, which treats two
											    // nulls as equal.
											    int reply = 0;
									        
										        if (x != null)
									        	    reply = x.hashCode();
													
											    return reply;
											}
        
        
		public Object nullSafeGet(ResultSet rs,
											        String[] names,
											        SessionImplementor session,
										            Object owner) throws HibernateException, SQLException
													{
													    HashMap<String,Object> reply = null;
													    Object ufld = null;
													    Long ulong = null;
													    
													    // A null ResultSet yields null rather than an empty
													    // map.
													    if (rs == null)
													        return reply;
													    
													    try
													    	{
													    	    // The names must cover the whole grid (90 with the
													    	    // default); extra names are ignored, and name
													    	    // t*elementsPerType+e is read for the slot of the
													    	    // same index.
													    	    if (names.length < (elementsPerType*TYPES.length))
														    	    throw new HibernateException("Too few resultSets for this dynamictable configured as "+elementsPerType); 
														    	
														    	reply = new HashMap<String,Object>();
														    	for (int t=0; t<TYPES.length; t++)
														    		for (int e=0; e<elementsPerType; e++)
														    			{
														    				// A timestamp column is read as a Long whose decimal
														    				// text is parsed by the type's format; a
														    				// ParseException is rethrown below as
														    				// HibernateException.
														    				if (TYPES[ t ].equals(ClassType.TIMESTAMP))
														    					{
														    						// A null column or a null parse result leaves its
														    						// key out of the map, so an absent key means a null
														    						// column.
														    						if ( ( (ulong = (Long)TYPES[ t ].getType().nullSafeGet( rs, names[ t*elementsPerType+e ], session, owner )) != null ) &&
													        								 ( (ufld = TYPES[ t ].getFormat().parseObject(String.valueOf( ulong ) ) ) != null ) )
                                                                                 reply.put( TYPES[ t ].getCode() + ( e + 1 ), ufld );
														    					}
														    				else if ( (ufld = TYPES[ t ].getType().nullSafeGet( rs, names[ t*elementsPerType+e ], session, owner )) != null )
														    					reply.put( TYPES[ t ].getCode() + ( e + 1 ), ufld );
														    			};
														    }
													    catch (ParseException pe)
													    	{throw new HibernateException(pe);};
													        
													    // Only non-null columns are present, so a row whose
													    // columns are all null yields an empty map, not
													    // null.
													    return reply;
												    }
        
        
		public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws HibernateException, SQLException
													    		{
													    		    HashMap<String,Object> table = null;
													    		    Object fld = null;
													    		    
													    		    // A null map clears every column of the grid.
													    		    if (value == null) {
													    		        for (int t=0; t<TYPES.length; t++)
													    		    		for (int e=0; e<elementsPerType; e++)
													    		    			TYPES[ t ].getType().nullSafeSet( st, null, index + t*elementsPerType + e );
													    		    } else { 
													    		        // Any value that is not a HashMap fails here with
													    		        // ClassCastException.
													    		        table = (HashMap) value;
		    												        	for (int t=0; t<TYPES.length; t++)
		    												        		for (int e=0; e<elementsPerType; e++)
		    												        			if ( (fld = table.get( TYPES[ t ].getCode() + ( e + 1 ))) != null) {
		    												        				// The formatted timestamp must be digits that fit in
		    												        				// a long, or Long.parseLong throws
		    												        				// NumberFormatException; the parameter position is
		    												        				// index + slot, e.g. index 1 and slot 23 binds
		    												        				// parameter 24.
		    												        				if (TYPES[ t ].equals(ClassType.TIMESTAMP))
		    												        					TYPES[ t ].getType().nullSafeSet( st, Long.parseLong(TYPES[ t ].getFormat().format( fld )), index + t*elementsPerType + e );
		    												        				else
		    												        					TYPES[ t ].getType().nullSafeSet( st, fld, index + t*elementsPerType + e );
		    												        		    }
		    												        			else
		    												        				TYPES[ t ].getType().nullSafeSet( st, null, index + t*elementsPerType + e );
													    		    };
													    		}
        
        
        public String[] getPropertyNames()
        						{
        						    // Returns the array itself, not a copy, so changing its
        						    // entries changes what Hibernate sees.
        						    return elementNames;
        						}
        
        
        public Type[] getPropertyTypes()
        						{
        						    return elementTypes;
        						}
        
        
        public Object getPropertyValue(Object component,
							        							int property) throws HibernateException
        														{
        														    Object reply = null;
        														    
        														    // The property index is split back into type block
        														    // and position: property 23 with 10 per type reads
        														    // TYPES[2]'s code followed by 4; a missing key
        														    // yields null, and an index past the grid throws
        														    // ArrayIndexOutOfBoundsException.
        														    if (component != null)
																    	reply = ((HashMap) component).get(TYPES[ property / elementsPerType ].getCode() + ( (property % elementsPerType) + 1 ) );
        														    
        														    return reply;
        														}
        
        
        /**
         * A non-null value's class must equal the type's returned class exactly, so subclasses are
         * rejected with ClassCastException. A null component is ignored.
         */
        public void setPropertyValue(Object component,
        									        int property,
        									        Object value) throws HibernateException
        														{
        														    // The key is derived as in getPropertyValue; a null
        														    // value is stored under its key rather than removing
        														    // the entry.
        														    if (component != null)
    															    	if (value != null && ! TYPES[ property / elementsPerType ].getType().getReturnedClass().equals( value.getClass() ))
    															    	    throw new ClassCastException("The object passed is ["+value.getClass()+"] and class of property is ["+ TYPES[ property / elementsPerType ].getType().getReturnedClass() +"]!");
    															    	else
    															    		((HashMap) component).put( TYPES[ property / elementsPerType ].getCode() + ( (property % elementsPerType) + 1 ), value );
        														}
        
}
