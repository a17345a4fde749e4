/*
 * Workflow node template that moves each incoming OperableAdapter to a new state and passes the
 * same object on. Subclasses supply the config manager, the target state and the log entry. This
 * class fetches the Hibernate session from its resource and builds a name-to-value parameter map
 * from two parallel configured lists. It then picks one of four WorkflowUtils calls according to
 * createLog and activeMessageTransition. Any failure leaves as an FPMException.
 */
package com.quarino.fpm.nodes.workflow;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.entities.application.flow.operations.OperableAdapter;
import com.quarino.entities.application.flow.utils.WorkflowUtils;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.exception.FPMException;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * <p>Generic executioneer that gets a OperableAdapter on the input node and changes its current state</p>
 * <p>This class must be extended because you have to get an object with the current object to change states</p>
 *
 */
public abstract class ChangeStateNodeTemplate extends SingleExitInternalNodeSupport<OperableAdapter, OperableAdapter > {

    /**
     * Supplies the session used for the state change; it is read through getCurrentInstance on
     * every message.
     */
    protected Resource<Session> resource = null;
    private String user = null;
    private String locale = null;
    private List<String> parameterNames = null;
    private List<Object> parameterValues = null;
    private boolean createLog = true;
    /**
     * Extra values for the transition message, passed on only when activeMessageTransition is on.
     */
    private List<Object> messageParameters = null;
    private boolean activeMessageTransition = false;

    protected abstract ConfigManager getConfigManager() throws Exception;

    protected abstract StatesDictAdapter getNewState() throws Exception;

    /**
     * Called only when activeMessageTransition is on; the changeState and changeStateWithoutLog
     * overloads used otherwise take no log entry.
     */
    protected abstract LogDictAdapter getLog() throws Exception;

    @Override
    protected OperableAdapter perform(OperableAdapter _message) throws FPMException {
        OperableAdapter reply = null;
        try {

            // The reply is the same object as the input, so the next node receives the instance
            // that was passed to WorkflowUtils.
            reply = _message;

            // Gets application objects
            Session session = resource.getCurrentInstance();
            ConfigManager manager = getConfigManager();

            // Prepare parameters
            if (parameterNames == null) {
                parameterNames = new ArrayList<>();
            }
            if (parameterValues == null) {
                parameterValues = new ArrayList<>();
            }

            Map<String, Object> parameters = new HashMap<>();
            // Values are paired with names by index: names [a, b] with values [1, 2] give {a=1,
            // b=2}. A repeated name keeps its last value, and values are ignored when the name
            // list is empty.
            if (parameterNames != null && parameterNames.size() > 0) {
                // Two names with one value fail here, and the catch below turns the plain
                // Exception into an FPMException.
                if (parameterValues == null || parameterNames.size() != parameterValues.size()) {
                    throw new Exception("It's necessary have the same number of parameterNames and parameterValues");
                }
                for (int i = 0; i < parameterNames.size(); i++) {
                    parameters.put(parameterNames.get(i), parameterValues.get(i));
                }
            }

            Object[] arrayMessageParameters = null;
            // Stays null when the transition message is on but no parameters are configured, and
            // that null is passed along.
            if (this.isActiveMessageTransition() && this.getMessageParameters() != null) {
                arrayMessageParameters = this.getMessageParameters().toArray();
            }

            // Change state to new state
            if (createLog) {
                if (this.isActiveMessageTransition()) {
                    WorkflowUtils.changeState(manager, locale, user, session, reply, getNewState(), parameters, getLog(), arrayMessageParameters);
                } else {
                    WorkflowUtils.changeState(manager, locale, user, session, reply, getNewState(), parameters);
                }
            } else {
                if (this.isActiveMessageTransition()) {
                    WorkflowUtils.changeStateWithoutLog(manager, locale, user, session, reply, getNewState(), parameters, getLog(), arrayMessageParameters);
                } else {
                    WorkflowUtils.changeStateWithoutLog(manager, locale, user, session, reply, getNewState(), parameters);
                }
            }

        } catch (FPMException e) {
            throw e;
        } catch (Exception e) {
            throw new FPMException(e);
        }
        return reply;
    }

    @ConfigParam(required = false, description = "names of parameters to pass to transition executioneer", group = "config")
    public List<String> getParameterNames() {
        return parameterNames;
    }

    public void setParameterNames(List<String> parameterNames) {
        this.parameterNames = parameterNames;
    }

    @ConfigParam(required = false, description = "values of parameters to pass to transition executioneer", group = "config")
    public List<Object> getParameterValues() {
        return parameterValues;
    }

    public void setParameterValues(List<Object> parameterValues) {
        this.parameterValues = parameterValues;
    }

    @ConfigParam(required = true, description = "must create log of change state", group = "config", defaultValue = "false")
    public boolean isCreateLog() {
        return createLog;
    }

    public void setCreateLog(boolean createLog) {
        this.createLog = createLog;
    }

    @ConfigParam(required = true, description = "Session", group = "config")
    public Resource<Session> getResource() {
        return resource;
    }

    public void setResource(Resource<Session> resource) {
        this.resource = resource;
    }

    @ConfigParam(required = true, description = "locale", group = "config")
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @ConfigParam(required = true, group = "config", dynamic = true, description = "User ho store the entity")
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @ConfigParam(required = true, defaultValue = "false", group = "transitionMessage",
            description = "if message transition should be set", dynamic = true)
    public boolean isActiveMessageTransition() {
        return activeMessageTransition;
    }

    public void setActiveMessageTransition(boolean activeMessageTransition) {
        this.activeMessageTransition = activeMessageTransition;
    }

    @ConfigParam(required = false, group = "transitionMessage", description = "parameters to inform to transition message", dynamic = true)
    public List<Object> getMessageParameters() {
        return messageParameters;
    }

    public void setMessageParameters(List<Object> messageParameters) {
        this.messageParameters = messageParameters;
    }
}
