/*
 * Stand-in for the process engine's Hibernate resource (com.lynxit.fpm), which no registry serves.
 * init builds the SessionFactory from a hibernate.cfg.xml on the class path; each thread gets a
 * Session with a transaction begun, and commit or rollback begins the next one.
 */
package com.lynxit.fpm.resources.hibernate;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.resources.support.TransactionalResourceSupport;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;

public class HibernateSessionResource extends TransactionalResourceSupport<Session> {
	private String configurationFile = "/hibernate.cfg.xml";
	private SessionFactory sessionFactory = null;

	public HibernateSessionResource(String _id) {
		super(_id);
	}

	public void init() {
		sessionFactory = new AnnotationConfiguration().configure(configurationFile).buildSessionFactory();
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
		rollbackInstance(_session);
		_session.close();
	}

	public void terminate() {
		sessionFactory.close();
	}

	public void test() {
		sessionFactory.openSession().close();
	}

	@ConfigParam(description = "hibernate configuration on the class path", defaultValue = "/hibernate.cfg.xml")
	public String getConfigurationFile() {
		return configurationFile;
	}

	public void setConfigurationFile(String _configurationFile) {
		this.configurationFile = _configurationFile;
	}
}
