/*
 * Runs TestConfigManager against its own session factory, with a fresh session and manager for
 * every test. It covers default rows created on first read, and which entries a manager caches and
 * which it reads again. It also covers timestamp parsing on store, domain value translation
 * between clusters, and flow, state and transition lookups. Last, it checks that performance
 * analysis follows the ENABLEPERFORMANCEMANAGER setting. setLongValues writes around the manager
 * in its own committed session, which shows whether a later read came from cache or from the
 * database.
 */
package com.quarino.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.hibernate.Query;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quarino.TestConfigManager;
import com.quarino.TestConfigManager.Settings;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.utils.DefaultExecutorAdapter;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.exception.FPMException;
import com.quarino.hbt.utils.HibernateUtils;

public class ConfigManagerTest {
	/**
	 * Rebuilt before each test, so no cached entry carries over from one test to the next.
	 */
	private TestConfigManager manager = null;
	private Session session = null;

	@Before
	public void open() {
		session = TestConfigManager.factory().openSession();
		manager = new TestConfigManager();
	}

	@After
	public void close() {
		HibernateUtils.close(session);
	}

	/**
	 * Sets every Config whose code starts with "test." to the given value, in a separate committed
	 * session that bypasses the manager.
	 */
	private void setLongValues(long _value) {
		Session other = TestConfigManager.factory().openSession();
		other.beginTransaction();
		other.createQuery("update Config set longValue=:value where id.code like :codes").setLong("value", _value).setString("codes", "test.%").executeUpdate();
		other.getTransaction().commit();
		other.close();
	}


	@Test
	public void missingRowIsCreatedFromItsDefaultAndOnlyNonUpdatableEntriesAreCached() throws Exception {
		// The first reads create the missing rows from their defaults, 5 and 3, and a
		// CONFIGURE_DEFAULT log records test.limit with 5.
		assertEquals(5L, manager.getConfiguration(session, Settings.LIMIT));
		assertEquals(3L, manager.getConfiguration(session, Settings.RETRIES));
		Query logs = session.createQuery("select count(*) from Log where type=:type and message like :message");
		logs.setString("type", LogConfigDict.CONFIGURE_DEFAULT.getMessageKey()).setString("message", "%test.limit%5");
		assertEquals(1L, logs.uniqueResult());

		setLongValues(9L);
		// After every value is set to 9, this manager still returns its cached 5 for LIMIT but
		// reads 9 for RETRIES, and a fresh manager reads 9 for LIMIT.
		assertEquals(5L, manager.getConfiguration(session, Settings.LIMIT));
		assertEquals(9L, manager.getConfiguration(session, Settings.RETRIES));
		assertEquals(9L, new TestConfigManager().getConfiguration(session, Settings.LIMIT));
	}

	@Test
	public void storedValueIsReadBackAndAnUnparsableOneIsRefused() throws Exception {
		// The text is read day first: "02/01/2020 10:20:30.400" becomes 2 January 2020, and
		// Timestamp prints the 400 ms as ".4".
		manager.setConfiguration(session, Settings.SINCE, "02/01/2020 10:20:30.400", "admin", true);
		Date stored = (Date) manager.getConfiguration(session, Settings.SINCE);
		assertEquals("2020-01-02 10:20:30.4", new java.sql.Timestamp(stored.getTime()).toString());
		try {
			// A date without its time fails with CONFIGURATION_STORE_NO_UPDATE.
			manager.setConfiguration(session, Settings.SINCE, "02/01/2020", "admin", true);
			fail("a timestamp without its time must be refused");
		} catch (FPMException e) {
			assertEquals(LogConfigDict.CONFIGURATION_STORE_NO_UPDATE.getMessageKey(), e.getMessageKey());
		}
	}

	@Test
	public void domainValuesAreTranslatedFromCacheOrDatabase() throws Exception {
		// "color" in WEB maps to "c" in DB and to "C" as the normal value, and "C" maps back to
		// "color"; an unknown value gives null rather than an error.
		assertEquals("c", manager.translateValue(session, "COLOR", "WEB", "DB", "color"));
		assertEquals("C", manager.getNormalValue(session, "COLOR", "DB", "c"));
		assertEquals("color", manager.translateValue(session, "COLOR", "NORMAL", "WEB", "C"));
		assertNull(manager.translateValue(session, "COLOR", "WEB", "DB", "colour"));
		assertEquals("s", manager.translateValue(session, "SIZE", "WEB", "DB", "size"));
		assertEquals("S", manager.getNormalValue(session, "SIZE", "DB", "s"));
		assertNull(manager.getNormalValue(session, "SIZE", "WEB", "tall"));

		// The SIZE lookup succeeded above, yet fails once the session is closed, so it goes to the
		// database each time; the message names the value, the domain and both clusters.
		session.close();
		try {
			manager.translateValue(session, "SIZE", "WEB", "DB", "size");
			fail("a closed session must fail");
		} catch (FPMException e) {
			assertEquals("Error translating size at domain SIZE from cluster WEB to DB", e.getMessage());
		}
	}

	@Test
	public void flowsStatesAndTransitionsAreFoundWithTheExecutorTheTransitionNames() throws Exception {
		assertEquals("Orders", manager.getFlow(session, TestConfigManager.FLOW).getName());
		assertTrue(manager.getState(session, TestConfigManager.FLOW, "OPEN", true).isInitial());
		Transition reopen = manager.getTransition(session, TestConfigManager.FLOW, "DONE", "OPEN");
		assertEquals("REOPEN", reopen.getId().getCode());
		// REOPEN, from DONE to OPEN, carries a DefaultExecutorAdapter, while the OPEN to DONE
		// transition has no executor.
		assertTrue(reopen.getExecutor() instanceof DefaultExecutorAdapter);
		assertNull(manager.getTransition(session, TestConfigManager.FLOW, "OPEN", "DONE").getExecutor());
		try {
			// Asking for DONE as an initial state fails, and the message names the state, the flag
			// and the flow.
			manager.getState(session, TestConfigManager.FLOW, "DONE", true);
			fail("DONE is no initial state");
		} catch (FPMException e) {
			assertEquals("State DONE with initial flag true from flow ORDERS is not installed.", e.getMessage());
		}
	}

	@Test
	public void sectionsAreTimedOnlyWhileTheConfigurationEnablesIt() throws Exception {
		// While the setting is off, startAnalysis leaves performanceManager null.
		manager.startAnalysis(session, "load");
		assertNull(manager.performanceManager);

		// Once the setting is on, one start and end pair records one iteration of "load".
		manager.setConfiguration(session, BasicConfig.ENABLEPERFORMANCEMANAGER, "true", "admin", true);
		manager.startAnalysis(session, "load");
		manager.endAnalysis(session, "load");
		assertTrue(manager.performanceManager.toString().contains("load -> total time spent="));
		assertTrue(manager.performanceManager.toString().contains("total iterations=1 "));

		// After the setting is turned off, the kept manager is no longer updated, so the count
		// stays at 1.
		manager.setConfiguration(session, BasicConfig.ENABLEPERFORMANCEMANAGER, "false", "admin", false);
		manager.startAnalysis(session, "load");
		manager.endAnalysis(session, "load");
		assertTrue(manager.performanceManager.toString().contains("total iterations=1 "));
	}
}
