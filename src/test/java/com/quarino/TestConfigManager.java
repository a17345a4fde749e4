/*
 * Test fixture giving tests a configured ConfigManager and a seeded Hibernate session factory. A
 * test constructs TestConfigManager, whose constructor calls initialize, and calls the static
 * factory() to open sessions. factory writes all fixture rows in one transaction on its first
 * successful call, then sets the static seeded flag so later calls in the same JVM reuse them. The
 * States enum supplies the state codes both for seeding and for the tests' WorkflowUtils calls.
 */
package com.quarino;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

import com.quarino.dictionaries.ClassType;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;
import com.quarino.entities.application.domains.Domain;
import com.quarino.entities.application.domains.DomainCluster;
import com.quarino.entities.application.domains.DomainNorm;
import com.quarino.entities.application.domains.DomainValue;
import com.quarino.entities.application.flow.Flow;
import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.entities.application.flow.utils.DefaultExecutorAdapter;
import com.quarino.hbt.utils.DatabaseManager;
import com.quarino.managers.ConfigManager;

/**
 * The tests' application: it subclasses ConfigManager as an application does, and seeds the H2
 * database of hibernate.cfg.xml once with its rows: application TEST; flow ORDERS with the States
 * below, transition CLOSE (OPEN to DONE, default executor) and REOPEN (DONE to OPEN, executor
 * named by class); domains COLOR (cacheable) and SIZE (not cacheable), each with one norm (C, S)
 * and clusters WEB (color, size) and DB (c, s).
 */
public class TestConfigManager extends ConfigManager {
	public static final String APPLICATION = "TEST";
	public static final String FLOW = "ORDERS";
	/**
	 * Returned by getBundleName. LogUtilsTest expects this bundle to give Spanish texts for the
	 * root locale.
	 */
	public static final String BUNDLE = "testmessages";
	/**
	 * Creation user written on every seeded row.
	 */
	public static final String USER = "tester";

	/**
	 * getId is the enum name, used as the State code, and getName is its lowercase form. For
	 * example, DONE gives code DONE and name done, the name the state-change log prints.
	 */
	public enum States implements StatesDictAdapter {
		/**
		 * OPEN is the one initial state and DONE the one end state.
		 */
		OPEN(true, false), DONE(false, true);

		private boolean initial = false;
		private boolean end = false;

		States(boolean _initial, boolean _end) {
			initial = _initial;
			end = _end;
		}

		public String getId() { return name(); }
		public String getName() { return name().toLowerCase(); }
		public String getDescription() { return null; }
		public boolean isInitial() { return initial; }
		public boolean isEnd() { return end; }
	}

	/**
	 * The code is "test." plus the lowercase name, so RETRIES gives test.retries. No entry is
	 * editable, and LIMIT is the only one not updatable.
	 */
	public enum Settings implements ConfigDictAdapter {
		/**
		 * Defaults match their ClassType: Long values for LONG and a Date at epoch zero for
		 * TIMESTAMP.
		 */
		LIMIT(ClassType.LONG, 5L, false), RETRIES(ClassType.LONG, 3L, true), SINCE(ClassType.TIMESTAMP, new Date(0), true);

		private ClassType type = null;
		private Object defaultValue = null;
		private boolean updatable = false;

		Settings(ClassType _type, Object _defaultValue, boolean _updatable) {
			type = _type;
			defaultValue = _defaultValue;
			updatable = _updatable;
		}

		public String getCode() { return "test." + name().toLowerCase(); }
		public String getDescription() { return name(); }
		public ClassType getType() { return type; }
		public boolean isEditable() { return false; }
		public boolean isUpdatable() { return updatable; }
		public Object getDefaultValue() { return defaultValue; }
	}

	/**
	 * Static, so seeding happens at most once per JVM across all test classes. It is read and
	 * written only inside the synchronized factory method.
	 */
	private static boolean seeded = false;

	public TestConfigManager() {
		initialize();
	}

	public String getApplicationName() {
		return APPLICATION;
	}

	public String getBundleName() {
		return BUNDLE;
	}

	/**
	 * The shared session factory, seeded on the first call.
	 */
	public static synchronized SessionFactory factory() {
		SessionFactory factory = DatabaseManager.getSessionFactory();
		// The check and the assignment both run inside the synchronized method, so two first
		// callers can't both seed.
		if (!seeded) {
			Session session = factory.openSession();
			session.beginTransaction();
			Application application = new Application(APPLICATION, "Test application");
			session.save(application);
			Flow flow = new Flow(application, FLOW, "Orders", null, USER);
			session.save(flow);
			// Codes and names come from States, so the seeded rows match the codes the tests later
			// look up.
			State open = new State(flow, States.OPEN.getId(), States.OPEN.getName(), null, true, false, USER);
			State done = new State(flow, States.DONE.getId(), States.DONE.getName(), null, false, true, USER);
			session.save(open);
			session.save(done);
			session.save(new Transition(flow, "CLOSE", "Close", open, done, USER));
			session.save(new Transition(flow, "REOPEN", "Reopen", null, done, open, DefaultExecutorAdapter.class.getName(), USER));
			for (String code : new String[] { "COLOR", "SIZE" }) {
				Domain domain = new Domain(USER, application, code, code);
				// Only COLOR is cacheable, giving the tests one domain of each kind.
				domain.setCacheable("COLOR".equals(code));
				session.save(domain);
				DomainNorm norm = new DomainNorm(USER, domain, code.substring(0, 1), code);
				session.save(norm);
				for (String clusterCode : new String[] { "WEB", "DB" }) {
					DomainCluster cluster = new DomainCluster(USER, domain, clusterCode, clusterCode);
					session.save(cluster);
					// norm.getId().getCode() is the first letter taken above. COLOR gets value
					// color under WEB and c under DB, and SIZE gets size and s.
					session.save(new DomainValue(USER, norm, cluster, "WEB".equals(clusterCode) ? code.toLowerCase() : norm.getId().getCode().toLowerCase()));
				}
			}
			// seeded is set only after the commit returns, so an exception while seeding leaves it
			// false and the next call seeds again.
			session.getTransaction().commit();
			session.close();
			seeded = true;
		}
		return factory;
	}
}
