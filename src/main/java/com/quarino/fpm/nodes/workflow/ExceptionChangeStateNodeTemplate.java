/*
 * Exception-handling node template that, when processing of an OperableAdapter fails, moves that
 * object to a state chosen by the subclass and records the failure. It reloads the object from the
 * Hibernate session and writes an operation log for unexpected errors. It then calls WorkflowUtils
 * with a parameter map that includes the exception, and it can commit the session's transaction.
 * Afterwards the original exception is rethrown unless stopExceptionHandling is set. A failure
 * inside this handling is thrown as an FPMException instead.
 */
package com.quarino.fpm.nodes.workflow;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.exception.ExceptionNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;
import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.flow.utils.WorkflowUtils;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.LockMode;
import org.hibernate.Session;

public abstract class ExceptionChangeStateNodeTemplate extends ExceptionNodeSupport<OperableAdapter> {
	private static final Logger logger = Logger.getLogger(ExceptionChangeStateNodeTemplate.class);

	protected Resource<Session> resource = null;
	private String user = null;
	private String locale = null;
	private List<String> parameterNames = null;
	private List<Object> parameterValues = null;
	private boolean createLog = true;
	private boolean stopExceptionHandling = false;
	/**
	 * When true, the state change is persisted and the resource's transaction is committed inside
	 * the handler.
	 */
	private boolean commit = false;


	protected abstract ConfigManager getConfigManager() throws Exception;

	/**
	 * Target state for the failed object, called once in whichever changeState variant createLog
	 * selects.
	 */
	protected abstract StatesDictAdapter getNewState() throws Exception;

	@Override
	public void processException(Exception _exception, OperableAdapter _message) throws Exception {

		Session session = null;
		ConfigManager manager = null;
		Map<String, Object> parameters = null;
		FPMException fpmexception = null;


		try {
			// Gets application objects
			session = resource.getCurrentInstance();
			manager = getConfigManager();

			// Prepare parameters
			if (parameterNames == null) {
				parameterNames = new ArrayList<>();
			}
			if (parameterValues == null) {
				parameterValues = new ArrayList<>();
			}

			parameters = new HashMap<>();
			// The exception is put in first, so a configured parameter named exception overrides
			// it.
			parameters.put("exception", _exception);
			// Names and values are matched by index: a count mismatch fails, a repeated name keeps
			// its last value, and values without names are ignored.
			if (parameterNames != null && parameterNames.size() > 0) {
				if (parameterValues == null || parameterNames.size() != parameterValues.size()) {
					throw new Exception("It's necessary have the same number of parameterNames and parameterValues");
				}
				for (int i = 0; i < parameterNames.size(); i++) {
					parameters.put(parameterNames.get(i), parameterValues.get(i));
				}
			}


			logger.warn("caused by: ",_exception);

			// Other exceptions are wrapped so that the message key can be compared and the
			// exception handed to WorkflowUtils.
			fpmexception = _exception instanceof FPMException ? (FPMException) _exception : new FPMException(_exception);

			// Hibernate's refresh re-reads the entity's state from the database, discarding
			// in-memory changes made before the failure, and takes a read lock.
			session.refresh(_message, LockMode.READ);

			// Only failures carrying the unexpected-error key get an operation log; the locale
			// string is used as the language of a new Locale.
			if( BasicErrorDict.UNEXPECTED_ERROR.getMessageKey().equals(fpmexception.getMessageKey())) {
				LogUtils.createOperationLog(session, 
						this.user, 
						manager.getBundleName(), 
						new Locale(this.locale), 
						manager.getApplication(session), 
						_message, fpmexception);
			}

			// Change state to new state
			if (createLog) {
				WorkflowUtils.changeState(manager, locale, user, session, _message, getNewState(), parameters, fpmexception);
			} else {
				WorkflowUtils.changeStateWithoutLog(manager, locale, user, session, _message, getNewState(), parameters, fpmexception);
			}

			// The resource must be a TransactionalResourceSupport here; otherwise the cast fails
			// and the error leaves as an FPMException.
			if( commit ) {
				HibernateUtils.customUpdate(session, _message, user);
				((TransactionalResourceSupport)resource).commitCurrentInstance();
			}
		} catch (FPMException e) {
			throw e;
		} catch (Exception e) {
			throw new FPMException(e);
		}

		// Reached only if the handling above succeeded. With the flag off, the incoming exception
		// propagates unchanged.
		if (!stopExceptionHandling)
			throw _exception;
	}



	@ConfigParam(required=false, description="names of parameters to pass to transition executioneer", group="config")
	public List<String> getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(List<String> parameterNames) {
		this.parameterNames = parameterNames;
	}

	@ConfigParam(required=false, description="values of parameters to pass to transition executioneer", group="config")
	public List<Object> getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(List<Object> parameterValues) {
		this.parameterValues = parameterValues;
	}

	@ConfigParam(required=true, description="must create log of change state", group="config", defaultValue="true")
	public boolean isCreateLog() {
		return createLog;
	}

	public void setCreateLog(boolean createLog) {
		this.createLog = createLog;
	}

	@ConfigParam(required=true, description="Session", group="config")
	public Resource<Session> getResource() {
		return resource;
	}

	public void setResource(Resource<Session> resource) {
		this.resource = resource;
	}

	@ConfigParam(required=true, description="locale", group="config")
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@ConfigParam(required = true, group = "config",dynamic=true, description="User ho store the entity" )
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	@ConfigParam(required=true, group="config", description="stops exception handling",
    		defaultValue = "false")
	public boolean isStopExceptionHandling() {
		return stopExceptionHandling;
	}

	public void setStopExceptionHandling(boolean stopExceptionHandling) {
		this.stopExceptionHandling = stopExceptionHandling;
	}
	
	@ConfigParam(required=true, group="config", description="on exception commits and start new transaction",
    		defaultValue = "false")
	public boolean isCommit() {
		return commit;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}
}
