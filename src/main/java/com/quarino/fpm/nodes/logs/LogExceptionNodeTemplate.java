/*
 * An exception-handling node base that writes a log record for each exception it receives and
 * then, unless told to stop, rethrows it. processException picks the LogUtils call by exception
 * type: an FPMException is logged on its own, and anything else is logged with the subclass's
 * internal log entry and the configured arguments. Both calls need the Application, which
 * getApplication looks up through the subclass's ConfigManager. It takes a stateless or a stateful
 * path depending on the kind of session the data source currently returns. Exceptions raised while
 * logging are caught and sent to the logger.
 */
package com.quarino.fpm.nodes.logs;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.exception.ExceptionNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.exception.FPMException;
import com.quarino.hbt.extensions.StandardStatelessSession;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public abstract  class LogExceptionNodeTemplate extends ExceptionNodeSupport<Object> {

	private static final Logger logger = Logger.getLogger(LogExceptionNodeTemplate.class);

	/**
	 * When true, the handled exception is swallowed after logging; when false it is rethrown from
	 * the finally block.
	 */
	private boolean stopExceptionHandling = false;

	private String locale = null;

	private String user = null;

	/**
	 * Passed as the last argument to LogUtils on both logging paths.
	 */
	private boolean commitInNewTransaction = true;

	private Resource dataSource = null;

	/**
	 * Optional: it is replaced by an empty list on first use if unset, and it is read only for
	 * exceptions that are not FPMException.
	 */
	private List<Object> arguments = null;

	
	/**
	 * Recupera l'istanza dell'applicazione utilizzando una
	 * stateless session di hibernate
	 */
	protected Application getApplicationFromStatelessSession(
			StandardStatelessSession _session
	) throws Exception{
		Session statefullSession = null;
		Application reply = null;
		try {
			// The lookup runs in a separate stateful Session opened from the stateless session's
			// factory, inside its own transaction, and that session is closed in the finally
			// block.
			statefullSession = _session.getSessionFactory().openSession();
			HibernateUtils.beguinTransaction(statefullSession);
			reply = getConfigManager().getApplication(statefullSession);
			HibernateUtils.commitTransaction(statefullSession);
		}catch (Throwable ex) {
			// If openSession itself failed, statefullSession is still null when it is handed to
			// rollbackTransaction.
			HibernateUtils.rollbackTransaction(statefullSession);
			throw new Exception(ex);
		}finally{
			try{
				// Close errors are only printed, so they cannot replace the returned Application
				// or the exception already being thrown.
				if(statefullSession != null && statefullSession.isOpen())
					statefullSession.close();
			}catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return reply;
	}

	/**
	 * Recupera l'istanza dell'applicazione utilizzando una
	 * session di hibernate
	 */
	protected Application getApplicationFromStatefullSession(
			Session _session
	) throws Exception{
		Application reply = null;
		
		try {
			// When the session has an active transaction, the lookup joins it. Otherwise the
			// lookup runs in its own transaction, which it commits or rolls back.
			if(!_session.getTransaction().isActive()){
				try {
					HibernateUtils.beguinTransaction(_session);
					reply = getConfigManager().getApplication(_session);
					HibernateUtils.commitTransaction(_session);
				}catch (Throwable ex) {
					HibernateUtils.rollbackTransaction(_session);
					throw new Exception(ex);
				}
			}else{
				reply = getConfigManager().getApplication(_session);
			}
		}catch (Throwable ex) {
			// Failures of getTransaction or of the joined-path lookup are wrapped here; an
			// exception already wrapped by the inner catch gets wrapped a second time.
			throw new Exception(ex);
		}
		return reply;
	}

	/**
	 * Recupera l'istanza dell'applicazione utilizzando una
	 * session di hibernate o una stateless session di hibernate
	 */
	protected Application getApplication(Resource _resource) throws Exception{
		Application reply = null;

		// Any instance that is not a StandardStatelessSession is cast to Session, so any other
		// type fails here with ClassCastException.
		Object session = _resource.getCurrentInstance();
		if( session instanceof StandardStatelessSession){
			reply = getApplicationFromStatelessSession((StandardStatelessSession)session);
		}else{
			reply =  getApplicationFromStatefullSession((Session)session);
		}


		return reply;
	}

	
	@Override
	public void processException(Exception exception, Object message)  throws Exception{
		try {
			// Filling arguments here also changes what getArguments returns afterwards.
			if(arguments == null)
				arguments = new ArrayList<Object>();
			// For an FPMException, neither the internal log entry nor the arguments are passed;
			// for other exceptions both are.
			if(exception instanceof FPMException)
				LogUtils.createLog(dataSource.getCurrentInstance(), user, getConfigManager().getBundleName(), new Locale(locale), getApplication(dataSource), (FPMException)exception, commitInNewTransaction);
			else
				LogUtils.createLog(dataSource.getCurrentInstance(), user, getConfigManager().getBundleName(), new Locale(locale), getApplication(dataSource), getInternalLog(), arguments.toArray(), exception, commitInNewTransaction);
		}catch (Exception ex) {
			logger.error(ex);
		}finally{
			// The rethrow sits in finally, so it happens whether logging succeeded or failed.
			if(!stopExceptionHandling)
				throw exception;
		}
	}


	/**
	 * @return the arguments
	 */
	@ConfigParam(required=false, dynamic=true, group="log", description="log arguments")
	public List<Object> getArguments() {
		return arguments;
	}

	/**
	 * @param arguments the arguments to set
	 */
	public void setArguments(List<Object> arguments) {
		this.arguments = arguments;
	}

	/**
	 * @return the userName
	 */
	@ConfigParam(required=true, group="config", dynamic=true, description="User ho store the entity")
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}
	
	@ConfigParam(required=true, group="config", description="Name of the datasource messages will be saved to")
	public Resource getDataSource() {
		return dataSource;
	}

	public void setDataSource(Resource _dataSource) {
		this.dataSource = _dataSource;
	}

	/**
	 * Converted by new Locale(locale) on every record, so a null value makes logging fail with a
	 * NullPointerException that is only logged.
	 */
	@ConfigParam(required=true, group="config", description="locale for the logs")
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@ConfigParam(required=true, group="config", description="stops exception handling", defaultValue="false")
	public boolean isStopExceptionHandling() {
		return stopExceptionHandling;
	}

	public void setStopExceptionHandling(boolean stopExceptionHandling) {
		this.stopExceptionHandling = stopExceptionHandling;
	}

	@ConfigParam(required=false, group="config", description="indicates if should be commited in new transaction", defaultValue="false")
	public boolean isCommitInNewTransaction() {
		return commitInNewTransaction;
	}

	public void setCommitInNewTransaction(boolean commitInNewTransaction) {
		this.commitInNewTransaction = commitInNewTransaction;
	}
	
	/**
	 * Supplies the bundle name and the Application lookup used by every record.
	 */
	protected abstract ConfigManager getConfigManager() throws Exception;
	
	/**
	 * Log entry used only for exceptions that are not FPMException.
	 */
	protected abstract LogDictAdapter getInternalLog();
}
