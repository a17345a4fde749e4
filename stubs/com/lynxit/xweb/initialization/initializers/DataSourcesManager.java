/*
 * Stand-in for the web framework's datasource manager (com.lynxit.xweb), which no registry serves. It
 * keeps a Hibernate session factory per datasource name (the first one added is the default) and hands
 * each thread one open session per datasource, until releaseSessions closes them at the end of the
 * request.
 */
package com.lynxit.xweb.initialization.initializers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class DataSourcesManager {
	private static final DataSourcesManager INSTANCE = new DataSourcesManager();

	private final Map<String, SessionFactory> factories = new LinkedHashMap<String, SessionFactory>();
	private final ThreadLocal<Map<String, Session>> sessions = new ThreadLocal<Map<String, Session>>() {
		protected Map<String, Session> initialValue() {
			return new HashMap<String, Session>();
		}
	};

	public static DataSourcesManager getLocalInstance() {
		return INSTANCE;
	}

	public synchronized void addDatasource(String _name, SessionFactory _factory) {
		factories.put(_name, _factory);
	}

	public Session getHibernateSession() throws NamingException {
		return getHibernateSession(null);
	}

	/** A null name gives the default datasource's session. */
	public synchronized Session getHibernateSession(String _name) throws NamingException {
		String name = _name != null ? _name : factories.isEmpty() ? null : factories.keySet().iterator().next();
		if (!factories.containsKey(name)) {
			throw new NameNotFoundException("No datasource " + _name);
		}
		Session session = sessions.get().get(name);
		if (session == null || !session.isOpen()) {
			session = factories.get(name).openSession();
			sessions.get().put(name, session);
		}
		return session;
	}

	public void releaseSessions() {
		for (Session session : sessions.get().values()) {
			if (session.isOpen()) {
				session.close();
			}
		}
		sessions.get().clear();
	}
}
