/*
 * Node that saves or updates the incoming message as an entity through
 * HibernateUtils.customSaveOrUpdate on the datasource's current instance, optionally flushes, and
 * forwards the same message object downstream. The configured user is given to customSaveOrUpdate
 * with the entity. Apart from that call, its flow is the same as in the save and delete nodes.
 */
package com.quarino.fpm.nodes.hibernate;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.exception.FPMException;
import com.quarino.hbt.utils.HibernateUtils;

import org.hibernate.Session;

@NodeBeautifier(
        description = "Hibernate Standard Save Or Update",
        category = "Database",
        smallIcon = "../../icons/database_options_16_h_g.gif",
        largeIcon = "../../icons/database_options_32_h_g.gif")
public class HibernateStandardSaveOrUpdate extends SingleExitInternalNodeSupport<Object, Object> {

    private String user = null;
    private Resource dataSource = null;
    /**
     * False unless configured; when true, the Session is flushed immediately after
     * customSaveOrUpdate, so errors raised by that flush appear in this node's perform.
     */
    private boolean flush = false;

    /**
     * The returned value is always the received message, so downstream nodes get the same object
     * that was persisted. FPMExceptions pass through unchanged, and every other Throwable, for
     * example from a null dataSource, is wrapped in a new FPMException. The flush only applies
     * when the current instance is a Session.
     */
    @Override
    protected Object perform(Object _message) throws FPMException {
        Object reply = null;
        Object resource = null;
        try {
            reply = _message;
            resource = dataSource.getCurrentInstance();
            HibernateUtils.customSaveOrUpdate(resource, _message, user); //TODO: implementare il gestore di UNIVOCITY
            if (resource instanceof Session && flush) {
                ((Session) resource).flush();
            }

        } catch (FPMException e) {
            throw e;
        } catch (Throwable e) {
            throw new FPMException(e);
        }
        return reply;
    }

    @ConfigParam(
            required = true,
            group = "config",
            dynamic = true,
            description = "User ho store the entity")
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @ConfigParam(required = true,
            group = "config",
            description = "Name of the datasource messages will be saved to")
    public Resource getDataSource() {
        return dataSource;
    }

    public void setDataSource(Resource _dataSource) {
        this.dataSource = _dataSource;
    }

    @ConfigParam(required = true,
            defaultValue = "false",
            group = "advanced",
            description = "If must be flushed")
    public boolean isFlush() {
        return flush;
    }

    public void setFlush(boolean flush) {
        this.flush = flush;
    }
}
