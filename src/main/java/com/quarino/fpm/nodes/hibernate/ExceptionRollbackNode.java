/*
 * Exception-handling node that, when a failure reaches it, rolls back the transaction of the
 * configured datasource and passes that datasource's current instance to
 * HibernateUtils.clearSession. It then either rethrows the original exception so handling
 * continues, or swallows it when stopExceptionHandling is set. The datasource must be a
 * TransactionalResourceSupport, because the rollback goes through a cast to that type.
 */
package com.quarino.fpm.nodes.hibernate;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.exception.ExceptionNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;
import com.quarino.exception.FPMException;
import com.quarino.hbt.utils.HibernateUtils;

import org.apache.log4j.Logger;

@NodeBeautifier(
description = "Hibernate Exception Rollback",
category = "Database",
smallIcon = "../../icons/database_rollback_16_h_g.gif",
largeIcon = "../../icons/database_rollback_32_h_g.gif")
public class ExceptionRollbackNode  extends ExceptionNodeSupport<Object>  {

	private final static Logger logger = Logger.getLogger(ExceptionRollbackNode.class);

	private boolean stopExceptionHandling = false;
	private Resource dataSource = null;

	/**
	 * Any failure during rollback or clearing, including a failed cast or a null dataSource, is
	 * wrapped in an FPMException and thrown in place of the original exception. In that case the
	 * stopExceptionHandling check below is never reached.
	 */
	public void processException(Exception exception,Object message) throws Exception
	{
		try {
			logger.info("Rollbacking process by exception: " + getBusinessProcess().getId(), exception);
			((TransactionalResourceSupport)dataSource).rollbackCurrentInstance();
			// TODO: Controllare se funziona la cancellazione del session:
			HibernateUtils.clearSession(dataSource.getCurrentInstance());
		} catch (Throwable e) {
			throw new FPMException(e);
		}

		if(!stopExceptionHandling )
			throw exception;
	}

	@ConfigParam(required =true ,
			group="config",	description="Name of the datasource messages will be saved to")
			public Resource getDataSource() {
		return dataSource;
	}
	public void setDataSource(Resource _dataSource) {
		this.dataSource = _dataSource;
	}

	@ConfigParam(required =true ,
			group="config",	description="stops exception handling",defaultValue="false")
			public boolean isStopExceptionHandling() {
		return stopExceptionHandling;
	}
	public void setStopExceptionHandling(boolean stopExceptionHandling) {
		this.stopExceptionHandling = stopExceptionHandling;
	}
}
