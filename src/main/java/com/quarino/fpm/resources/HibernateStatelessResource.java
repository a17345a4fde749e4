/*
 * Hands out stateless Hibernate sessions, each opened from the session factory of a configured
 * Session resource and wrapped in a StandardStatelessSession with a transaction already begun. The
 * transactional support base decides when to call commitInstance, rollbackInstance and
 * closeInstance on these instances. Commit and rollback each finish the current transaction only
 * if it is still active, then begin a new one, so an instance keeps an open transaction between
 * units of work until it is closed. init and terminate do nothing, and test throws
 * UnsupportedOperationException.
 */
package com.quarino.fpm.resources;

import com.lynxit.fpm.admin.config.ConfigurationException;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;
import com.quarino.hbt.extensions.StandardStatelessSession;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.xml.sax.SAXException;

/**
 * 
 * Implementation of a <tt>Resource</tt> providing stateless sessions opened
 * from the session factory of a configured Hibernate <tt>Session</tt> resource.
 * 
 * 
 */

public class HibernateStatelessResource extends
		TransactionalResourceSupport<StandardStatelessSession> {

	private final static Logger logger_ = Logger
			.getLogger(HibernateStatelessResource.class);

	/**
	 * Supplies the Session whose factory opens every stateless session. It is required and must be
	 * set before getNewInstance is called.
	 */
	protected Resource<Session> resource = null;

	public HibernateStatelessResource(String id) {
		super(id);
	}

	@Override
	protected void commitInstance(StandardStatelessSession instance) {
		// The transaction is read from the instance each time because a new one replaces it after
		// every commit or rollback.
		Transaction transaction = instance.getTransaction();
		// This guard stops a transaction from being finished twice: only an active transaction
		// that is neither committed nor rolled back is committed.
		if (!transaction.wasCommitted() && !transaction.wasRolledBack()
				&& transaction.isActive()) {
			transaction.commit();
		}
		// The next transaction starts right away so the same instance can serve the next unit of
		// work without extra setup.
		instance.beginTransaction();
	}

	@Override
	protected void rollbackInstance(StandardStatelessSession instance) {
		Transaction transaction = instance.getTransaction();
		if (!transaction.wasCommitted() && !transaction.wasRolledBack()
				&& transaction.isActive()) {
			transaction.rollback();
		}
		// As after a commit, a new transaction begins so the instance stays usable after a
		// rollback.
		instance.beginTransaction();
	}

	@Override
	protected void closeInstance(StandardStatelessSession instance) {
		instance.close();
	}

	/**
	 * Any failure while getting the factory or opening the session is logged and null is returned,
	 * so callers must handle a null instance. A session already opened is closed.
	 */
	@Override
	public StandardStatelessSession getNewInstance() {
		StandardStatelessSession reply = null;
		StatelessSession session = null;
		SessionFactory factory = null;

		try {
			// The Session resource is used only to reach its factory. If the resource is unset,
			// the resulting NullPointerException is caught below like any other failure.
			factory = this.resource.getCurrentInstance().getSessionFactory();

			session = factory.openStatelessSession();
			// The first transaction is begun here, so commitInstance and rollbackInstance always
			// find a transaction to act on.
			session.beginTransaction();
			reply = new StandardStatelessSession(
					factory, session);
		} catch (Exception e) {
			logger_.error(e);
			if (session != null)
				session.close();
		}
		return reply;
	}

	public void init() throws ParserConfigurationException,
			ConfigurationException, SAXException, IOException {

		return;
	}

	public void terminate() {

		return;
	}

	public void test() throws Exception {

		throw new UnsupportedOperationException();

	}

	@ConfigParam(required = true, description = "Session", group = "config")
	public Resource<Session> getResource() {
		return resource;
	}

	public void setResource(Resource<Session> resource) {
		this.resource = resource;
	}

}
