/*
 * Moves an operable record to a transition's end state and stores the transition message fields on
 * it, choosing how to persist by the runtime type of the session object. With a Hibernate Session
 * the operable's OperationStatus is changed in memory and handed to HibernateUtils.customUpdate.
 * With a StatelessSession a bulk HQL update is built against the entity named by the operable's
 * simple class name and matched by id. Versionable operables are refused on stateless sessions,
 * and updatable ones also get an audit update date and user. Every other exception is converted to
 * FPMException.
 */
package com.quarino.entities.application.flow.utils;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.VersionableAdapter;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.TransitionExecutorAdapter;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.flow.operations.OperationStatus;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.ConfigManager;

import java.util.Calendar;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.StatelessSession;

/**
 * This is the default executor adapter. It executes the necessary transition without logging.
 * 
 * @see {@link TransitionExecutorAdapter}
 */
public class DefaultNoLogExecutorAdapter implements TransitionExecutorAdapter {

    /**
     * This is the default transition executor.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void execute(ConfigManager _manager, String _locale, String _user, Object _session, Transition _transition, OperableAdapter _operation, Map<String, Object> _parameters, boolean _messageError, String _messageKey, String _messageParameters) throws FPMException {

        // Only the stateless branches assign the query; it stays null on the Session path.
        Query query = null;

        try {

            // If the session is neither a Session nor a StatelessSession, nothing is updated and
            // the method returns without error.
            if (_session instanceof Session) {

                // Now try to execute the transition.
                OperationStatus status = _operation.getOperationStatus();
                // The status object is changed in place, so the new end state and message values
                // reach the database only through the update below; the transition's initial state
                // is not compared with the current state.
                status.setState(_transition.getEndState());
                status.setTransitionMessageError(_messageError);
                status.setTransitionMessageKey(_messageKey);
                status.setTransitionMessageParameters(_messageParameters);

                // The changed operable is persisted together with the acting user by
                // HibernateUtils.customUpdate.
                HibernateUtils.customUpdate(_session, _operation, _user);

            } else if (_session instanceof StatelessSession) {

                // This check comes before the updatable one, so an operable implementing both
                // interfaces is still refused on a stateless session.
                if (_operation instanceof VersionableAdapter) {

                    throw new FPMException(BasicErrorDict.VERSIONABLE_TRANSITIONS_WITH_STATELESS, new Object[] {_operation});

                } else if (_operation instanceof UpdatableAdapter) {

                    // Try to update the record...
                    query = HibernateUtils.createQuery(_session, "update " + _operation.getClass().getSimpleName() + " as toUpdate set toUpdate.operationStatus.state.id.flow.id=:flowId,"
                                                                                 + "toUpdate.operationStatus.state.id.code=:stateId,"
                                                                                 + "toUpdate.operationStatus.transitionMessageError=:transitionMessageError,"
                                                                                 + "toUpdate.operationStatus.transitionMessageKey=:transitionMessageKey,"
                                                                                 + "toUpdate.operationStatus.transitionMessageParameters=:transitionMessageParameters,"
                                                                                 + "toUpdate.operationStatus.ended=:isEnded,"
                                                                                 + "auditor.updateDate=:updateDate," + "auditor.updateUser=:updateUser where toUpdate.id=:operableId");
                    // The end state's composite id supplies both columns: an end state with flow
                    // id "F1" and code "DONE" writes flowId=F1 and stateId=DONE.
                    query.setString("flowId", _transition.getEndState().getId().getFlow().getId());
                    query.setString("stateId", _transition.getEndState().getId().getCode());
                    query.setBoolean("transitionMessageError", _messageError);
                    query.setString("transitionMessageKey", _messageKey);
                    query.setString("transitionMessageParameters", _messageParameters);
                    // The ended flag is copied from the end state, so reaching a state whose isEnd
                    // is true marks the operation ended.
                    query.setBoolean("isEnded", _transition.getEndState().isEnd());
                    // The update date is the current time of this JVM, and the user is the one
                    // passed in.
                    query.setTimestamp("updateDate", Calendar.getInstance().getTime());
                    query.setString("updateUser", _user);
                    query.setLong("operableId", _operation.getId());

                    // If nothing has been updated the transition could not be applied.
                    if (query.executeUpdate() == 0)
                        throw new FPMException(BasicErrorDict.CANNOT_EXECUTE_TRANSITION, new Object[] {_transition.getName(), _transition.getId().getFlow().getName(),
                                                                                                        _operation.getId()});

                } else {

                    // Try to update the record...
                    query = HibernateUtils.createQuery(_session, "update " + _operation.getClass().getSimpleName() + " as toUpdate set toUpdate.operationStatus.state.id.flow.id=:flowId,"
                                                                                 + "toUpdate.operationStatus.state.id.code=:stateId,"
                                                                                 + "toUpdate.operationStatus.transitionMessageError=:transitionMessageError,"
                                                                                 + "toUpdate.operationStatus.transitionMessageKey=:transitionMessageKey,"
                                                                                 + "toUpdate.operationStatus.transitionMessageParameters=:transitionMessageParameters,"
                                                                                 + "toUpdate.operationStatus.ended=:isEnded where toUpdate.id=:operableId");
                    query.setString("flowId", _transition.getEndState().getId().getFlow().getId());
                    query.setString("stateId", _transition.getEndState().getId().getCode());
                    query.setBoolean("transitionMessageError", _messageError);
                    query.setString("transitionMessageKey", _messageKey);
                    query.setString("transitionMessageParameters", _messageParameters);
                    query.setBoolean("isEnded", _transition.getEndState().isEnd());
                    query.setLong("operableId", _operation.getId());

                    // executeUpdate returns the number of rows changed; zero means no row of that
                    // entity has the operable's id, so the transition is reported as not executed.
                    if (query.executeUpdate() == 0)
                        throw new FPMException(BasicErrorDict.CANNOT_EXECUTE_TRANSITION, new Object[] {_transition.getName(), _transition.getId().getFlow().getName(),
                                                                                                        _operation.getId()});
                }
            }

        } catch (FPMException e) {
            // rethrow the exception.
            throw e;
        } catch (Exception e) {
            // FPMExceptions from the branches above keep their own codes through the previous
            // catch. Anything else, including failures while building the query or reading the
            // transition, is wrapped with the transition name, flow name and operation id and
            // keeps the cause.
            throw new FPMException(BasicErrorDict.CANNOT_EXECUTE_TRANSITION, new Object[] {_transition.getName(), _transition.getId().getFlow().getName(),
                                                                                            _operation.getId()}, e);
        }
    }
}
