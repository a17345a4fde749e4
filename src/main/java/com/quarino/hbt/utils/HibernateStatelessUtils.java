/*
 * Writes entities through a Hibernate StatelessSession and stamps audit fields with the given user
 * before each write. Each method checks the entity against the adapter kinds in a fixed order:
 * versionable, then updatable, then insertable, and the first match decides the audit handling.
 * customSaveOrUpdate looks up the entity id and then calls either customUpdate or customSave.
 * customDelete turns versionable and updatable deletes into flagged updates through customUpdate,
 * while physicalDelete issues a delete for any entity. Failures are wrapped in FPMException with a
 * database error code, the entity text, its class name and a session tag.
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
import org.hibernate.LockMode;
import org.hibernate.StatelessSession;

/**
 * Hibernate stateless operations utility class
 */
public final class HibernateStatelessUtils {
	
	/** Log4j logger */
	private static final Logger logger = Logger.getLogger(HibernateStatelessUtils.class);

	/**
	 * Save entity using current user information
	 * 
	 * @param _session Current session
	 * @param _data Data to manage
	 * @param _user Current user
	 */
	@SuppressWarnings("deprecation")
	public static final void customSave(StatelessSession _session, Object _data, String _user) throws FPMException{
		try{
			// An entity that matches more than one adapter type takes only the first matching
			// branch, since the checks are tested in this order.
			if(_data instanceof VersionableAdapter){
				VersionableAdapter versionableData = (VersionableAdapter)_data;
				// The auditor is created on demand, so a new entity that has none still receives
				// creation stamps.
				if(versionableData.getAuditor() == null)
					versionableData.setAuditor(new VersionAuditor());
				versionableData.getAuditor().setCreationUser(_user);
				versionableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				
				if(logger.isDebugEnabled())
					logger.debug("Insert [Versionable] entity [" + _data + "] by " + _user);
			}else if(_data instanceof UpdatableAdapter){
				UpdatableAdapter updatableData = (UpdatableAdapter)_data;
				if(updatableData.getAuditor() == null)
					updatableData.setAuditor(new UpdateAuditor());
				// Updatable inserts set creation and update stamps to the same user, and each date
				// comes from its own Calendar call.
				updatableData.getAuditor().setCreationUser(_user);
				updatableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				updatableData.getAuditor().setUpdateUser(_user);
				updatableData.getAuditor().setUpdateDate(Calendar.getInstance().getTime());
				
				if(logger.isDebugEnabled())
					logger.debug("Insert [Updatable] entity [" + _data + "] by " + _user);
			}else if(_data instanceof InsertableAdapter){
				InsertableAdapter insertableData = (InsertableAdapter)_data;
				if(insertableData.getAuditor() == null)
					insertableData.setAuditor(new InsertAuditor());
				insertableData.getAuditor().setCreationUser(_user);
				insertableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());				
				
				if(logger.isDebugEnabled())
					logger.debug("Insert [Insertable] entity [" + _data + "] by " + _user);
			}else if(logger.isDebugEnabled())
				logger.debug("Insert entity [" + _data + "] by " + _user);
			
			// Entities that match no adapter are inserted without any audit stamps.
			_session.insert(_data);
			
		}catch (Throwable e) {
			// Any failure, including one raised while stamping, becomes a save error; the third
			// argument tags the stateless session.
			throw new FPMException(BasicErrorDict.DATABASE_SAVE_ERROR, 
					new Object[]{ String.valueOf(_data), _data.getClass().getName(), "STATELESS SESSION" }, 
					e);
		}
	}
	
	/**
	 * Update entity using current user information
	 * 
	 * @param _session Current session
	 * @param _data Data to manage
	 * @param _user Current user
	 */
	@SuppressWarnings("deprecation")
	public static final void customUpdate(StatelessSession _session, Object _data, String _user) throws FPMException{
		try{
			if(_data instanceof VersionableAdapter){
				VersionableAdapter versionableData = (VersionableAdapter)_data;
				// The stored row is loaded with a READ lock so its current values can be kept as
				// history before the update overwrites them.
				VersionableAdapter historicData = (VersionableAdapter)_session.get(_data.getClass(), ((VersionableAdapter)_data).getId(), LockMode.READ);
				// The loaded row is cloned, linked back to the entity id through refId and given
				// the incoming version before insertion. For example, updating entity 7 at version
				// 3 writes a history row with refId 7 and version 3. If no row exists, the clone
				// call fails and the error is wrapped as an update error.
				historicData = (VersionableAdapter)historicData.clone();
				historicData.getAuditor().setRefId(((VersionableAdapter)_data).getId());
				historicData.setVersion(((VersionableAdapter)_data).getVersion());
				_session.insert(historicData);
				// On versionable updates, the creation user and date of the live entity are reset
				// to the updater. Here the auditor must already exist, unlike in customSave.
				versionableData.getAuditor().setCreationUser(_user);
				versionableData.getAuditor().setCreationDate(Calendar.getInstance().getTime());
				
				if(logger.isDebugEnabled())
					logger.debug("Update [Versionable] entity [" + _data + "] by " + _user);
			}else if(_data instanceof UpdatableAdapter){
				UpdatableAdapter updatableData = (UpdatableAdapter)_data;
				// Updatable entities change only their update stamps, so the creation stamps stay
				// as they were.
				updatableData.getAuditor().setUpdateDate(Calendar.getInstance().getTime());
				updatableData.getAuditor().setUpdateUser(_user);
				
				if(logger.isDebugEnabled())
					logger.debug("Update [Updatable] entity [" + _data + "] by " + _user);
			}else if(_data instanceof InsertableAdapter){				
				
				if(logger.isDebugEnabled())
					logger.warn("Update [Insertable] entity [" + _data + "] by " + _user);
				
				// Insertable entities cannot be updated. The FPMException catch below rethrows
				// this exception unchanged instead of wrapping it again.
				throw new FPMException(BasicErrorDict.DATABASE_UPDATE_ERROR, new Object[]{ String.valueOf(_data), _data.getClass().getName() } );
			}else if(logger.isDebugEnabled())
				logger.debug("Update entity [" + _data + "] by " + _user);
			
			_session.update(_data);
			
		}catch(FPMException e){
			throw e;
		}catch (Throwable e) {
			throw new FPMException(BasicErrorDict.DATABASE_UPDATE_ERROR, 
					new Object[]{ String.valueOf(_data), _data.getClass().getName(), "STATELESS SESSION" }, 
					e);
		}
		
	}
	
	/**
	 * If entity is present update it, else insert it
	 * 
	 * @param _session Current session
	 * @param _data Data to manage
	 * @param _user Current user
	 * @throws FPMException
	 */
	public static final void customSaveOrUpdate(StatelessSession _session, Object _data, String _user) throws FPMException{
		try{
			if(logger.isDebugEnabled())
				logger.debug("SaveOrUpdate for entity [" + _data + "] by " + _user);
			
			// The id is read through the getter annotated with Id or EmbeddedId of the entity behind
			// a proxy, and its value must be Serializable.
			_data = ReflectionUtils.deproxy(_data, Object.class);
			Method entityIdGetter = ReflectionUtils.getAnnotatedMethod(_data, true, Id.class, EmbeddedId.class);
			// If a row with this id exists, the entity is updated; otherwise it is inserted.
			if(_session.get(_data.getClass(), (Serializable) entityIdGetter.invoke(_data)) != null)
				customUpdate(_session, _data, _user);
			else
				customSave(_session, _data, _user);
			
		}catch(FPMException e){
			throw e;
		}catch (Throwable e) {
			// The error is built inside its own try block. If building it fails, for example when
			// a null entity makes getClass throw, the code falls back to a session error that
			// keeps the original cause.
			try{
				throw new FPMException(BasicErrorDict.DATABASE_SAVEORUPDATE_ERROR, 
						new Object[]{ _data, _data.getClass().getName(), "STATELESS SESSION" }, 
						e);
			}catch (FPMException e1){ throw e1;
			}catch (Throwable e1){
				throw new FPMException(BasicErrorDict.DATABASE_SESSION_ERROR, e);
			}
		}
	}
	
	/**
	 * Delete entity using current user information
	 * 
	 * @param _session Current session
	 * @param _data Data to manage
	 * @param _user Current user
	 */
	public static final void customDelete(StatelessSession _session, Object _data, String _user) throws FPMException{
		try{
			if(logger.isDebugEnabled()){
				logger.debug("Try to delete entity [" + _data + "] by " + _user);
			}
			
			// Versionable and updatable entities are deleted softly: the deleted flag is set and
			// the entity goes through customUpdate. A versionable delete therefore also writes a
			// history row.
			if(_data instanceof VersionableAdapter){				
				VersionableAdapter versionableData = (VersionableAdapter)_data;
				versionableData.getAuditor().setDeleted(true);
				customUpdate(_session, _data, _user);
				
				if(logger.isDebugEnabled())
					logger.debug("Delete [Versionable] entity [" + _data + "] by " + _user);
			}else if(_data instanceof UpdatableAdapter){
				UpdatableAdapter updatableData = (UpdatableAdapter)_data;
				updatableData.getAuditor().setDeleted(true);
				customUpdate(_session, _data, _user);
				
				if(logger.isDebugEnabled())
					logger.debug("Delete [Updatable] entity [" + _data + "] by " + _user);
			}else{
				if(logger.isDebugEnabled()){
					if(_data instanceof InsertableAdapter)
						logger.debug("Delete [Insertable] entity [" + _data + "] by " + _user);
					else
						logger.debug("Delete entity [" + _data + "] by " + _user);
				}
				
				// All other entities are removed from the table.
				_session.delete(_data);
			}
			
		}catch (Throwable e) {
			// There is no FPMException catch here, so an error from customUpdate is wrapped again
			// as a delete error, with that error as its cause.
			throw new FPMException(BasicErrorDict.DATABASE_DELETE_ERROR, 
					new Object[]{ String.valueOf(_data), _data.getClass().getName(), "STATELESS_SESSION" }, 
					e);
		}
	}
	
	/**
	 * Delete from database
	 */
	public static final void physicalDelete(StatelessSession _session, Object _data, String _user) throws FPMException{
		try{
			// The message is logged without an isDebugEnabled check, so the string is built on
			// every call.
			logger.debug("Physical delete entity [" + _data + "] by " + _user);
			// The delete is issued whatever the adapter type, so the deleted-flag handling in
			// customDelete is bypassed.
			_session.delete(_data);
			
		}catch (Throwable e){
			throw new FPMException(BasicErrorDict.DATABASE_DELETE_ERROR, 
					new Object[]{ String.valueOf(_data), _data.getClass().getName(), "STATELESS_SESSION" }, 
					e);
		}
	}

}
