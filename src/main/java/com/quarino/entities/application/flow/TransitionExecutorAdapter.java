package com.quarino.entities.application.flow;

import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.exception.FPMException;
import com.quarino.managers.ConfigManager;

import java.util.Map;

/**
 * This class has to be defined where a {@link Transition} executor want to be created.
 */
public interface TransitionExecutorAdapter {

    /**
     * This method is called when a transition is performed on the associated {@link OperableAdapter}. The implementation has to go on updating the
     * OperableAdapter.
     * 
     * @param _manager the configuration manager.
     * @param _locale the locale code.
     * @param _user the session's current user.
     * @param _session the session instance.
     * @param _transition the instance of the {@link Transition} performed.
     * @param _operation the {@link OperableAdapter} on which the operation is performed (if needed). Providing the OperableAdapter that executes up this
     *        transition allows to understand where the Operation comes from.
     * @param _parameters {@link Map} of parameters received when executing the transition.
     * @param _messageError if true the message appended is an error otherwise it isn't.
     * @param _messageKey the messageKey returned when the transition has been executed.
     * @param _messageParameters the list of parameters to write into the message with comma separator.
     * @throws FPMException if any error occurs.
     */
    public void execute(ConfigManager _manager, String _locale, String _user, Object _session, Transition _transition, OperableAdapter _operation, Map<String, Object> _parameters, boolean _messageError, String _messageKey, String _messageParameters) throws FPMException;
}
