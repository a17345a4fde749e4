/*
 * A base for flow nodes that write a log record and pass their message through unchanged. perform
 * calls createLog, which subclasses override. Any Exception from createLog is printed and
 * swallowed, so a failed log does not halt the flow. createLog builds the record from the
 * configured user, locale, arguments and data source, the subclass's bundle name and internal log
 * entry, and the Application found by getApplication. That lookup opens its own stateful session
 * when the data source yields a stateless one. Otherwise it uses the returned Session and joins
 * its transaction if one is active.
 */
package com.quarino.fpm.nodes.logs;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.hbt.extensions.StandardStatelessSession;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hibernate.Session;

public  abstract class LogNodeTemplate<T> extends  SingleExitInternalNodeSupport<T, T>{

	/**
	 * Protected, like user, dataSource and arguments, so that createLog overrides in subclasses
	 * can pass it to LogUtils directly.
	 */
	protected String locale = null;

	protected String user = null;

	/**
	 * Private; subclasses read it through isCommitInNewTransaction.
	 */
	private boolean commitInNewTransaction = true;

	//Risorsa sul quale saranno fatte le operazioni di aggiornamento
	protected	Resource dataSource = null;

	/**
	 * Null until it is configured or until createLog fills it with an empty list.
	 */
	protected List<Object> arguments = null;

	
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
			// Queries go through a separate stateful Session from the same factory, in a
			// transaction of their own; the finally block closes it whatever the outcome.
			statefullSession = _session.getSessionFactory().openSession();
			HibernateUtils.beguinTransaction(statefullSession);
			reply = getConfigManager().getApplication(statefullSession);
			HibernateUtils.commitTransaction(statefullSession);
		}catch (Throwable ex) {
			// statefullSession is still null here if openSession was what failed.
			HibernateUtils.rollbackTransaction(statefullSession);
			throw new Exception(ex);
		}finally{
			try{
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
			// An active transaction is joined. Otherwise the lookup opens its own transaction
			// and commits it, or rolls it back on failure.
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
			// An exception already wrapped by the inner catch is wrapped once more here.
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

		// Anything other than a StandardStatelessSession is cast to Session, so an instance of
		// another type throws ClassCastException.
		Object session = _resource.getCurrentInstance();
		if( session instanceof StandardStatelessSession){
			reply = getApplicationFromStatelessSession((StandardStatelessSession)session);
		}else{
			reply =  getApplicationFromStatefullSession((Session)session);
		}


		return reply;
	}


	public void createLog(T _mex) throws Exception {
		// Lazily creating the list also makes getArguments return it from now on.
		if(arguments == null)
			arguments = new ArrayList<Object>();
		// The null fills the slot where LogExceptionNodeTemplate passes the exception, since no
		// exception is logged here; a null locale makes this line throw.
		LogUtils.createLog(dataSource.getCurrentInstance(), user, getConfigManager().getBundleName(), new Locale(locale), getApplication(dataSource),  getInternalLog(), arguments.toArray(), null, commitInNewTransaction);
	}

	@Override
	public T perform(T _message) throws Exception {
		try{
			// The message is handed to createLog, though the base implementation does not read it.
			createLog(_message);
		}catch (Exception ex) {
			// Failures are only printed to standard error, and the message still goes on
			// unchanged.
			ex.printStackTrace();
		}
		return _message;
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
	 * Converted by new Locale on every record; a null value makes createLog fail, and perform then
	 * only prints the error.
	 */
	@ConfigParam(required=true, group="config", description="locale for the logs")
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	@ConfigParam(required=false, group="config", description="indicates if should be commited in new transaction", defaultValue="false")
	public boolean isCommitInNewTransaction() {
		return commitInNewTransaction;
	}

	public void setCommitInNewTransaction(boolean commitInNewTransaction) {
		this.commitInNewTransaction = commitInNewTransaction;
	}
	
	protected abstract ConfigManager getConfigManager() throws Exception;
	
	protected abstract LogDictAdapter getInternalLog();
}
