package com.quarino.fpm.nodes.logs;

import static com.quarino.fpm.FpmFixture.config;
import static com.quarino.fpm.FpmFixture.db;
import static com.quarino.fpm.FpmFixture.lastLog;
import static org.junit.Assert.assertEquals;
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

import org.junit.Test;

public class LogNodesTest {

	@Test
	public void eachLogTemplateWritesItsRowAndHandsOnTheMessage() throws Exception {
		TestJob job = FpmFixture.newJob("l1");
		LogOperationStateChangeNodeTemplate<Object> stateChange = new LogOperationStateChangeNodeTemplate<Object>() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_SEEN;
			}
		};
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
		LogNodeTemplate<Object> plain = new LogNodeTemplate<Object>() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_SEEN;
			}
		};
		List<Object> out = new ArrayList<Object>();
		Class<?>[] rows = { Log.class, LogOperation.class, LogOperationChangeState.class, LogOperationUpdate.class };
		LogNodeTemplate<?>[] nodes = { plain, operation, stateChange, update };
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].setDataSource(db);
			nodes[i].setUser("t");
			nodes[i].setLocale("en");
			if (nodes[i] instanceof LogOperationNodeTemplate)
				((LogOperationNodeTemplate<?>) nodes[i]).setOperation(job);
			nodes[i].connectNodeToOut(out::add);
			nodes[i].process("m" + i);
			assertEquals(rows[i], lastLog());
		}
		assertEquals("[m0, m1, m2, m3]", out.toString());
	}

	@Test
	public void exceptionLogTemplateWritesAnErrorRowAndRethrows() throws Exception {
		LogExceptionNodeTemplate log = new LogExceptionNodeTemplate() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected LogDictAdapter getInternalLog() {
				return Logs.JOB_FAILED;
			}
		};
		log.setDataSource(db);
		log.setUser("t");
		log.setLocale("en");
		ExceptionNode<Object> failure = new ExceptionNode<Object>();
		failure.setExceptionMessage("boom");
		failure.connectNodeToException(log);
		try {
			failure.process("m");
			fail();
		} catch (Exception e) {
			assertEquals("boom", e.getMessage());
		}
		assertEquals(LogError.class, lastLog());
	}
}
