/*
 * Static helpers that accept a Hibernate session as a plain Object, test whether it is a stateful
 * Session or a StatelessSession, and forward each call to the matching API. Failures are raised as
 * FPMException or FPMRuntimeException with a BasicErrorDict code. A caller usually opens a session
 * from a factory or an existing session, calls beguinTransaction, runs queries or the custom save,
 * update and delete helpers, then calls commitTransaction or rollbackTransaction, and finally
 * close. Writes are handed on to HibernateStatelessUtils or HibernateStatefullUtils, chosen by
 * session type. The only shared state is the class logger.
 */
package com.quarino.hbt.utils;

import com.quarino.exception.FPMException;
import com.quarino.exception.FPMRuntimeException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.hbt.extensions.StandardHibernateIdIterator;
import com.quarino.hbt.extensions.StandardStatelessSession;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

/**
 * Every member is static, so callers never need an instance; the session object passed in carries
 * all per-call state.
 */
public final class HibernateUtils {
	private static final Logger logger = Logger.getLogger(HibernateUtils.class);

	/**
	 * Throws on null, but any non-null object that is not a Session, a StatelessSession included,
	 * is silently ignored, because a stateless session has no first-level cache to clear.
	 */
	public static final void clear(Object _session) {
		if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

		if(_session instanceof Session) ((Session)_session).clear();
	}

	/**
	 * Removes one entity from a stateful session's cache; like clear, a StatelessSession is
	 * accepted and nothing happens.
	 */
	public static final void evict(Object _session, Object _entity) {
		if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

		if(_session instanceof Session) ((Session)_session).evict(_entity);
	}

	public static final void flush(Object _session) {
		if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

		if(_session instanceof Session) ((Session)_session).flush();
	}

	/**
	 * The session is only checked for null and is not otherwise used; the entity must still be
	 * attached to an open session for its proxy or lazy collections to load.
	 */
	public static final void initializeEntity(Object _session, Object _entity) throws FPMException {
		if(_session == null) throw new FPMException(BasicErrorDict.DATABASE_SESSION_NULL);
		if(_entity == null) throw new FPMException(BasicErrorDict.DATABASE_NULL_ENTITY);

		Hibernate.initialize(_entity);
	}

	/**
	 * Gives a factory only for stateful sessions and StandardStatelessSession wrappers; a plain
	 * StatelessSession fails with DATABASE_STATEFULL_ONLY.
	 */
	public static final SessionFactory getSessionFactory(Object _session) {
		SessionFactory reply = null;

		if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

		// StandardStatelessSession is tested first because it is also a StatelessSession and would
		// otherwise reach the STATEFULL_ONLY branch.
		if(_session instanceof StandardStatelessSession) reply = ((StandardStatelessSession)_session).getSessionFactory();
		else if(_session instanceof Session) reply = ((Session)_session).getSessionFactory();
		else if(_session instanceof StatelessSession) throw new FPMRuntimeException(BasicErrorDict.DATABASE_STATEFULL_ONLY);
		else throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{_session});


		return reply;
	}

	/**
	 * Accepts either a SessionFactory or a session; a null argument is not a SessionFactory, so it
	 * goes to getSessionFactory and fails with DATABASE_SESSION_NULL.
	 */
	public static final StatelessSession openStatelessSession(Object _sessionOrFactory) throws FPMException {
		StatelessSession reply = null;
		SessionFactory sessionFactory = null;

		// getting the factory
		if(_sessionOrFactory instanceof SessionFactory) sessionFactory = (SessionFactory)_sessionOrFactory;
		else sessionFactory = getSessionFactory(_sessionOrFactory);

		// The raw stateless session is wrapped with its factory, so a later getSessionFactory or
		// openSession call can be given this stateless session.
		reply = new StandardStatelessSession(sessionFactory, sessionFactory.openStatelessSession());

		return reply;
	}

	public static final Session openSession(Object _sessionOrFactory) throws FPMException {
		Session reply = null;
		SessionFactory sessionFactory = null;

		// getting the factory
		if(_sessionOrFactory instanceof SessionFactory) sessionFactory = (SessionFactory)_sessionOrFactory;
		else sessionFactory = getSessionFactory(_sessionOrFactory);

		// A new independent session is opened, not the current one, so the caller owns it and must
		// close it.
		reply = sessionFactory.openSession();

		return reply;
	}
	
	/**
	 * Starts a new transaction in session, if supported
	 * 
	 * @param _session
	 * @throws Exception
	 */
	public static final void beguinTransaction(Object _session) throws Exception {
		// The flag records whether any branch matched; a null or unknown object leaves it false
		// and produces DATABASE_SESSION_TYPE.
		boolean executed = false;

		if(logger.isDebugEnabled()) logger.debug("Starting transaction from session ["+_session+"]");
		// The two instanceof tests are separate ifs rather than else-if, so each is checked on its
		// own.
		if(_session instanceof StatelessSession){
			((StatelessSession)_session).beginTransaction();
			executed = true;
		}
		if(_session instanceof Session) {
			((Session)_session).beginTransaction();
			executed = true;
		}
		if(!executed) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});
	}

	/**
	 * Initializes a prebuild query
	 * 
	 * @param _session
	 * @param _queryString
	 * @return
	 */
	public static final Query createQuery(Object _session, String _queryString) {
		Query reply = null;

		try {
			// Thrown inside the try so it passes through the first catch unchanged rather than
			// being wrapped again.
			if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

			if(_session instanceof StatelessSession) reply = ((StatelessSession)_session).createQuery(_queryString);
			else if(_session instanceof Session) reply = ((Session)_session).createQuery(_queryString);
			else throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{_session});

			// Guards against an implementation returning null, so callers can use the query
			// without their own null check.
			if(reply == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_QUERY_GET, new Object[]{String.valueOf(_queryString), String.valueOf(_session)});

			return reply;
		} catch(FPMRuntimeException exception) {
			// Errors already in FPMRuntimeException form are rethrown as they are, so only foreign
			// exceptions get the DATABASE_QUERY_GET wrapper below.
			throw exception;
		} catch (Throwable exception) {
			// Wraps any other failure, such as an HQL syntax error reported by Hibernate, keeping
			// the query text and session in the message arguments.
			throw new FPMRuntimeException(BasicErrorDict.DATABASE_QUERY_GET, new Object[]{String.valueOf(_queryString), String.valueOf(_session)}, exception);
		}

	}

	/**
	 * Initializes a prebuild SQL query
	 * 
	 * @param _session
	 * @param _queryString
	 * @return
	 */
	public static final SQLQuery createSQLQuery(Object _session, String _queryString) {
		// Same dispatch and error handling as createQuery, but the text is native SQL rather than
		// HQL.
		SQLQuery reply = null;

		try {
			if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

			if(_session instanceof StatelessSession) reply = ((StatelessSession)_session).createSQLQuery(_queryString);
			else if(_session instanceof Session) reply = ((Session)_session).createSQLQuery(_queryString);
			else throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{_session});

			if(reply == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_QUERY_GET, new Object[]{String.valueOf(_queryString), String.valueOf(_session)});

			return reply;
		} catch(FPMRuntimeException exception) {
			throw exception;
		} catch (Throwable exception) {
			throw new FPMRuntimeException(BasicErrorDict.DATABASE_QUERY_GET, new Object[]{String.valueOf(_queryString), String.valueOf(_session)}, exception);
		}

	}

	/**
	 * Initializes a prebuild criteria query
	 * 
	 * @param _session
	 * @param _entityClass
	 * @return
	 */
	public static final Criteria createCriteria(Object _session, Class _entityClass) {
		// Same pattern as createQuery, but builds a Criteria for the entity class and reports
		// failures with DATABASE_CRITERIA_GET.
		Criteria reply = null;

		try {
			if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

			if(_session instanceof StatelessSession) reply = ((StatelessSession)_session).createCriteria(_entityClass);
			else if(_session instanceof Session) reply = ((Session)_session).createCriteria(_entityClass);
			else throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{_session});

			if(reply == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_CRITERIA_GET, new Object[]{String.valueOf(_entityClass), String.valueOf(_session)});

			return reply;
		} catch(FPMRuntimeException exception) {
			throw exception;
		} catch (Throwable exception) {
			throw new FPMRuntimeException(BasicErrorDict.DATABASE_CRITERIA_GET, new Object[]{String.valueOf(_entityClass), String.valueOf(_session)}, exception);
		}

	}

	/**
	 * Initializes an id interator with a given query
	 * 
	 * @param _entityClass
	 * @param _session
	 * @param _query
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final StandardHibernateIdIterator getIdIterator(Class _entityClass, Object _session, Query _query) {
		// The query is expected to select identifiers; whatever rows it returns are queued as they
		// are for the iterator.
		List results = null;
		Queue idsList = null;

		/* Setting read only to avoid modification dirty of object */
		_query.setReadOnly(true);
		// The whole result is loaded into memory here, so a very large query yields a queue of the
		// same size.
		results = _query.list();

		/*populate the iterator*/
		idsList = new LinkedList();
		// Copying into a LinkedList gives FIFO order, so the iterator returns ids in the order the
		// query produced them.
		for (Object result : results) idsList.add(result);
		results = null;

		/*returning the iterator*/
		return new StandardHibernateIdIterator(_entityClass, _session, idsList);
	}

	/**
	 * Gets the entity instance associated with given ID and class
	 * 
	 * @param _session
	 * @param _class
	 * @param _id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T getEntity(Object _session, Class<T> _class, Serializable _id) {
		// Returns null when no row has the id, as Hibernate's get does, instead of throwing.
		T reply = null;

		if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

		if(_session instanceof StatelessSession) reply = (T)((StatelessSession)_session).get(_class, _id);
		else if(_session instanceof Session) reply = (T)((Session)_session).get(_class, _id);
		else throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{_session});

		return reply;
	}

	/**
	 * Loads the entity instance associated with given ID and class. This method sets the object to lazy mode
	 * 
	 * @param _session
	 * @param _class
	 * @param _id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T loadEntity(Object _session, Class<T> _class, Serializable _id) {
		// Works only on stateful sessions, because load can return an uninitialized proxy that
		// needs a live session to fetch its data later.
		T reply = null;

		if(_session == null) throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_NULL);

		// A stateless session has no load method, so this fails fast with DATABASE_STATEFULL_ONLY.
		if(_session instanceof StatelessSession) throw new FPMRuntimeException(BasicErrorDict.DATABASE_STATEFULL_ONLY);
		else if(_session instanceof Session) reply = (T)((Session)_session).load(_class, _id);
		else throw new FPMRuntimeException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{_session});

		return reply;
	}

	/**
	 * Removes the given instance from w current session
	 * 
	 * @param _session
	 * @param _entity
	 * @throws FPMException
	 */
	public static final void detach(Object _session, Object _entity) throws FPMException {
	// Unlike evict, a null session or a stateless one is silently ignored here, and any Hibernate
	// error is wrapped as DATABASE_SESSION_ERROR.
	try {
			if(logger.isDebugEnabled()) logger.debug("Detaching object ["+_entity+"]  to session ["+_session+"]");
			
			if(_session != null && _session instanceof Session )	((Session)_session).evict(_entity);
		} catch (Throwable ex) {
			throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, ex);
		}
	}
	
	/**
	 * Adds the given instance to current session
	 * 
	 * @param _session
	 * @param _entity
	 * @throws FPMException
	 */
	public static final void retach(Object _session, Object _entity) throws FPMException {
		// For a stateless session this reloads the entity's state from the database; for a
		// stateful one it reattaches the object for update.
		try {
			if(logger.isDebugEnabled()) logger.debug("Retaching object ["+_entity+"]  to session ["+_session+"]");
			
			if(_session != null ){
				if(_session instanceof StatelessSession ) ((StatelessSession)_session).refresh(_entity);
				// update attaches the given detached object itself; its changes are written at the
				// next flush.
				if(_session instanceof Session ) {
					((Session)_session).update(_entity);
				}
			}
		} catch (Throwable ex) {
			throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, ex);
		}
	}

	/**
	 * Refresh object instance
	 * 
	 * @param _session
	 * @param _entity
	 * @param _lockMode
	 * @throws FPMException
	 */
	public static final void refresh(Object _session, Object _entity, LockMode _lockMode) throws FPMException {
		// Re-reads the entity from the database with the given lock mode; a null session does
		// nothing.
		try {
			if(logger.isDebugEnabled()) logger.debug("Refreshing object ["+_entity+"]  to session ["+_session+"]");
			
			if(_session != null ){
				if(_session instanceof StatelessSession ) ((StatelessSession)_session).refresh(_entity, _lockMode);
				if(_session instanceof Session ) ((Session)_session).refresh(_entity, _lockMode);
			}
		} catch (Throwable ex) {
			throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, ex);
		}
	}

	/**
	 * Yields true if session contains the specified entity
	 * 
	 * @param _session
	 * @param _entity
	 * @return
	 * @throws FPMException
	 */
	public static boolean contains(Object _session, Object _entity) throws FPMException {
		// For a stateless session, containment is answered by asking the database whether the row
		// exists, because there is no cache to inspect.
		boolean reply = false;
		try {
			if(_session != null ){
				if(_session instanceof StatelessSession ){
					Query query = null;
					// The entity's simple class name is used as the HQL entity name, so for an
					// instance of com.example.Order the query reads from Order and needs an id
					// property.
					query = createQuery(_session, "select count(entityToSearch.id) from "+_entity.getClass().getSimpleName()+" as entityToSearch where entityToSearch=:entityToSearch");
					query.setEntity("entityToSearch", _entity);
					query.setReadOnly(true);
					query.setFetchSize(1);
					// The count comes back as Long; any value above 0, for example 1, gives true.
					reply = ((Long)query.uniqueResult()) > 0 ;
				} else if(_session instanceof Session ) reply = ((Session)_session).contains(_entity);
			}
			
			// A null session, or an object that is neither session type, yields false rather than
			// an error.
			return reply;
		} catch (Throwable ex) {
			throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, ex);
		}
	}

	/**
	 * Clear current session instance
	 * 
	 * @param _session
	 */
	public static final void clearSession(Object _session) {
		// Errors are logged rather than thrown, so this can be called from cleanup code without
		// hiding an earlier exception.
		try {
			if(logger.isDebugEnabled()) logger.debug("Clearing session ["+_session+"]");
			if(_session != null && _session instanceof Session) ((Session)_session).clear();
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Saves a data instance on behalf of the given user
	 * 
	 * @param _session
	 * @param _data
	 * @param _user
	 * @throws FPMException
	 */
	public static final void customSave(Object _session, Object _data, String _user) throws FPMException{
		// Both branches are tested on their own; the executed flag turns a null or unknown session
		// into DATABASE_SESSION_TYPE.
		boolean executed = false;

		if(logger.isDebugEnabled()) logger.debug("Saving object["+_data+"] from session ["+_session+"] by user ["+_user+"]");
		if(_session instanceof StatelessSession) {
			executed = true;
			HibernateStatelessUtils.customSave(((StatelessSession)_session), _data, _user);			
		}
		if(_session instanceof Session) {
			executed = true;
			HibernateStatefullUtils.customSave(((Session)_session), _data, _user);
		}
		if(!executed) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});
	}

	/**
	 * Updates a data instance on behalf of the given user
	 * 
	 * @param _session
	 * @param _data
	 * @param _user
	 * @throws FPMException
	 */
	public static final void customUpdate(Object _session, Object _data, String _user) throws FPMException{
		// Same dispatch as customSave, forwarding to the customUpdate helpers with the acting
		// user.
		boolean executed = false;

		if(logger.isDebugEnabled()) logger.debug("Updating object["+_data+"] from session ["+_session+"] by user ["+_user+"]");
		if(_session instanceof StatelessSession) {
			executed = true;
			HibernateStatelessUtils.customUpdate(((StatelessSession)_session), _data, _user);
		}
		if(_session instanceof Session) {
			executed = true;
			HibernateStatefullUtils.customUpdate(((Session)_session), _data, _user);
		}
		if(!executed) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});
	}

	/**
	 * Saves or updates a data instance on behalf of the given user
	 * 
	 * @param _session
	 * @param _data
	 * @param _user
	 * @throws FPMException
	 */
	public static final void customSaveOrUpdate(Object _session, Object _data, String _user) throws FPMException{
		// Same dispatch as customSave; whether to insert or update is decided by the helper.
		boolean executed = false;

		if(logger.isDebugEnabled()) logger.debug("SaveOrUpdating object["+_data+"] from session ["+_session+"] by user ["+_user+"]");
		if(_session instanceof StatelessSession) {
			executed = true;
			HibernateStatelessUtils.customSaveOrUpdate(((StatelessSession)_session), _data, _user);
		}
		if(_session instanceof Session) {
			executed = true;
			HibernateStatefullUtils.customSaveOrUpdate(((Session)_session), _data, _user);
		}
		if(!executed) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});
	}

	/**
	 * Deletes a data instance on behalf of the given user
	 * 
	 * @param _session
	 * @param _data
	 * @param _user
	 * @throws FPMException
	 */
	public static final void customDelete(Object _session, Object _data, String _user) throws FPMException {
		// Same dispatch as customSave; the helper decides how a delete is recorded, and
		// physicalDelete below is the separate path.
		boolean executed = false;
		
		if(logger.isDebugEnabled()) logger.debug("Deleting object["+_data+"] from session ["+_session+"] by user ["+_user+"]");
		if(_session instanceof StatelessSession) {
			executed = true;
			HibernateStatelessUtils.customDelete(((StatelessSession)_session), _data, _user);
		}
		if(_session instanceof Session) {
			executed = true;
			HibernateStatefullUtils.customDelete(((Session)_session), _data, _user);
		}
		if(!executed) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});
	}

	/**
	 * Physically deletes a data instance on behalf of the given user
	 * 
	 * @param _session
	 * @param _data
	 * @param _user
	 * @throws FPMException
	 */
	public static final void physicalDelete(Object _session, Object _data, String _user) throws FPMException {
		// Same dispatch as customDelete, forwarding to the physicalDelete helpers.
		boolean executed = false;

		if(logger.isDebugEnabled()) logger.debug("Physical force deleting object["+_data+"] from session ["+_session+"] by user ["+_user+"]");
		if(_session instanceof StatelessSession) {
			executed = true;
			HibernateStatelessUtils.physicalDelete(((StatelessSession)_session), _data, _user);
		}
		if(_session instanceof Session) {
			executed = true;
			HibernateStatefullUtils.physicalDelete(((Session)_session), _data, _user);
		}
		if(!executed) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});
	}

	/**
	 * Commits resource of current transaction, is applicable
	 * 
	 * @param _session
	 * @throws Exception
	 */
	public static final void commitTransaction(Object _session) throws Exception {
		// A null session matches neither instanceof test, so the transaction stays null and
		// DATABASE_SESSION_TYPE is thrown.
		Transaction transaction = null;

		if(logger.isDebugEnabled()) logger.debug("Commiting session ["+_session+"]");
		if(_session instanceof StatelessSession) transaction = ((StatelessSession)_session).getTransaction();
		if(_session instanceof Session) transaction = ((Session)_session).getTransaction();

		if(transaction == null) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});

		// Commits only an active transaction that is neither committed nor rolled back, so a
		// second commit call does nothing instead of failing.
		if(!transaction.wasCommitted() && !transaction.wasRolledBack() && transaction.isActive()) transaction.commit();
	}

	/**
	 * Puts back resources of current transaction, if applicable
	 * 
	 * @param _session
	 */
	public static final void rollbackTransaction(Object _session) {
		// Unlike commitTransaction, every failure is logged and swallowed, so this can be called
		// from a catch block.
		Transaction transaction = null;
		
		try {
			if(logger.isDebugEnabled()) logger.debug("Rollbacking session ["+_session+"]");
			if(_session != null){
				if(_session instanceof StatelessSession) transaction = ((StatelessSession)_session).getTransaction();
				if(_session instanceof Session) transaction = ((Session)_session).getTransaction();

				// Thrown only so that the catch below logs it; it never reaches the caller.
				if(transaction == null) throw new FPMException(BasicErrorDict.DATABASE_SESSION_TYPE, new Object[]{String.valueOf(_session)});

				// The same state checks as in commit make repeated rollback calls harmless.
				if(!transaction.wasCommitted() && !transaction.wasRolledBack() && transaction.isActive()) transaction.rollback();
			}
		} catch (Exception e) {
			logger.error(e);
		}

	}

	
	/**
	 * Closes current session
	 * 
	 * @param _session
	 */
	public static final void close(Object _session) {
		// Errors while closing are logged, not thrown, so close can be called from a finally
		// block.
		try {
			if(logger.isDebugEnabled()) logger.debug("Closing session ["+_session+"]");
			if(_session != null){
				// A stateless session is closed without checking whether it is still open, so a
				// failure on a second close is logged.
				if(_session instanceof StatelessSession) ((StatelessSession)_session).close();
				// A stateful session is closed only while it is open, so calling close twice does
				// nothing.
				if(_session instanceof Session && ((Session)_session).isOpen()) ((Session)_session).close();
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

}
