package com.quarino.examples.web;

import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.PasswordUtils;
import com.lynxit.xweb.users.hibernateentities.XWebUser;
import com.quarino.entities.application.Application;
import com.quarino.managers.ConfigManager;

import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.hibernate.Session;

/**
 * Starts the example application after the front controller has opened its datasources: its
 * ConfigManager, its application row and the user demo (password demo, group USERS).
 */
public class ExampleSetup extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static class ExampleConfigManager extends ConfigManager {
		public ExampleConfigManager() {
			initialize();
		}

		public String getApplicationName() {
			return "example";
		}

		public String getBundleName() {
			return "example";
		}
	}

	public void init() throws ServletException {
		// where another application's ConfigManager is already published in this JVM (the tests'), it
		// stays the one in use, and its application row is the one seeded
		if (ConfigManager.getAvaliableInstance() == null) {
			new ExampleConfigManager();
		}
		try {
			Session session = DataSourcesManager.getLocalInstance().getHibernateSession();
			session.beginTransaction();
			session.save(new Application(ConfigManager.getAvaliableInstance().getApplicationName(), "Web example"));
			session.getTransaction().commit();
			session = DataSourcesManager.getLocalInstance().getHibernateSession("hibernateXWeb");
			session.beginTransaction();
			XWebUser user = new XWebUser();
			user.setId("demo");
			user.setPassword(PasswordUtils.hashPassword("demo"));
			user.setLocale(Locale.ENGLISH);
			user.addGroup("USERS");
			session.save(user);
			session.getTransaction().commit();
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			DataSourcesManager.getLocalInstance().releaseSessions();
		}
	}
}
