/*
 * Node that, for each message it receives, rolls back the transaction of the configured datasource
 * and then passes the datasource's current instance to HibernateUtils.clearSession. The datasource
 * is cast to TransactionalResourceSupport, and a failure in either step, including that cast, is
 * wrapped in an FPMException.
 */
package com.quarino.fpm.nodes.hibernate;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.InternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;
import com.quarino.exception.FPMException;
import com.quarino.hbt.utils.HibernateUtils;

import org.apache.log4j.Logger;

@NodeBeautifier(
description = "Hibernate Standard Rollback",
category = "Database",
smallIcon = "../../icons/database_rollback_16_h_g.gif",
largeIcon = "../../icons/database_rollback_32_h_g.gif")
public class HibernateStandardRollback extends InternalNodeSupport<Object>{


	private final static Logger logger = Logger.getLogger(HibernateStandardRollback.class);

	private Resource dataSource = null;

	/**
	 * The rollback runs first, so clearSession is reached only after the transaction has been
	 * rolled back; if the rollback throws, clearSession is not called.
	 */
	protected void processMessage ( Object message ) throws FPMException
	{
		try {
			logger.info("Rollbacking process  ["+getBusinessProcess().getId()+"] : "+getBusinessProcess().getUserId());
			((TransactionalResourceSupport)dataSource).rollbackCurrentInstance();
			// TODO: Controllare se funziona la cancellazione del session:
			HibernateUtils.clearSession(dataSource.getCurrentInstance());
		} catch (Throwable e) {
			throw new FPMException(e);
		}
	}


	@ConfigParam(required =true ,
			group="config",	description="Name of the datasource messages will be saved to")
			public Resource getDataSource() {
		return dataSource;
	}
	public void setDataSource(Resource _dataSource) {
		this.dataSource = _dataSource;
	}
}
