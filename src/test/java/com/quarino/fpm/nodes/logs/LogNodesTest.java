/*
 * Subclasses each log node template anonymously to supply the fixture's config and a Logs entry.
 * It then checks that the newest log row has the class expected for that template and that the
 * message is passed on. lastLog reads the newest row in a separate session, so each node is
 * expected to have committed its row by then. The last test ends the session's transaction first,
 * to check that a log node begins and commits its own.
 */
package com.quarino.fpm.nodes.logs;

import static com.quarino.fpm.FpmFixture.config;
import static com.quarino.fpm.FpmFixture.db;
import static com.quarino.fpm.FpmFixture.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarino.entities.application.logs.Log;
import com.quarino.entities.application.logs.LogError;
import com.quarino.entities.application.logs.LogOperation;
import com.quarino.entities.application.logs.LogOperationChangeState;
import com.quarino.entities.application.logs.LogOperationUpdate;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.fpm.FpmFixture;
import com.quarino.fpm.FpmFixture.Logs;
import com.quarino.fpm.TestJob;
import com.quarino.fpm.nodes.ExceptionNode;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Test;

public class LogNodesTest {

	@Test
	public void eachLogTemplateWritesItsRowAndHandsOnTheMessage() throws Exception {
		// newJob returns a committed job in state NEW, which the operation templates refer to.
		TestJob job = FpmFixture.newJob("l1");
		LogOperationStateChangeNodeTemplate<Object> stateChange = new LogOperationStateChangeNodeTemplate<Object>() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_SEEN;
			}
		};
		// The transition is resolved through the config manager as NEW to DONE in flow JOBS.
		stateChange.setTransition(config.getTransition(db.getCurrentInstance(), "JOBS", "NEW", "DONE"));
		LogOperationUpdateNodeTemplate<Object> update = new LogOperationUpdateNodeTemplate<Object>() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_SEEN;
			}
		};
		update.setEntity("TestJob");
		LogOperationNodeTemplate<Object> operation = new LogOperationNodeTemplate<Object>() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_SEEN;
			}
		};
		LogNodeTemplate<Object> plain = plainLog();
		List<Object> out = new ArrayList<Object>();
		// rows and nodes are parallel: node i must write a row of exactly class rows[i].
		Class<?>[] rows = { Log.class, LogOperation.class, LogOperationChangeState.class, LogOperationUpdate.class };
		LogNodeTemplate<?>[] nodes = { plain, operation, stateChange, update };
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].setDataSource(db);
			nodes[i].setUser("t");
			nodes[i].setLocale("en");
			// Only nodes of that type get the job as their operation.
			if (nodes[i] instanceof LogOperationNodeTemplate)
				((LogOperationNodeTemplate<?>) nodes[i]).setOperation(job);
			nodes[i].connectNodeToOut(out::add);
			nodes[i].process("m" + i);
			assertEquals(rows[i], lastLog());
		}
		// Each node is expected to pass its own message on unchanged.
		assertEquals("[m0, m1, m2, m3]", out.toString());
	}

	@Test
	public void exceptionLogTemplateWritesAnErrorRowAndRethrows() throws Exception {
		// exceptionLog sets the data source, user and locale. stopExceptionHandling keeps its
		// default, so the exception is expected to be rethrown.
		LogExceptionNodeTemplate log = exceptionLog();
		ExceptionNode<Object> failure = new ExceptionNode<Object>();
		failure.setExceptionMessage("boom");
		failure.connectNodeToException(log);
		try {
			failure.process("m");
			fail();
		} catch (Exception e) {
			assertEquals("boom", e.getMessage());
		}
		// The error row is expected to be committed even though the exception went on.
		assertEquals(LogError.class, lastLog());
	}

	@Test
	public void applicationLookupRunsInItsOwnTransactionWhenTheSessionHasNone() throws Exception {
		LogNodeTemplate<Object> plain = plainLog();
		plain.setDataSource(db);
		plain.setUser("t");
		plain.setLocale("en");
		LogExceptionNodeTemplate log = exceptionLog();
		log.setStopExceptionHandling(true);
		// the session's transaction has ended, so each lookup begins and commits its own
		Session session = db.getCurrentInstance();
		// After this commit the session has no active transaction, and the Transaction object is
		// read only after it.
		session.getTransaction().commit();
		Transaction lookup = session.getTransaction();
		plain.process("m");
		// The node is expected to have begun and committed this transaction object itself.
		assertTrue(lookup.wasCommitted());
		assertEquals(Log.class, lastLog());
		lookup = session.getTransaction();
		log.processException(new Exception("boom"), "m");
		assertTrue(lookup.wasCommitted());
		assertEquals(LogError.class, lastLog());
		// Committing leaves the shared session without pending work for later tests.
		db.commitCurrentInstance();
	}

	private static LogNodeTemplate<Object> plainLog() {
		return new LogNodeTemplate<Object>() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_SEEN;
			}
		};
	}

	private static LogExceptionNodeTemplate exceptionLog() {
		LogExceptionNodeTemplate reply = new LogExceptionNodeTemplate() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_FAILED;
			}
		};
		reply.setDataSource(db);
		reply.setUser("t");
		reply.setLocale("en");
		return reply;
	}
}
