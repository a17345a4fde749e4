/*
 * Records an application log entry for each authentication event (failed login, successful login,
 * access refused, logout) and then hands control to the inherited DefaultAuthenticationPolicy
 * handling. Each override takes a Hibernate session from DataSourcesManager's local instance and
 * the current ConfigManager. It then calls LogUtils.createLog with the bundle name, the request
 * locale, the application and a LogConfigDict event code plus message arguments. Logging always
 * runs before the super call, so if logging fails, the wrapped exception propagates and the
 * inherited handling is skipped.
 */
package com.quarino.xweb.actions.authorization;

import com.lynxit.xweb.auth.AuthenticationException;
import com.lynxit.xweb.auth.DefaultAuthenticationPolicy;
import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.LoggedUser;
import com.lynxit.xweb.users.User;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.managers.ConfigManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * LogAuthenticationPolicy is redefinition for DefaultAuthenticationPolicy.
 * Using LogAuthenticationPolicy, a log entry is stored for every authentication event.
 *
 */
public class LogAuthenticationPolicy extends DefaultAuthenticationPolicy {

	private static final long serialVersionUID = -8868439548947844L;

	private static final Logger logger_ = Logger.getLogger(LogAuthenticationPolicy.class); 	
	
	/**
	 * Logs USER_ERROR_LOGGED with the attempted username and the exception message as message
	 * arguments. The exception itself is passed too, so the entry can carry its details.
	 */
	@Override
	public void manageAuthenticationError(
									AuthenticationException exception,
									HttpServletRequest request,
									HttpServletResponse response,
									String username,
									String domain) throws ServletException, IOException {
		
		try {
			
			Session session=DataSourcesManager.getLocalInstance().getHibernateSession();
			
			ConfigManager configManager = ConfigManager.getAvaliableInstance();			
			
			LogUtils.createLog(session,
							 username, 
							 configManager.getBundleName(), 
							 request.getLocale(),
							 configManager.getApplication(session), 
							 LogConfigDict.USER_ERROR_LOGGED, 
							 new Object[]{username,exception.getMessage()},
							 exception);
			
		} catch (Exception e) {

			// The method may only throw ServletException or IOException, so any logging failure is
			// wrapped here and reaches the servlet container instead of the default error
			// handling.
			throw new ServletException(e);
			
		}		
		
		super.manageAuthenticationError(exception, request, response, username, domain);
	
	}
	
	/**
	 * Logs USER_LOGIN under the user's id before the inherited setup, whose result is returned
	 * unchanged.
	 */
	@Override
	public LoggedUser setupLoggedUser(LoggedUser user, HttpServletRequest httpReq) {
		
		try{
			Session session=DataSourcesManager.getLocalInstance().getHibernateSession();
			
			ConfigManager configManager = ConfigManager.getAvaliableInstance();	

			LogUtils.createLog(session,
							 user.getId(), 
							 configManager.getBundleName(), 
							 httpReq.getLocale(),
							 configManager.getApplication(session), 
							 LogConfigDict.USER_LOGIN, 
							 new Object[]{user.getId()},
							 null);						

		} catch (Exception e) {

			// This signature declares no checked exceptions, so a logging failure is rethrown
			// unchecked and login setup does not complete.
			throw new RuntimeException(e);
			
		}
		
		return super.setupLoggedUser(user, httpReq);
	}	
	
	@Override
	public void manageNotAuthorized(
			User user, 
			HttpServletRequest request, 
			HttpServletResponse response) throws ServletException, IOException {
		
		try {
			
			Session session=DataSourcesManager.getLocalInstance().getHibernateSession();
			
			ConfigManager configManager = ConfigManager.getAvaliableInstance();	
			
			// Any LoggedUser is logged under its own id. An AnonymousLoggedUser is a LoggedUser,
			// so it is recorded as "ANONYMOUS". Only other User types fall back to the literal
			// "anonymous". Both branches add the requested URI as the second message argument.
			if(user instanceof LoggedUser){

				LogUtils.createLog(session,
								 ((LoggedUser)user).getId(), 
								 configManager.getBundleName(), 
								 request.getLocale(),
								 configManager.getApplication(session), 
								 LogConfigDict.USER_NO_AUTHORIZED, 
								 new Object[]{((LoggedUser)user).getId(),request.getRequestURI() },
								 null);	
			}else{

				LogUtils.createLog(session,
								 "anonymous", 
								 configManager.getBundleName(), 
								 request.getLocale(),
								 configManager.getApplication(session), 
								 LogConfigDict.USER_NO_AUTHORIZED, 
								 new Object[]{"anonymous", request.getRequestURI()},
								 null);	
				
			}

			
		} catch (Exception e) {

			throw new ServletException(e);
			
		}
		
		super.manageNotAuthorized(user, request, response);
			
	}
	
	/**
	 * Logs USER_LOGOUT; like setupLoggedUser, it wraps logging failures unchecked because only
	 * IOException is declared.
	 */
	@Override
	public void manageLogout(User user, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		try {
			
			Session session=DataSourcesManager.getLocalInstance().getHibernateSession();
			
			ConfigManager configManager = ConfigManager.getAvaliableInstance();	
					
			if(user instanceof LoggedUser){

				LogUtils.createLog(session,
								 ((LoggedUser)user).getId(), 
								 configManager.getBundleName(), 
								 request.getLocale(),
								 configManager.getApplication(session), 
								 LogConfigDict.USER_LOGOUT, 
								 new Object[]{((LoggedUser)user).getId()},
								 null);
			}else{

				LogUtils.createLog(session,
								 "anonymous", 
								 configManager.getBundleName(), 
								 request.getLocale(),
								 configManager.getApplication(session), 
								 LogConfigDict.USER_LOGOUT, 
								 new Object[]{"anonymous"},
								 null);
			}
			
		} catch (Exception e) {
			
			throw new RuntimeException(e);
			
		}
		
		// Runs only after the logout entry was created, so the inherited logout never happens if
		// logging failed.
		super.manageLogout(user, request, response);
	}
}
