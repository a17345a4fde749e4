/*
 * A flow node that runs HibernateUtils.customUpdate on each incoming message against the data
 * source's current instance, tagged with the configured user, and then passes the same message on
 * unchanged. When the flush option is set and that instance is a Hibernate Session, the session is
 * flushed right after the update, so pending changes are sent to the database before the node
 * returns. An FPMException is rethrown as it is, and any other failure is wrapped in one.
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
        description="Hibernate Standard Update",
        category="Database",
        smallIcon="../../icons/database_check_in_16_h_g.gif",
        largeIcon="../../icons/database_check_in_32_h_g.gif"
)
public class HibernateStandardUpdate extends SingleExitInternalNodeSupport<Object, Object> {

	//Nome utente che effettua l'operazione
	private String user = null;

	//Risorsa sul quale saranno fatte le operazioni di aggiornamento
	private Resource dataSource = null;
	
	
	//se deve fare il flush della sessione
	private boolean flush = false;

	@Override
	protected Object perform(Object _message) throws FPMException {
		Object reply = null;
		Object resource = null;
		try{
			reply = _message;
			
			// The instance is fetched again on every call, so each message is written through
			// whatever the resource returns at that moment.
			resource = dataSource.getCurrentInstance();
			HibernateUtils.customUpdate(resource, _message, user);
			// Any instance that is not a Session is never flushed, whatever the flush setting.
			if((resource instanceof Session) && flush)
				((Session) resource).flush();
		}catch (FPMException ex) {
			throw ex;
		}catch (Throwable e) {
			// Because Throwable is caught, Errors are wrapped into FPMException as well.
			throw new FPMException(e);
		}
		
		return reply;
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


	@ConfigParam(required=true, defaultValue="false", group="advanced", description="If must be flushed")
	public boolean isFlush() {
		return flush;
	}

	public void setFlush(boolean flush) {
		this.flush = flush;
	}
	
}
