package com.quarino.entities.application.logs.utils;

import com.quarino.exception.FPMExceptionMessage;
import com.quarino.exception.FPMExceptionType;

/**
 * The Enum LogConfigDict.
 */
public enum LogConfigDict implements LogDictAdapter, FPMExceptionMessage {
	
	/** The configure default. */
	CONFIGURE_DEFAULT("info.configuration.not.found.taked.default", "Didn''t found configuration for {0}. Setting up default value {1}", LogLevel.INFO, FPMExceptionType.WARNING),
	
	/** The configuration load fail. */
	CONFIGURATION_LOAD_FAIL("error.configuration.loading.fail","Fail loading configuration {0}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The configuration store fail. */
	CONFIGURATION_STORE_FAIL("error.configuration.storing.fail","Fail storing configuration {0} for user {1} with value {2}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The configuration store no update. */
	CONFIGURATION_STORE_NO_UPDATE("error.configuration.store.no.update", "Fail storing configuration {0} for user {1} with value {2}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The configuration fail. */
	CONFIGURATION_FAIL("error.configuration.fail", "Fail loading configuration parameter [{0}]", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The autoconfig fail. */
	AUTOCONFIG_FAIL("error.autoconfiguring", "Autoconfig for {0} fails: {1}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The domain load fail. */
	DOMAIN_LOAD_FAIL("error.loading.domain","Error loading domain {0} from cluster {1} to {2}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The domain translation fail. */
	DOMAIN_TRANSLATION_FAIL("error.loading.translation","Error loading domain {0} translation between clusters {1} and {2}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The inmediate domain translation fail. */
	INMEDIATE_DOMAIN_TRANSLATION_FAIL("error.translating.domain.value","Error translating {0} at domain {1} from cluster {2} to {3}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The flow not found. */
	FLOW_NOT_FOUND("error.flow.not.found", "Flow {0} is not installed.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The flow load fail. */
	FLOW_LOAD_FAIL("error.loading.flow", "Flow {0} loading fail.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The state not found. */
	STATE_NOT_FOUND("error.state.not.found", "State {1} with initial flag {2} from flow {0} is not installed.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The state load fail. */
	STATE_LOAD_FAIL("error.loading.state","State {1} with initial flag {2} from flow {0} loading fail.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The transition not found. */
	TRANSITION_NOT_FOUND("error.transition.not.found", "Transition of flow {0} from state {1} to state {2} is not installed.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The transition executor class not found. */
	TRANSITION_EXECUTOR_CLASS_NOT_FOUND("error.transition.executor.class.not.found", "Transition {0} executor class {1} not found in classpath.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The transition executor can not instantiate. */
	TRANSITION_EXECUTOR_CAN_NOT_INSTANTIATE("error.transition.executor.cant.be.instantiated", "Transition {0} executor class {1} can''t be instantiated.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The transition load fails */
	TRANSITION_LOAD_FAILS("error.transition.load.fail", "Transition of flow {0} from state {1} to state {2} loading fail.", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The operation state change. */
	OPERATION_STATE_CHANGE("info.operation.state.change", "Operation {0} of type {1} has changed his state from {2} to {3}.", LogLevel.DEBUG, FPMExceptionType.WARNING),
	
	/** The service call. */
	SERVICE_CALL("info.service.call", "Method {1} of {0} service called at {2}", LogLevel.DEBUG, FPMExceptionType.WARNING),
	
	/** The service error call. */
	SERVICE_ERROR_CALL("error.service.call", "Method {1} of {0} service called at {2} with error {3}", LogLevel.ERROR, FPMExceptionType.ERROR),
	
	/** The user log in. */
	USER_LOGIN("audit.user.login", "User {0} log in", LogLevel.DEBUG, FPMExceptionType.WARNING),
	
	/** The user log out. */
	USER_LOGOUT("audit.user.logout", "User {0} log out", LogLevel.DEBUG, FPMExceptionType.WARNING),
	
	/** The user error logged. */
	USER_ERROR_LOGGED("error.user.login", "User {0} log in error. Reason: {1}", LogLevel.DEBUG, FPMExceptionType.WARNING),
	
	/** The user no authorized. */
	USER_NO_AUTHORIZED("error.user.not.authorized", "User {0} unauthorized access to {1}.", LogLevel.DEBUG, FPMExceptionType.WARNING); 
	
	/** The resource bundle description key. */
	private String messageKey = null;
	
	/** The default message. */
	private String defaultMessage = null;
	
	/** The level. */
	private LogLevel level = null;
	
	/** The exception type. */
	private FPMExceptionType exceptionType = null;
	
	/**
	 * The Constructor.
	 * 
	 * @param _key
	 *            the key
	 * @param _level
	 *            the level
	 */
	private LogConfigDict(final String _key, final String _defaultMessage, final LogLevel _level, final FPMExceptionType _exceptionType) {
		// Each entry pairs a resource bundle key with a fallback pattern, a level and an exception
		// type. The level drives LogUtils: it chooses the log4j method and, only for ERROR, an
		// error row carrying the throwable. The type is separate and is reported through getType,
		// so an entry like OPERATION_STATE_CHANGE logs at DEBUG while reporting WARNING.
		this.messageKey = _key;
		this.defaultMessage = _defaultMessage;
		this.level = _level;
		this.exceptionType = _exceptionType;
	}

	/**
	 * The getter for the field message key.
	 * 
	 * @return The messageKey
	 */
	public String getMessageKey() {
		// The key serves both as the bundle lookup key and as the message key stored on the
		// persisted log row.
		return messageKey;
	}

	/**
	 * The getter for the field defaultMessage.
	 * 
	 * @return The defaultMessage
	 */
	public String getDefaultMessage() {
		// Placeholders index the parameters array by number, not by their position in the text.
		// SERVICE_CALL with parameters {"Auth", "login", "X"} reads "Method login of Auth service
		// called at X". In MessageFormat syntax a doubled apostrophe yields one literal quote; a
		// single one would open a quoted section.
		return defaultMessage;
	}

	/**
	 * The getter for the field level.
	 * 
	 * @return The level
	 */
	public LogLevel getLevel() {
		// Only DEBUG, INFO, AUDIT and ERROR are tested by name in LogUtils. Any other level is
		// logged as an error but persisted as a non-error row.
		return level;
	}

	/* (non-Javadoc)
	 * @see com.quarino.exception.FPMExceptionMessage#getType()
	 */
	public FPMExceptionType getType() {
		return exceptionType;
	}
}
