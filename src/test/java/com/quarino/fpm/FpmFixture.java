/*
 * Builds the shared test database once, when the class is first used, because all its state lives
 * in static fields and a static block. One SessionFactory points at a private in-memory H2
 * database and is wrapped in the resource "fpmdb". A ConfigManager named "TEST" resolves flows and
 * states. The static block seeds an application, the JOBS flow, its three states and two
 * transitions. Static initializers run in textual order, so factory, db and config all exist
 * before the seeding runs. newJob, lastLog and count let tests create rows and inspect committed
 * data; lastLog and count each open and close a session of their own.
 */
package com.quarino.fpm;

import com.lynxit.fpm.resources.hibernate.HibernateSessionResource;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.Flow;
import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.adapters.FlowsDictAdapter;
import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.entities.application.logs.utils.LogLevel;
import com.quarino.managers.ConfigManager;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * The tests' application: the model of src/test/resources/hibernate.cfg.xml plus TestJob, in an
 * H2 database of its own, with a flow JOBS whose NEW jobs go to DONE or FAILED.
 */
public class FpmFixture {
	/**
	 * configure() reads hibernate.cfg.xml from the classpath, and only the URL is overridden.
	 * DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive after the last connection closes, so
	 * the data seeded here survives between sessions. TestJob is added because it is not listed in
	 * the XML file.
	 */
	public static final SessionFactory factory = new AnnotationConfiguration().configure()
			.setProperty("hibernate.connection.url", "jdbc:h2:mem:fpm;DB_CLOSE_DELAY=-1")
			.addAnnotatedClass(TestJob.class).buildSessionFactory();

	/**
	 * Tests look this resource up by the name "fpmdb". It has no session factory until the static
	 * block attaches one.
	 */
	public static final HibernateSessionResource db = new HibernateSessionResource("fpmdb");

	/**
	 * The instance initializer runs initialize() as soon as the anonymous subclass is constructed.
	 * The application name "TEST" matches the Application row seeded below.
	 */
	public static final ConfigManager config = new ConfigManager() {
		{
			initialize();
		}

		public String getApplicationName() {
			return "TEST";
		}

		public String getBundleName() {
			return "testmessages";
		}
	};

	/**
	 * One enum serves as both the flow and the state dictionary: JOBS is the flow, and NEW, DONE
	 * and FAILED are its states. isInitial is true only for NEW, while isEnd is true for every
	 * other constant, JOBS included.
	 */
	public enum Jobs implements FlowsDictAdapter, StatesDictAdapter {
		JOBS, NEW, DONE, FAILED;

		public String getId() {
			return name();
		}

		public String getName() {
			return name();
		}

		public String getDescription() {
			return name();
		}

		public boolean isInitial() {
			return this == NEW;
		}

		public boolean isEnd() {
			return this != NEW;
		}
	}

	public enum Logs implements LogDictAdapter {
		JOB_SEEN(LogLevel.INFO), JOB_FAILED(LogLevel.ERROR);

		private final LogLevel level;

		private Logs(LogLevel _level) {
			this.level = _level;
		}

		public String getMessageKey() {
			return name();
		}

		public String getDefaultMessage() {
			// The default text is the constant's name followed by one placeholder, for example
			// "JOB_SEEN {0}".
			return name() + " {0}";
		}

		public LogLevel getLevel() {
			return level;
		}
	}

	static {
		// The resource must have the factory before any test calls getCurrentInstance on it.
		db.setSessionFactory(factory);
		Session session = factory.openSession();
		session.beginTransaction();
		Application application = new Application("TEST", "test");
		Flow flow = new Flow(application, "JOBS", "jobs", null, "t");
		// NEW gets true,false, while DONE and FAILED get false,true, the same pattern as the
		// enum's isInitial and isEnd.
		State fresh = new State(flow, "NEW", "new", null, true, false, "t");
		State done = new State(flow, "DONE", "done", null, false, true, "t");
		State failed = new State(flow, "FAILED", "failed", null, false, true, "t");
		// The rows are saved in this order: the application, then the flow, then the states, then
		// the two transitions that refer to them.
		for (Object row : new Object[] { application, flow, fresh, done, failed, new Transition(flow, "END", "end", fresh, done, "t"),
				new Transition(flow, "FAIL", "fail", fresh, failed, "t") })
			session.save(row);
		session.getTransaction().commit();
		session.close();
	}

	/**
	 * A new job in state NEW, saved and committed through the resource.
	 */
	public static TestJob newJob(String _name) throws Exception {
		TestJob reply = new TestJob(_name);
		// The state is resolved through the config manager by flow code "JOBS" and state code
		// "NEW". The job is then saved in the resource's current session and committed, so
		// sessions opened later can see it.
		reply.getOperationStatus().setState(config.getState(db.getCurrentInstance(), "JOBS", "NEW", true));
		db.getCurrentInstance().save(reply);
		db.commitCurrentInstance();
		return reply;
	}

	/**
	 * The class of the last log row written.
	 */
	public static Class<?> lastLog() {
		Session session = factory.openSession();
		try {
			// Ordering by descending id and keeping one row returns the newest log. The runtime
			// class is returned, for example LogError, so tests can tell Log subclasses apart.
			// When no Log row exists, uniqueResult returns null and getClass throws a
			// NullPointerException.
			return session.createQuery("from Log order by id desc").setMaxResults(1).uniqueResult().getClass();
		} finally {
			session.close();
		}
	}

	public static long count(String _hql) {
		Session session = factory.openSession();
		try {
			// _hql must begin with "from", because "select count(*) " is prefixed to it. For
			// example, count("from TestJob where name='w1'") returns 1 once that row is committed.
			// The result is read through Number and returned as a long.
			return ((Number) session.createQuery("select count(*) " + _hql).uniqueResult()).longValue();
		} finally {
			session.close();
		}
	}
}
