/*
 * Wraps a StatelessSession and forwards every StatelessSession operation to it unchanged, while
 * also carrying a SessionFactory. The delegate and factory are set by the constructor and can be
 * swapped through their setters; each forwarded call reads the delegate field at call time, so a
 * swap redirects all later calls. The factory is only stored and returned; none of the forwarding
 * methods use it. Only close differs from plain delegation: it catches and prints anything the
 * delegate throws.
 */
package com.quarino.hbt.extensions;

import java.io.Serializable;
import java.sql.Connection;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

public class StandardStatelessSession implements StatelessSession
											{

												/**
												 * Fixes the serialized form's version number for
												 * this class.
												 */
												private static final long serialVersionUID = -1304897770476860772L;
												
												/**
												 * Kept for callers that need the factory alongside
												 * the session; not consulted by any operation here.
												 */
												private SessionFactory sessionFactory = null;
												/**
												 * Target of every forwarded call; a null delegate
												 * makes the first forwarded call throw
												 * NullPointerException.
												 */
												private StatelessSession statelessSession = null;
												
												
												/**
												 * Neither argument is checked, so the pairing of
												 * factory and session is left to the caller.
												 */
												public StandardStatelessSession(SessionFactory sf,
                                                                                StatelessSession s)
                                                                                {
												                                    sessionFactory = sf;
												                                    statelessSession = s;
                                                                                }


                                                public StatelessSession getStatelessSession()
                                                                                {
                                                                                    return statelessSession;
                                                                                }


                                                /**
                                                 * Replacing the delegate does not close the previous
                                                 * one, so the caller still owns it.
                                                 */
                                                public void setStatelessSession(StatelessSession statelessSession)
                                                                                {
                                                                                    this.statelessSession = statelessSession;
                                                                                }


                                                public SessionFactory getSessionFactory()
                                                                                {
                                                                                    return sessionFactory;
                                                                                }


                                                /**
                                                 * Changing the factory has no effect on the delegate
                                                 * in use.
                                                 */
                                                public void setSessionFactory(SessionFactory sessionFactory)
                                                                                {
                                                                                    this.sessionFactory = sessionFactory;
                                                                                }
												
												
												public Transaction beginTransaction()
	            																	{
	            																	    // The transaction belongs to the delegate, so a
	            																	    // later setStatelessSession does not carry it over
	            																	    // to the new delegate.
	            																	    return statelessSession.beginTransaction();
	            																	}
												
												
												/**
												 * Any Throwable from closing the delegate, including
												 * Errors, is printed and swallowed, so close never
												 * reports failure to its caller.
												 */
												public void close()
												            	{
												            	    try
												            	    	{statelessSession.close();}
												            	    catch (Throwable t)
												            	    	{t.printStackTrace();};
                                                                }
												
												
												public Connection connection()
														            	{
														            	    // Returns the delegate's JDBC connection; closing
														            	    // this wrapper is what releases it.
														            	    return statelessSession.connection();
														            	}
												
												
												/**
												 * Criteria built here run against the delegate, so
												 * results are not tracked by any persistence
												 * context.
												 */
												public Criteria createCriteria(Class persistentClass)
												                                	{
												                                	    return statelessSession.createCriteria( persistentClass );
												                                	}
												
												
												/**
												 * Looks up the mapping by entity name instead of by
												 * class.
												 */
												public Criteria createCriteria(String entityName)
																					{
																					    return statelessSession.createCriteria( entityName );
																					}
												
												
												/**
												 * The alias names the root entity for use in
												 * restrictions added to the returned Criteria.
												 */
												public Criteria createCriteria(Class persistentClass,
																				                                	String alias)
																				                                	{
																				                                	    return statelessSession.createCriteria( persistentClass, alias );
																				                                	}
												
												
												public Criteria createCriteria(String entityName,
                                                                                                	String alias)
                                                                                                	{
                                                                                                	    return statelessSession.createCriteria( entityName, alias );
                                                                                                	}
												
												
												/**
												 * The query string is parsed by the delegate;
												 * nothing is checked or rewritten here.
												 */
												public Query createQuery(String queryString)
																							            	{
																							            	    return statelessSession.createQuery( queryString );
																							            	}
												
												
												/**
												 * Native SQL is passed through as is.
												 */
												public SQLQuery createSQLQuery(String queryString) throws HibernateException
                                                                                                                                 	{
                                                                                                                                 		return statelessSession.createSQLQuery( queryString );
                                                                                                                                 	}
												
												
												public void delete(Object entity)
																			{
																			    // The delete goes straight to the delegate with no
																			    // cascade handling added here.
																			    statelessSession.delete( entity );
																			}
												
												
												public void delete(String entityName,
																								    Object entity)
																								{
																								    // The entity name selects the mapping when one class
																								    // is mapped more than once.
																								    statelessSession.delete( entityName, entity );
																								}
												
												
												public Object get(String entityName, Serializable id)
								  								                        		{
								  								                        		    // Each load is a fresh round trip, since a stateless
								  								                        		    // session keeps no cache of loaded entities.
								  								                        		    return statelessSession.get( entityName, id );
								  								                        		}
												
												
												public Object get(Class entityClass, Serializable id)
										  								                        		{
										  								                        		    // Same as the name-based overload, with the mapping
										  								                        		    // resolved from the class.
										  								                        		    return statelessSession.get( entityClass, id );
										  								                        		}
												
												
												public Object get(String entityName,
																					        Serializable id,
																					        LockMode lockMode)
																					        {
																					            // The lock mode is handed to the delegate to apply
																					            // while reading.
																					            return statelessSession.get( entityName, id, lockMode );
																					        }
												
												
												public Object get(Class entityClass,
														                                	Serializable id,
														                                	LockMode lockMode)
														                                	{
														                                	    // Combines class-based lookup with the requested
														                                	    // lock mode.
														                                	    return statelessSession.get( entityClass, id, lockMode );
														                                	}
												
												
												public Query getNamedQuery(String queryName)
									                    											{
									                    											    // The query must be declared in the mappings known
									                    											    // to the delegate's factory.
									                    											    return statelessSession.getNamedQuery( queryName );
									                    											}
												
												
												public Transaction getTransaction()
															            	                        	{
															            	                        		// Returns the delegate's current transaction, not
															            	                        		// one created by this wrapper.
															            	                        		return statelessSession.getTransaction();
															            	                        	}
												
												
												public Serializable insert(Object entity)
																			    	{
																			    	    // Returns the identifier the delegate assigned to
																			    	    // the inserted entity.
																			    	    return statelessSession.insert( entity );
																			    	}
												
												
												public Serializable insert(String entityName,
												                                    Object entity)
												                                    {
												                                        // Uses the named mapping, then returns the assigned
												                                        // identifier like the single-argument form.
												                                        return statelessSession.insert( entityName, entity );
												                                    }
												
												
												public void refresh(Object entity)
																          	{
																          	    // Reloads the entity's state from the database
																          	    // through the delegate.
																          	    statelessSession.refresh( entity );
																          	}
												
												
												public void refresh(String entityName,
												                              Object entity)
												                              {
												                                  // The named form picks the mapping explicitly.
												                                  statelessSession.refresh( entityName, entity );
												                              }


												public void refresh(Object entity, LockMode lockMode)
								          										{
								          										    // The lock mode is applied by the delegate while
								          										    // re-reading the row.
								          										    statelessSession.refresh( entity, lockMode );
								          										}
												
												
												public void refresh(String entityName,
                                                                                        Object entity,
                                                                                        LockMode lockMode)
                                                                                        {
                                                                                            // Combines explicit mapping with the lock mode.
                                                                                            statelessSession.refresh( entityName, entity, lockMode );
                                                                                        }
												
												
												public void update(Object entity)
												          	{
												          	    // The update is sent immediately by the delegate,
												          	    // since there is no session-level flush to defer it.
												          	    statelessSession.update( entity );
												          	}
												
												
												public void update(String entityName,
												                              Object entity)
												                              {
												                                  // Chooses the mapping by entity name before
												                                  // updating.
												                                  statelessSession.update( entityName, entity );
												                              }
												
												
											}
