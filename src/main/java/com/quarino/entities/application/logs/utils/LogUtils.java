package com.quarino.entities.application.logs.utils;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.Log;
import com.quarino.entities.application.logs.LogError;
import com.quarino.entities.application.logs.LogOperation;
import com.quarino.entities.application.logs.LogOperationChangeState;
import com.quarino.entities.application.logs.LogOperationChangeStateError;
import com.quarino.entities.application.logs.LogOperationError;
import com.quarino.entities.application.logs.LogOperationUpdate;
import com.quarino.entities.application.logs.extensions.FieldUpdateLog;
import com.quarino.exception.FPMException;
import com.quarino.exception.FPMExceptionType;
import com.quarino.hbt.utils.HibernateUtils;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.StatelessSession;

/**
 * The Class LogUtils.
 */
public final class LogUtils {
	
	/** The Constant ERROR_LOGGING_INFORMATION. */
	private static final String ERROR_LOGGING_INFORMATION = "Error logging information";

	/** The logger. */
	private static final Logger logger = Logger.getLogger(LogUtils.class);
	
	/**
	 * Log message.
	 *
	 * @param _log the _log
	 * @param _user the _user
	 * @param _message the _message
	 * @param _exception the _exception
	 */
	protected static final void logMessage(final LogDictAdapter _log, final String _user, final String _message, final Throwable _exception)
	{
		// The level picks the log4j call, and the logger category is the user name, so output can
		// be filtered per user. Debug output is gated on this class's own logger, so enabling
		// debug only for a user category prints nothing. INFO and AUDIT both go to info; every
		// other level, ERROR included, goes to error, and only that branch attaches the throwable.
		if (LogLevel.DEBUG.equals(_log.getLevel())){
			if (logger.isDebugEnabled()){
				Logger.getLogger(_user).debug(_message);	
			}
		} else if (LogLevel.INFO.equals(_log.getLevel())){
			Logger.getLogger(_user).info(_message);
		} else if (LogLevel.AUDIT.equals(_log.getLevel())){
			Logger.getLogger(_user).info(_message);
		} else if (_exception != null){
			Logger.getLogger(_user).error(_message, _exception);
		} else {
			Logger.getLogger(_user).error(_message);
		}
	}
	
	/**
	 * Save log.
	 *
	 * @param _session the _session
	 * @param _user the _user
	 * @param _log the _log
	 * @param _inNewTransaction the in new transaction
	 * @throws Exception the exception
	 */
	protected static final void saveLog(final Object _session, final String _user, final Log _log, final boolean _inNewTransaction) throws Exception{
		// With a new transaction the row is written and committed in its own stateless session, so
		// it stays even if the caller's transaction later rolls back. Otherwise it joins the
		// caller's session and stands or falls with that transaction; nothing is committed here.
		StatelessSession statelessSession = null;
		try {
			if (_inNewTransaction){
				statelessSession = HibernateUtils.openStatelessSession(_session);
				try{
					HibernateUtils.beguinTransaction(statelessSession);
					HibernateUtils.customSave(statelessSession, _log, _user);
					HibernateUtils.commitTransaction(statelessSession);
				} catch (Throwable e) {
					// Any failure in begin, save or commit rolls back before rethrowing, and the
					// finally closes the session on both paths.
					HibernateUtils.rollbackTransaction(statelessSession);
					throw new Exception(e);
				} finally {
					HibernateUtils.close(statelessSession);
				}
			} else {
				HibernateUtils.customSave(_session, _log, _user);
			}
		} catch (Throwable e) {
			// Wrapping again here means a failure from the new-transaction path reaches callers as
			// an Exception around an Exception around the cause.
			throw new Exception(e);
		}
	}
	
	/**
	 * Creates the  information
	 * 
	 * Open a new stateless session from _session
	 * 
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _exception
	 *            the _exception
	 */
	public static final void createLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final FPMException _exception){
		createLog(_session, _user, _bundle, _locale, _application, _exception, true);
	}
	
	/**
	 * Creates the information
	 * 
	 * If_inNewTransaction is true then open a new stateless session from _session.
	 * Otherwise: Use _session for Hibernate persistence
	 * 
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _exception
	 *            the _exception
	 * @param _inNewTransaction
	 *            the _in new transaction
	 */
	public static final void createLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final FPMException _exception, final boolean _inNewTransaction) {
		String message = null;
		Log log = null;
		try {
			message = _exception.getMessage(_bundle, _locale);
			if (FPMExceptionType.ERROR.equals(_exception.getType())) {
				// This is written to log4j before the save, so the text still appears when
				// persisting fails. ERROR type goes to error and every other type goes to warn,
				// both with the stack trace.
				Logger.getLogger(_user).error(message, _exception);
			} else {
				Logger.getLogger(_user).warn(message, _exception);
			}
			// Null or blank messages are kept unchanged. Longer ones are cut to 1750 characters
			// including the trailing ellipsis: a 2000-character message becomes its first 1747
			// characters plus "...".
			if (message != null && !"".equals(message.trim())) {
				message = StringUtils.abbreviate(message, 1750);
			}

			// The row is always an error row whatever the exception's type, so WARNING-type
			// exceptions are persisted this way too.
			log = new LogError(_application, _exception.getMessageKey(), message, _exception, _user);
			saveLog(_session, _user, log, _inNewTransaction);

		} catch (Throwable e) {
			// Every failure is swallowed here, whether from formatting, a null argument or the
			// save, so logging never throws into the caller's flow. A null exception fails at the
			// first line and ends up only in this class's error log, with nothing persisted.
			logger.error(ERROR_LOGGING_INFORMATION, e);
		}
	}
	
	/**
	 * Creates the log.
	 * 
	 * Open a new stateless session from _session
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _exception the _exception
	 */
	public static final void createLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final LogDictAdapter _log, final Object[] _parameters, final Throwable _exception) {
		createLog(_session, _user, _bundle, _locale, _application, _log, _parameters, _exception, true);
	}
	
	/**
	 * Creates the log.
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _exception the _exception
	 * @param _inNewTransaction the _in new transaction
	 */
	public static final void createLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final LogDictAdapter _log, final Object[] _parameters, final Throwable _exception, final boolean _inNewTransaction) {
		String message = null;
		Log log = null;
		try {
			message = com.quarino.utils.StringUtils.formatLocalizedMessage(_bundle, _locale, _log.getMessageKey(), _log.getDefaultMessage(), _parameters);
			// The throwable reaches log4j only when the level falls through to the error branch of
			// logMessage.
			logMessage(_log, _user, message, _exception);
			
			if (message != null && !"".equals(message.trim())) {
				message = StringUtils.abbreviate(message, 1750);
			}
			
			// Only the ERROR level persists a LogError carrying the throwable. Any other level
			// stores a plain Log, and the throwable is left out of the row.
			if (_log.getLevel().equals(LogLevel.ERROR)){
				log = new LogError(_application, _log.getMessageKey(), message, _exception, _user);
			}
			else {
				log = new Log(_application, _log.getMessageKey(), message, _user);				
			}
				
			saveLog(_session, _user, log, _inNewTransaction);

		} catch (Throwable e) {
			logger.error(ERROR_LOGGING_INFORMATION, e);
		}
	}
	
	/**
	 * Creates the operation log.
	 * 
	 * Open a new stateless session from _session
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _exception the _exception
	 */
	public static final void createOperationLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final FPMException _exception){
		createOperationLog(_session, _user, _bundle, _locale, _application, _operation, _exception, true);
	}
	
	/**
	 * Creates the operation log.
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _exception the _exception
	 * @param _inNewTransaction the _in new transaction
	 */
	public static final void createOperationLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final FPMException _exception, final boolean _inNewTransaction) {
		String message = null;
		Log log = null;
		try {
			message = _exception.getMessage(_bundle, _locale);
			if (FPMExceptionType.ERROR.equals(_exception.getType())) {
				Logger.getLogger(_user).error(message, _exception);
			} else {
				Logger.getLogger(_user).warn(message, _exception);
			}
			
			if (message != null && !"".equals(message.trim())) {
				message = StringUtils.abbreviate(message, 1750);
			}

			// The row is always an error row tied to the operation, whatever the exception's type.
			log = new LogOperationError(_application, _exception.getMessageKey(), message, _operation, _exception, _user);
			saveLog(_session, _user, log, _inNewTransaction);

		} catch (Throwable e) {
			logger.error(ERROR_LOGGING_INFORMATION, e);
		}
	}
	
	/**
	 * Creates the operation log.
	 * 
	 * Open a new stateless session from _session
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _exception the _exception
	 */
	public static final void createOperationLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final LogDictAdapter _log, final Object[] _parameters, final Throwable _exception) {
		createOperationLog(_session, _user, _bundle, _locale, _application, _operation, _log, _parameters, _exception, true);
	}
	
	/**
	 * Creates the operation log.
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _exception the _exception
	 * @param _inNewTransaction the _in new transaction
	 */
	public static final void createOperationLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final LogDictAdapter _log, final Object[] _parameters, final Throwable _exception, final boolean _inNewTransaction) {
		String message = null;
		Log log = null;
		try {
			message = com.quarino.utils.StringUtils.formatLocalizedMessage(_bundle, _locale, _log.getMessageKey(), _log.getDefaultMessage(), _parameters);
			logMessage(_log, _user, message, _exception);
			
			if (message != null && !"".equals(message.trim())) {
				message = StringUtils.abbreviate(message, 1750);
			}
			
			// This is the same split as the plain log: ERROR keeps the throwable in a
			// LogOperationError, and other levels store a LogOperation tied to the operation.
			if (_log.getLevel().equals(LogLevel.ERROR)){
				log = new LogOperationError(_application, _log.getMessageKey(), message, _operation, _exception, _user);
			} else {
				log = new LogOperation(_application, _log.getMessageKey(), message, _operation, _user);
			}			
			
			saveLog(_session, _user, log, _inNewTransaction);
		} catch (Throwable e) {
			logger.error(ERROR_LOGGING_INFORMATION, e);
		}
	}
	
	/**
	 * Creates the operation state change log.
	 * 
	 * Open a new stateless session from _session
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _transition the _transition
	 * @param _log the _log
	 * @param _parameters the _parameters
	 */
	public static final void createOperationStateChangeLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final Transition _transition, final LogDictAdapter _log, final Object[] _parameters){
		// The short overloads default to a new transaction and, where none is given, to a null
		// exception.
		createOperationStateChangeLog(_session, _user, _bundle, _locale, _application, _operation, _transition, _log, _parameters, true, null);
	}
	
	/**
	 * Creates the operation state change log.
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _transition the _transition
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _exception the _exception
	 */
	public static final void createOperationStateChangeLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final Transition _transition, final LogDictAdapter _log, final Object[] _parameters, final Throwable _exception){
		createOperationStateChangeLog(_session, _user, _bundle, _locale, _application, _operation, _transition, _log, _parameters, true, _exception);
	}
	
	/**
	 * Creates the operation state change log.
	 * 
	 * Open a new stateless session from _session if _inNewTransaction is true
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _transition the _transition
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _inNewTransaction the _in new transaction
	 */
	public static final void createOperationStateChangeLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final Transition _transition, final LogDictAdapter _log, final Object[] _parameters, final boolean _inNewTransaction){
		createOperationStateChangeLog(_session, _user, _bundle, _locale, _application, _operation, _transition, _log, _parameters, _inNewTransaction, null);
	}
	
	/**
	 * Creates the operation state change log.
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _transition the _transition
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _inNewTransaction the _in new transaction
	 * @param _exception the _exception
	 */
	public static final void createOperationStateChangeLog(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final Transition _transition, final LogDictAdapter _log, final Object[] _parameters, final boolean _inNewTransaction, final Throwable _exception){
		String message = null;
		Log log = null;
		try {
			message = com.quarino.utils.StringUtils.formatLocalizedMessage(_bundle, _locale, _log.getMessageKey(), _log.getDefaultMessage(), _parameters);
			// The exception is never passed to log4j here; it is only handed to the error row.
			logMessage(_log, _user, message, null);
			
			if (message != null && !"".equals(message.trim())) {
				message = StringUtils.abbreviate(message, 1750);
			}
			
			// A non-null exception forces the error row even for DEBUG or INFO entries such as
			// OPERATION_STATE_CHANGE.
			if (_log.getLevel().equals(LogLevel.ERROR) || _exception != null){
				log = new LogOperationChangeStateError(_application, _log.getMessageKey(), message, _operation, _transition, _user, _exception);
			} else {
				log = new LogOperationChangeState(_application, _log.getMessageKey(), message, _operation, _transition, _user);
			}			
			
			saveLog(_session, _user, log, _inNewTransaction);
		} catch (Throwable e) {
			logger.error(ERROR_LOGGING_INFORMATION, e);
		}
	}
	
	/**
	 * Creates the operation update.
	 * 
	 * Open a new stateless session from _session
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _entity the _entity
	 * @param _updatedFields the _updated fields
	 * @param _log the _log
	 * @param _parameters the _parameters
	 */
	public static final void createOperationUpdate(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final String _entity, final FieldUpdateLog[] _updatedFields, final LogDictAdapter _log, final Object[] _parameters){
		createOperationUpdate(_session, _user, _bundle, _locale, _application, _operation, _entity, _updatedFields, _log, _parameters, true);
	}	
	
	/**
	 * Creates the operation update.
	 *
	 * @param _session
	 *            the _session
	 * @param _user
	 *            the _user
	 * @param _bundle
	 *            the _bundle
	 * @param _locale
	 *            the _locale
	 * @param _application
	 *            the _application
	 * @param _operation the _operation
	 * @param _entity the _entity
	 * @param _updatedFields the _updated fields
	 * @param _log the _log
	 * @param _parameters the _parameters
	 * @param _inNewTransaction the _in new transaction
	 */
	public static final void createOperationUpdate(final Object _session, final String _user, final Object _bundle, final Locale _locale, final Application _application, final OperableAdapter _operation, final String _entity, final FieldUpdateLog[] _updatedFields, final LogDictAdapter _log, final Object[] _parameters, final boolean _inNewTransaction){
		LogOperationUpdate log = null;
		String message = null;
		StatelessSession statelessSession = null;
		try
		{
			message = com.quarino.utils.StringUtils.formatLocalizedMessage(_bundle, _locale, _log.getMessageKey(), _log.getDefaultMessage(), _parameters);
			logMessage(_log, _user, message, null);
			if (message != null && !"".equals(message.trim())) {
				message = StringUtils.abbreviate(message, 1750);
			}
			
			// The parent row is built before any session work, so the same instance can be linked
			// into every field row.
			log = new LogOperationUpdate(_application, _log.getMessageKey(), message, _operation, _entity, _user);
			
			if (_inNewTransaction){
			
				statelessSession = HibernateUtils.openStatelessSession(_session);
				try{
					HibernateUtils.beguinTransaction(statelessSession);
					// The parent is saved before its fields, and each field is pointed at it with
					// setLog. On this path one rollback discards the parent and all its fields
					// together.
					HibernateUtils.customSave(statelessSession, log, _user);
					// An empty array saves only the parent. A null array throws after the parent
					// save, and that save is rolled back here.
					for (FieldUpdateLog field : _updatedFields) {
						field.setLog(log);
						HibernateUtils.customSave(statelessSession, field, _user);
					}
					HibernateUtils.commitTransaction(statelessSession);
				} catch (Throwable e) {
					HibernateUtils.rollbackTransaction(statelessSession);
					throw new Exception(e);
				} finally {
					HibernateUtils.close(statelessSession);
				}
			} else {
				// This joins the caller's session without committing. A null field array throws
				// after the parent save, which then stays pending in the caller's session while
				// the error is only logged.
				HibernateUtils.customSave(_session, log, _user);
				for (FieldUpdateLog field : _updatedFields) {
					field.setLog(log);
					HibernateUtils.customSave(_session, field, _user);
				}
			}
		} catch (Throwable e){
			// As elsewhere, failures are logged and swallowed, never rethrown.
			logger.error(ERROR_LOGGING_INFORMATION, e);
		}
	}
	
}
