/*
 * Moves a workflow operation from its current state to a requested one by routing every public
 * changeState and changeStateWithoutLog overload into changeInternalState. The overloads only fill
 * in defaults (an empty parameter map, no message, the caller's transaction) and choose the
 * fallback executor: changeState passes a new DefaultExecutorAdapter, and changeStateWithoutLog
 * passes a new DefaultNoLogExecutorAdapter. changeInternalState looks up the transition from the
 * operation's current state through the ConfigManager and checks it. It then builds the message
 * key and a joined parameter string, and runs the transition's own executor or the fallback. When
 * asked for a new transaction, it opens its own stateless session, reloads the operation there,
 * and commits, rolls back and closes that session itself.
 */
package com.quarino.entities.application.flow.utils;

import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.TransitionExecutorAdapter;
import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.entities.application.logs.utils.LogLevel;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and one constant, so no state is kept between calls.
 */
public final class WorkflowUtils {
	/**
	 * Key under which the overloads that take an FPMException store it in the parameter map; that
	 * map is handed to the executor, which can find the exception under this key.
	 */
	public static final String CHANGE_STATE_EXCEPTION_RECEIVED = "com.quarino.entities.application.flow.utils.ExceptionReceived"; 

	/**
	 * Shortest form: works in the caller's session and transaction, with an empty parameter map
	 * and the transition's own message key.
	 */
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState) throws FPMException {
		WorkflowUtils.changeState(_manager, _locale, _user, _session, _operation, _newState, false);
	}
	
	/**
	 * A fresh HashMap is made on each call, so whatever the executor puts into it stays local to
	 * this change.
	 */
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, boolean _inNewTransaction) throws FPMException {
		WorkflowUtils.changeState(_manager, _locale, _user, _session, _operation, _newState, new HashMap<String, Object>(), _inNewTransaction);
	}
	
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters) throws FPMException {
		WorkflowUtils.changeState(_manager, _locale, _user, _session, _operation, _newState, _parameters, false);
	}
	
	/**
	 * Passes no message, so the transition's own message key is used and the parameter string
	 * stays empty.
	 */
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, boolean _inNewTransaction) throws FPMException {
		WorkflowUtils.changeState(_manager, _locale, _user, _session, _operation, _newState, _parameters, (LogDictAdapter)null, (Object[])null, _inNewTransaction);
	}
	
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, LogDictAdapter _message, Object[] _messageParameters) throws FPMException {
		WorkflowUtils.changeState(_manager, _locale, _user, _session, _operation, _newState, _parameters, _message, _messageParameters, false);
	}
	
	/**
	 * A dictionary message replaces the transition's key, and the error flag is true only when its
	 * level equals LogLevel.ERROR, so an INFO-level message still gives a non-error change.
	 * Without a message, _messageParameters is ignored even when non-null.
	 */
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, LogDictAdapter _message, Object[] _messageParameters, boolean _inNewTransaction) throws FPMException {
        if (_message != null)
            changeInternalState(_manager, _locale, _user, _session, _operation, _newState, _parameters, LogLevel.ERROR.equals(_message.getLevel()), _message.getMessageKey(), _messageParameters, new DefaultExecutorAdapter(), _inNewTransaction);
        else
            changeInternalState(_manager, _locale, _user, _session, _operation, _newState, _parameters, false, null, null, new DefaultExecutorAdapter(), _inNewTransaction);
	}
	
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, FPMException _exception) throws FPMException {
		WorkflowUtils.changeState(_manager, _locale, _user, _session, _operation, _newState, _parameters, _exception, false);
	}
	
	/**
	 * Stores the exception under CHANGE_STATE_EXCEPTION_RECEIVED, creating the map when it is
	 * null, and always marks the change as an error using the exception's own message key and
	 * arguments. A map passed in by the caller is modified in place.
	 */
	public static final void changeState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, FPMException _exception, boolean _inNewTransaction) throws FPMException {
		Map<String, Object> parameters = _parameters;
		try {
			if (_exception != null) {
				if (parameters == null)
					parameters = new HashMap<String, Object>();
				parameters.put(WorkflowUtils.CHANGE_STATE_EXCEPTION_RECEIVED, _exception);
				changeInternalState(_manager, _locale, _user, _session, _operation, _newState, parameters, true, _exception.getMessageKey(), _exception.getArguments(), new DefaultExecutorAdapter(), _inNewTransaction);
			} else
                changeInternalState(_manager, _locale, _user, _session, _operation, _newState, parameters, false, null, null, new DefaultExecutorAdapter(), _inNewTransaction);
		} catch (FPMException e) {
			// The received exception's trace goes to standard error before the new failure
			// propagates, so the cause that led to this state change is not lost.
			if (_exception != null) {
				_exception.printStackTrace();
			}
			throw e;
		} catch (Throwable th) {
			if (_exception != null) {
				_exception.printStackTrace();
			}
			// Any other Throwable is wrapped, so callers only ever see FPMException.
			throw new FPMException(th);
		} 
	}
	
	/**
	 * Mirrors the changeState overloads one for one; the only difference is that every path ends
	 * with a DefaultNoLogExecutorAdapter as the fallback executor.
	 */
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState) throws FPMException {
		WorkflowUtils.changeStateWithoutLog(_manager, _locale, _user, _session, _operation, _newState, false);
	}
	
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, boolean _inNewTransaction) throws FPMException {
		WorkflowUtils.changeStateWithoutLog(_manager, _locale, _user, _session, _operation, _newState, new HashMap<String, Object>(), _inNewTransaction);
	}
	
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters) throws FPMException {
		WorkflowUtils.changeStateWithoutLog(_manager, _locale, _user, _session, _operation, _newState, _parameters, false);
	}
	
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, boolean _inNewTransaction) throws FPMException {
		WorkflowUtils.changeStateWithoutLog(_manager, _locale, _user, _session, _operation, _newState, _parameters, (LogDictAdapter)null, (Object[])null, _inNewTransaction);
	}
	
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, LogDictAdapter _message, Object[] _messageParameters) throws FPMException {
		WorkflowUtils.changeStateWithoutLog(_manager, _locale, _user, _session, _operation, _newState, _parameters, _message, _messageParameters, false);
	}
	
	/**
	 * The same message rules as changeState apply: the error flag is set only for an ERROR-level
	 * message, and parameters are dropped when there is no message.
	 */
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, LogDictAdapter _message, Object[] _messageParameters, boolean _inNewTransaction) throws FPMException {
        if (_message != null)
            changeInternalState(_manager, _locale, _user, _session, _operation, _newState, _parameters, LogLevel.ERROR.equals(_message.getLevel()), _message.getMessageKey(), _messageParameters, new DefaultNoLogExecutorAdapter(), _inNewTransaction);
        else
            changeInternalState(_manager, _locale, _user, _session, _operation, _newState, _parameters, false, null, null, new DefaultNoLogExecutorAdapter(), _inNewTransaction);
	}

	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, FPMException _exception) throws FPMException {
		WorkflowUtils.changeStateWithoutLog(_manager, _locale, _user, _session, _operation, _newState, _parameters, _exception, false);
	}
	
	/**
	 * Same exception handling as the matching changeState overload, including putting the
	 * exception into the caller's map.
	 */
	public static final void changeStateWithoutLog(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, FPMException _exception, boolean _inNewTransaction) throws FPMException {
		Map<String, Object> parameters = _parameters;
		try {
			if (_exception != null) {
				if (parameters == null)
					parameters = new HashMap<String, Object>();
				parameters.put(WorkflowUtils.CHANGE_STATE_EXCEPTION_RECEIVED, _exception);
				changeInternalState(_manager, _locale, _user, _session, _operation, _newState, parameters, true, _exception.getMessageKey(), _exception.getArguments(), new DefaultNoLogExecutorAdapter(), _inNewTransaction);
			} else {
                changeInternalState(_manager, _locale, _user, _session, _operation, _newState, parameters, false, null, null, new DefaultNoLogExecutorAdapter(), _inNewTransaction);
			}
		} catch (FPMException e) {
			if (_exception != null) {
				_exception.printStackTrace();
			}
			throw e;
		} catch (Throwable th) {
			if (_exception != null) {
				_exception.printStackTrace();
			}
			throw new FPMException(th);
		} 
	}
	
	/**
	 * Shared core: it validates the operation, resolves and checks the transition, prepares the
	 * message data and runs one executor. _defaultTransitionExecutioneer is used only when the
	 * transition has no executor of its own.
	 */
	protected static final void changeInternalState(ConfigManager _manager, String _locale, String _user, Object _session, OperableAdapter _operation, StatesDictAdapter _newState, Map<String, Object> _parameters, boolean _error, String _message, Object[] _messageParameters, TransitionExecutorAdapter _defaultTransitionExecutioneer, boolean _inNewTransaction) throws FPMException {
		// Holds the session actually in use; it is reassigned only when a new transaction is
		// opened, and only that session is committed, rolled back or closed here.
		Object session = _session;
		try {
			if (_operation == null)
				throw new FPMException(BasicErrorDict.STATE_CHANGE_OVER_NULL);
			OperableAdapter operation = _operation;
			// In a new transaction, the operation is reloaded by class and id inside the newly
			// opened session. All later steps, including the executor, then work on that reloaded
			// copy.
			if (_inNewTransaction) {
				session = HibernateUtils.openStatelessSession(session);
				HibernateUtils.beguinTransaction(session);
				operation = HibernateUtils.getEntity(session, operation.getClass(), operation.getId());
			}
			// Rejects an operation the session does not hold; this covers both a reload that found
			// nothing and an instance not present in the caller's session. The operation's string
			// form goes into the error.
			if ((operation == null) || (!HibernateUtils.contains(session, operation)))
				throw new FPMException(BasicErrorDict.CHANGE_STATE_OVER_UNSAVED, new Object[] { String.valueOf(operation) });
			
			State initialState = operation.getOperationStatus().getState();
			// The lookup key is the current state's flow id and state code plus the target state's
			// id.
			Transition transition = _manager.getTransition(session, initialState.getId().getFlow().getId(), initialState.getId().getCode(), _newState.getId());
			// Refuses a transition that belongs to a different flow than the operation's current
			// state, naming both flows in the error.
			if (!initialState.getId().getFlow().equals(transition.getId().getFlow()))
				throw new FPMException(BasicErrorDict.ILLEGAL_TRANSITION, new Object[] { initialState.getId().getFlow(), transition.getId().getFlow() });
			
			// Built even without a message, so executors always receive a string, which is empty
			// in that case.
			StringBuilder stringMessageParameters = new StringBuilder(256);
			String message = null;
			if (_message != null) {
				message = _message;
				if ((_messageParameters != null) && (_messageParameters.length > 0)) {
					// Parameters are joined with '|' and cut when too long
					for (Object parameter : _messageParameters) {
                        // The separator is added only once the builder has content, so {"A", 7,
                        // null} gives "A|7|null"; an empty first value such as "" leaves no
                        // separator before the next one.
                        stringMessageParameters.append((stringMessageParameters.length() == 0) ? "" : "|");
                        stringMessageParameters.append(String.valueOf(parameter));
                    }
                    // A joined string of 257 characters or more is cut to its first 255; one of
                    // exactly 256 is kept whole.
                    if (stringMessageParameters.length() > 256)
                    	stringMessageParameters.delete(255, stringMessageParameters.length());
				}
			} else {
				// Without a caller message, the transition's key is used and no parameter string
				// is built.
				message = transition.getTransitionMessageKey();	
			}
			// Executors always receive a non-null map.
			Map<String, Object> changeStateParameters = (_parameters == null) ? new HashMap<String, Object>() : _parameters;
			
			// The transition's own executor takes precedence over the default one
			TransitionExecutorAdapter executor = null; 
			if ((executor = transition.getExecutor()) != null) {
				// Both executors get the same arguments: the session in use, the possibly reloaded
				// operation, the error flag and the prepared message data.
				executor.execute(_manager, _locale, _user, session, transition, operation, changeStateParameters, _error, message, stringMessageParameters.toString());
			} else {
				_defaultTransitionExecutioneer.execute(_manager, _locale, _user, session, transition, operation, changeStateParameters, _error, message, stringMessageParameters.toString());
			}
			
			// The commit comes only after the executor returns, so the executor's work and the
			// state change share one transaction.
			if (_inNewTransaction)
				HibernateUtils.commitTransaction(session);
		} catch (FPMException e) {
			// Rollback happens only on a session opened here; in the caller's transaction, nothing
			// is rolled back by this method.
			if (_inNewTransaction)
				HibernateUtils.rollbackTransaction(session);
			throw e;
		} catch (Throwable th) {
			if (_inNewTransaction)
				HibernateUtils.rollbackTransaction(session);
			throw new FPMException(th);
		} finally {
			// Closes the session opened here whether the change succeeded or failed; the caller's
			// session is not closed.
			if (_inNewTransaction) {
				HibernateUtils.close(session);
			}
		}
	}
	
}
