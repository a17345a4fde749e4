/*
 * Stand-in for the process engine's Hibernate resource (com.lynxit.fpm), which no registry serves.
 * Over the SessionFactory it is configured with, each thread gets a Session with a transaction
 * begun, and commit or rollback begins the next one.
 */
package com.lynxit.fpm.resources.hibernate;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class HibernateSessionResource extends TransactionalResourceSupport<Session> {
	private SessionFactory sessionFactory = null;

	public HibernateSessionResource(String _id) {
		super(_id);
	}

	public void init() {
	}

	public Session getNewInstance() {
		Session reply = sessionFactory.openSession();
		reply.beginTransaction();
		return reply;
	}

	protected void commitInstance(Session _session) {
		Transaction transaction = _session.getTransaction();
		if (transaction.isActive())
			transaction.commit();
		_session.beginTransaction();
	}

	protected void rollbackInstance(Session _session) {
		Transaction transaction = _session.getTransaction();
		if (transaction.isActive())
			transaction.rollback();
		_session.beginTransaction();
	}

	protected void closeInstance(Session _session) {
		if (_session.getTransaction().isActive())
			_session.getTransaction().rollback();
		_session.close();
	}

	public void terminate() {
	}

	public void test() {
		sessionFactory.openSession().close();
	}

	@ConfigParam(required = true, description = "factory of the sessions")
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory _sessionFactory) {
		this.sessionFactory = _sessionFactory;
	}
}
