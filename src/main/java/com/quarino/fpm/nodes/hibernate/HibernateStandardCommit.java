/*
 * Node that commits the transaction of the configured datasource, either on every message or on
 * every Nth message counted over this node instance's lifetime. The datasource is cast to
 * TransactionalResourceSupport before committing, and any failure there, including that cast, is
 * wrapped in an FPMException.
 */
package com.quarino.fpm.nodes.hibernate;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.InternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;
import com.quarino.exception.FPMException;

import org.apache.log4j.Logger;

@NodeBeautifier(
			description = "Hibernate Standard Commit",
			category = "Database",
			smallIcon = "../../icons/database_commit_16_h_g.gif",
			largeIcon = "../../icons/database_commit_32_h_g.gif")
			public class HibernateStandardCommit extends InternalNodeSupport<Object>{


				private final static Logger logger = Logger.getLogger(HibernateStandardCommit.class);

				private Resource dataSource = null;

				/**
				 * Messages processed by this instance; it is never reset, so the commitEvery
				 * spacing keeps counting from one message to the next for as long as the node
				 * lives.
				 */
				private int counter = 0;
				private int commitEvery = 0;

				protected void processMessage ( Object message ) throws FPMException
				{
					counter++;
					// With commitEvery 0 every message commits; with commitEvery 3 the counter
					// values 3, 6 and 9 commit, while 1, 2, 4, 5, 7 and 8 pass without committing.
					if(commitEvery == 0 || counter % commitEvery == 0) {
						try {
							logger.info("Commiting process  ["+getBusinessProcess().getId()+"] : "+getBusinessProcess().getUserId());
							((TransactionalResourceSupport)dataSource).commitCurrentInstance();
						} catch (Throwable e) {
							throw new FPMException(e);
						}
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

				

						@ConfigParam(required =true ,
							defaultValue="0",
							group="config",	description="how many commits should be required before make a real commit")
							public int getCommitEvery() {
					return commitEvery;
				}
				public void setCommitEvery(int commmitEvery) {
					this.commitEvery = commmitEvery;
				}
}
