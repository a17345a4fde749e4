/*
 * Wraps the non-logging transition executor so that, once the state change succeeds, an
 * operation-state-change log entry is written. The parent execute runs first, and only if it
 * returns normally is LogUtils called. The log receives the operation id and the flow,
 * initial-state and end-state names, plus any Throwable stored in the parameters map. A failure in
 * either step surfaces as an FPMException.
 */
package com.quarino.entities.application.flow.utils;

import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.managers.ConfigManager;

import java.util.Locale;
import java.util.Map;

/**
 * This is the default executor adapter but it also implements logging.
 * 
 * @see {@link DefaultNoLogExecutorAdapter}
 */
public class DefaultExecutorAdapter extends DefaultNoLogExecutorAdapter {

    /**
     * This is the default transition executor.
     */
    @Override
    public void execute(ConfigManager _manager, String _locale, String _user, Object _session, Transition _transition, OperableAdapter _operation, Map<String, Object> _parameters, boolean _messageError, String _messageKey, String _messageParameters) throws FPMException {

        // The order matters: if the parent throws, no log is created, and its FPMException passes
        // through unchanged.
        try {

            // Execute the transition.
            super.execute(_manager, _locale, _user, _session, _transition, _operation, _parameters, _messageError, _messageKey, _messageParameters);

            // Create the log.
            LogUtils.createOperationStateChangeLog(_session, _user, _manager.getBundleName(), new Locale(_locale),
                                                   _manager.getApplication(_session), _operation, _transition, LogConfigDict.OPERATION_STATE_CHANGE,
                                                   new Object[] {_operation.getId(), _transition.getId().getFlow().getName(),
                                                                 _transition.getInitialState().getName(), _transition.getEndState().getName()}, false,
                                                   (Throwable) _parameters.get(WorkflowUtils.CHANGE_STATE_EXCEPTION_RECEIVED));

        } catch (FPMException e) {
            // rethrow the exception.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a ClassCastException from the parameter cast or an error
            // raised while building the log, is wrapped with the transition name, flow name and
            // operation id, keeping the cause.
            throw new FPMException(BasicErrorDict.CANNOT_EXECUTE_TRANSITION, new Object[] {_transition.getName(), _transition.getId().getFlow().getName(),
                                                                                            _operation.getId()}, e);
        }
    }
}
