/*
 * Hands out entities one at a time by loading each id taken from a queue the caller has already
 * filled. The session is held as Object so either a Session or a StatelessSession can do the load;
 * next() picks the branch by an instanceof test. Each next() polls the queue, so iteration
 * consumes it and size() counts only the ids still waiting.
 */
package com.quarino.hbt.extensions;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Queue;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.StatelessSession;

/**
 * <p>This iterator can iterate and fetch by id some
 * already filled ids that will be passed to it.</p>
 */
public class StandardHibernateIdIterator implements Iterator<Object>
											{

												/**
												 * Used only for debug traces in next().
												 */
												private static final Logger logger = Logger.getLogger( StandardHibernateIdIterator.class );

												private Class entityClass = null;
												/**
												 * Anything that is not a Session is cast to
												 * StatelessSession in next(), so another type fails
												 * there with a wrapped ClassCastException.
												 */
												private Object session = null;
												/**
												 * The caller's queue is stored by reference, so ids
												 * the caller adds later are visited and next()
												 * drains the caller's own queue.
												 */
												private Queue<Serializable> idsQueue = null;
												
												
												public StandardHibernateIdIterator(Class c,
																							Object s,
																							Queue<Serializable> q)
																							{
																							    entityClass = c;
																							    session = s;
																							    idsQueue = q;
																							};
												
												
												public int size()
																	{
																	    // Drops by one with every next() call.
																	    return idsQueue.size();
																	}
												
												
												public boolean hasNext()
																	{
																	    // Depends only on the queue, not on whether the
																	    // loads find rows.
																	    return (! idsQueue.isEmpty());
																	}
												
												
												public Object next()
																	{
																		Object reply = null;
																		Serializable id = null;
																		
																	    try
																	    	{
																			    // Queue.poll returns null when the queue is empty,
																			    // and that null id is passed to get unchanged.
																			    id = idsQueue.poll();
																			    
																			    // A Session may return an instance it already holds;
																			    // the debug line reports whether the loaded object
																			    // is attached to that session.
																			    if (session instanceof Session) {
																			    	reply = ((Session) session).get( entityClass, id );
																			    	if (logger.isDebugEnabled())
																			    		logger.debug("Iterator recover ["+entityClass+"] with id ["+id+"] in contained in session? "+((Session) session).contains( reply ));
																			    } else {
																			    	reply =((StatelessSession) session).get( entityClass, id );
																			    	if (logger.isDebugEnabled())
																			    		logger.debug("Iterator recover ["+entityClass+"] with id ["+id+"]");
																			    };
																			    
                                                                                // The result is whatever get returned for the id,
                                                                                // with no filtering of empty results.
                                                                                return reply;
                                                                            }
                                                                        catch (Exception e)
                                                                            {throw new RuntimeException(e);}
																	}
												
												
												/**
												 * next() has already polled the id of the entity
												 * it returned, so no id is left to take out.
												 */
												public void remove()
																	{
																	}
												
												
											}
