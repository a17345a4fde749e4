/*
 * Wraps Hibernate save, update, saveOrUpdate and delete with audit stamping on the entity's
 * auditor, picking the behaviour by adapter type: VersionableAdapter is tested first, then
 * UpdatableAdapter, then InsertableAdapter, so the first match decides. A versionable update first
 * copies the stored row into a history record, and deleting a versionable or updatable entity only
 * flags it as deleted and updates it. Each method works in the caller's session without beginning
 * or committing a transaction there. Failures come out as FPMException carrying an error code from
 * BasicErrorDict.
 */
package com.quarino.hbt.utils;

import com.quarino.entities.InsertAuditor;
import com.quarino.entities.InsertableAdapter;
import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;
import com.quarino.entities.VersionAuditor;
import com.quarino.entities.VersionableAdapter;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.utils.ReflectionUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Calendar;

import javax.persistence.EmbeddedId;
import javax.persistence.Id;

import org.apache.log4j.Logger;
import org.hibernate.CacheMode;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.Transaction;

public final class HibernateStatefullUtils {

	private static final String ERROR_CLOSING_STATELESS_SESSION = "Error closing stateless session";
	private static final Logger logger = Logger.getLogger(HibernateStatefullUtils.class);

	public final static void customSave(Session _session, Object _data, String _user) throws FPMException {
		try {
			// Versionable inserts only get creation user and date; an auditor is created first if
			// the entity has none.
			if (_data instanceof VersionableAdapter) {
				VersionableAdapter versionableData = (VersionableAdapter) _data;
				if (versionableData.getAuditor() == null)
					versionableData.setAuditor(new VersionAuditor());
				versionableData.getAuditor().setCreationUser(_user);
				versionableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				if (logger.isDebugEnabled())
					logger.debug("Insert [Versionable] entity ["+ _data + "] by " + _user);
			} else if (_data instanceof UpdatableAdapter) {
				UpdatableAdapter updatableData = (UpdatableAdapter) _data;
				if (updatableData.getAuditor() == null)
					updatableData.setAuditor(new UpdateAuditor());
				updatableData.getAuditor().setCreationUser(_user);
				// Creation and update dates come from separate Calendar calls, so they can differ
				// by a few milliseconds.
				updatableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				updatableData.getAuditor().setUpdateUser(_user);
				updatableData.getAuditor().setUpdateDate(Calendar.getInstance().getTime());
				if (logger.isDebugEnabled())
					logger.debug("Insert [Updatable] entity ["+ _data + "] by " + _user);
			} else if (_data instanceof InsertableAdapter) {
				InsertableAdapter insertableData = (InsertableAdapter) _data;
				if (insertableData.getAuditor() == null)
					insertableData.setAuditor(new InsertAuditor());
				insertableData.getAuditor().setCreationUser(_user);
				insertableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				if (logger.isDebugEnabled())
					logger.debug("Insert [Insertable] entity ["+ _data + "] by " + _user);
			} else {
				if (logger.isDebugEnabled())
					logger.debug("Insert entity ["+ _data + "] by " + _user);
			}
			// Save the entity
			_session.save(_data);
		}
		catch (Throwable e) {
			try {
				// Building the message arguments can itself throw, for example on a null _data; in
				// that case the fallback code DATABASE_SESSION_ERROR is used with the original
				// cause.
				throw new FPMException(BasicErrorDict.DATABASE_SAVE_ERROR, new Object[] {_data, _data.getClass().getName(), _session.getSessionFactory().getReference()}, e);
			}
			catch(FPMException e1) { throw e1; }
			catch(Throwable e1) {
				throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
    public final static void customUpdate(Session _session, Object _data, String _user) throws FPMException {
		try {
			// Workflow para VersionableAdapter
			if (_data instanceof VersionableAdapter) {
			    VersionableAdapter versionableData = (VersionableAdapter) _data;
				// Obtenemos la referencia versionable desde base de datos para
				// salvarla como historico
				Session auxiliarSession = _session.getSessionFactory().openSession();
				VersionableAdapter historicData = null;
				try {
				    auxiliarSession.setCacheMode(CacheMode.IGNORE);
				    auxiliarSession.setFlushMode(FlushMode.ALWAYS);
				    Transaction transaction = auxiliarSession.beginTransaction();
					historicData = (VersionableAdapter) auxiliarSession.get(_data.getClass(), versionableData.getId());
					if (transaction != null && transaction.isActive())
						transaction.commit();
					try {
						if (auxiliarSession != null && auxiliarSession.isOpen())
						    auxiliarSession.close();
					} catch (Throwable t) {
						logger.warn(ERROR_CLOSING_STATELESS_SESSION, t);
					}
				}
				finally {
					// The close inside the try makes this a no-op on success, because of the
					// isOpen check; it matters when get or commit throws.
					try {
						if (auxiliarSession != null && auxiliarSession.isOpen())
						    auxiliarSession.close();
					} catch (Throwable t) {
						logger.warn(ERROR_CLOSING_STATELESS_SESSION, t);
					}
				}
				// Cargamos los datos en la referencia que se guarda como historico
				historicData = (VersionableAdapter)historicData.clone();
				historicData.getAuditor().setRefId(((VersionableAdapter)_data).getId());
				historicData.setVersion(((VersionableAdapter)_data).getVersion());
				_session.save(historicData);
				// Cargamos el cliente con la información actualizada
				versionableData.getAuditor().setCreationUser(_user);
				versionableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				if (logger.isDebugEnabled())
					logger.debug("Update [Versionable] entity ["+ _data + "] by " + _user);
			}
			else if (_data instanceof UpdatableAdapter) {
				UpdatableAdapter updatableData = (UpdatableAdapter) _data;
				// Only the update fields change here, and the auditor is used as it is; a null
				// auditor fails and is reported as DATABASE_UPDATE_ERROR.
				updatableData.getAuditor().setUpdateDate(Calendar.getInstance().getTime());
				updatableData.getAuditor().setUpdateUser(_user);
				if (logger.isDebugEnabled())
					logger.debug("Update [Updatable] entity ["+ _data + "] by " + _user);
			}
			else if (_data instanceof InsertableAdapter) {
				// Insertable entities are write-once: an update is logged as a warning and
				// refused.
				logger.warn("Update [Insertable] entity ["+ _data + "] by " + _user);
				throw new FPMException(BasicErrorDict.DATABASE_UPDATE_ERROR, new Object[] {_session.getIdentifier(_data), _data.getClass().getName()});
			}
			else {
				if (logger.isDebugEnabled())
					logger.debug("Update entity ["+ _data + "] by " + _user);
			}
			_session.update(_data);
		}
		catch(FPMException fpme) {
			throw fpme;
		}
		catch (Throwable e) {
			try {
				// getIdentifier throws for an object that is not in the session, and then the
				// DATABASE_SESSION_ERROR fallback applies.
				throw new FPMException(BasicErrorDict.DATABASE_UPDATE_ERROR, new Object[] {_session.getIdentifier(_data), _data.getClass().getName()}, e);
			}
			catch(FPMException e1) { throw e1; }
			catch(Throwable e1) {
				throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
    public final static void customSaveOrUpdate(Session _session, Object _data, String _user) throws FPMException {
		try {
			// The id is read through the getter annotated with @Id or @EmbeddedId of the entity behind
			// a proxy. It is used below to check whether a row already exists.
			_data = ReflectionUtils.deproxy(_data, Object.class);
			Method entityIdGetter= ReflectionUtils.getAnnotatedMethod(_data, true, Id.class, EmbeddedId.class);
			// Whether a row exists under the entity id decides between update and save, so an
			// existing versionable entity still gets its history record.
			if (_data instanceof VersionableAdapter) {
				if (stored(_session, _data, entityIdGetter) != null)
					customUpdate(_session, _data, _user);
				else
					customSave(_session, _data, _user);
			}
			else if (_data instanceof UpdatableAdapter) {
				UpdatableAdapter updatableData = (UpdatableAdapter) _data;
				if (updatableData.getAuditor() == null)
					updatableData.setAuditor(new UpdateAuditor());
				// Creation fields are stamped only when no row is stored yet; for an existing row
				// they keep whatever values _data carries. Example: a new entity with a null id
				// gives stored == null, so creation and update are both set to _user and now.
				if (stored(_session, _data, entityIdGetter) == null) {
					updatableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
					updatableData.getAuditor().setCreationUser(_user);
				}
				updatableData.getAuditor().setUpdateDate(Calendar.getInstance().getTime());
				updatableData.getAuditor().setUpdateUser(_user);
				_session.saveOrUpdate(_data);
			}
			else if (_data instanceof InsertableAdapter) {
				// Insertable entities are refused here even when no row exists yet; only
				// customSave accepts them.
				logger.warn("Update [Insertable] entity ["+ _data + "] by " + _user);
				throw new FPMException(BasicErrorDict.DATABASE_UPDATE_ERROR, new Object[] {_session.getIdentifier(_data), _data.getClass().getName()});
			}
			else {
				if (logger.isDebugEnabled())
					logger.debug("SaveOrUpdate entity ["+ _data + "] by " + _user);
				_session.saveOrUpdate(_data);
			}
		}
		catch (Throwable e) {
			try {
				// There is no separate FPMException handler in this method, so the Insertable
				// refusal and errors from customSave or customUpdate come out wrapped as
				// DATABASE_SAVEORUPDATE_ERROR with the original as cause.
				throw new FPMException(BasicErrorDict.DATABASE_SAVEORUPDATE_ERROR, new Object[] {_data, _data.getClass().getName(), _session.getSessionFactory().getReference()}, e);
			}
			catch(FPMException e1) { throw e1; }
			catch(Throwable e1) {
				throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, e);
			}
		}
	}
	
	/**
	 * The row stored under the id of _data, or null when the id is null. A row loaded here is
	 * evicted, so that a detached _data can take its place in the session.
	 */
	private static Object stored(Session _session, Object _data, Method _entityIdGetter) throws Exception {
		// The getter's result must be Serializable to be used as a Hibernate id.
		Serializable entityId = (Serializable) _entityIdGetter.invoke(_data);
		Object reply = entityId == null ? null : _session.get(_data.getClass(), entityId);
		// When _data itself is the persistent instance, get returns it and it stays in the
		// session; only a different instance with the same id is evicted.
		if (reply != null && reply != _data)
			_session.evict(reply);
		return reply;
	}
	
	public final static void customDelete(Session _session, Object _data, String _user) throws FPMException {
		try {
			if (logger.isDebugEnabled())
				logger.debug("Try to delete entity ["+ _data + "] by " + _user);
			// Only objects that belong to this session are deleted; any other object is just
			// logged as a warning and no exception is thrown.
			if (_session.contains(_data)) {
			    if (_data instanceof VersionableAdapter) {
					((VersionableAdapter)_data).getAuditor().setDeleted(true);
					// Logical delete: the row stays, and for versionable entities customUpdate
					// also writes a history record of the state before deletion.
					customUpdate(_session, _data, _user);
					if (logger.isDebugEnabled())
						logger.debug("Delete [Versionable] entity ["+ _data + "] by " + _user);
			    }
			    else if (_data instanceof UpdatableAdapter) {
			    	((UpdatableAdapter)_data).getAuditor().setDeleted(true);
			    	customUpdate(_session, _data, _user);
					if (logger.isDebugEnabled())
						logger.debug("Delete [Updatable] entity ["+ _data + "] by " + _user);
			    }
			    else {
					if (logger.isDebugEnabled()) {
						if (_data instanceof InsertableAdapter)
							logger.debug("Delete [Insertable] entity ["+ _data + "] by " + _user);
						else
							logger.debug("Delete entity ["+ _data + "] by " + _user);
					}
			    	// Only plain and insertable entities are physically removed.
			    	_session.delete(_data);
			    }
			}
			else
				logger.warn("Entity [" + _data + "] doesn't exist in persistence layer"); 
		}
		catch (Throwable e) {
			try {
				throw new FPMException(BasicErrorDict.DATABASE_DELETE_ERROR, new Object[] {_data, _data.getClass().getName(), _session.getSessionFactory().getReference()}, e);
			}
			catch(FPMException e1) { throw e1; }
			catch(Throwable e1) {
				throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, e);
			}
		}
	}
	
	public final static void physicalDelete(Session _session, Object _data, String _user) throws FPMException {
		try {
			logger.debug("Physical delete entity ["+ _data + "] by " + _user);
			// Removes the row whatever the adapter type or session membership, without any audit
			// stamping.
			_session.delete(_data);
		}
		catch (Throwable e) {
			// Unlike the other methods, the message arguments use String.valueOf and a fixed label
			// instead of the factory reference, and there is no fallback code.
			throw new FPMException(BasicErrorDict.DATABASE_DELETE_ERROR, new Object[] {String.valueOf(_data), _data.getClass().getName(), "STATELESS_SESSION"}, e);
		}
	}
}
