/*
 * Checks the two state-changing node templates against the shared fixture database. Each template
 * is an anonymous subclass that supplies the config manager, the target state and, for the plain
 * node, the log entry through protected hooks. The plain node moves a job to DONE and passes it on
 * to its output. The exception variant is reached through an ExceptionNode that throws. It marks
 * jobs FAILED, either while the exception still reaches the caller or, with
 * stop-exception-handling set, while the call returns normally.
 */
package com.quarino.fpm.nodes.workflow;

import static com.quarino.fpm.FpmFixture.config;
import static com.quarino.fpm.FpmFixture.count;
import static com.quarino.fpm.FpmFixture.db;
import static com.quarino.fpm.FpmFixture.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.entities.application.logs.LogOperationChangeStateError;
import com.quarino.entities.application.logs.utils.LogDictAdapter;
import com.quarino.fpm.FpmFixture;
import com.quarino.fpm.FpmFixture.Jobs;
import com.quarino.fpm.FpmFixture.Logs;
import com.quarino.fpm.TestJob;
import com.quarino.fpm.nodes.ExceptionNode;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChangeStateNodesTest {

	@Test
	public void stateChangesThroughTheNodeAndItsExceptionTwin() throws Exception {
		ChangeStateNodeTemplate change = new ChangeStateNodeTemplate() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected StatesDictAdapter getNewState() {
				return Jobs.DONE;
			}

			protected LogDictAdapter getLog() {
				return Logs.JOB_SEEN;
			}
		};
		change.setResource(db);
		change.setLocale("en");
		change.setUser("t");
		List<Object> out = new ArrayList<Object>();
		// Every job the node hands on lands in this list, so a size of 1 after one process call
		// shows the job was forwarded.
		change.connectNodeToOut(out::add);
		TestJob done = FpmFixture.newJob("st1");
		change.process(done);
		// The change is committed before counting so that the following query sees the DONE state.
		db.commitCurrentInstance();
		assertEquals(1, out.size());
		assertEquals(1, count("from TestJob where name='st1' and operationStatus.state.id.code='DONE'"));

		ExceptionChangeStateNodeTemplate fail = new ExceptionChangeStateNodeTemplate() {
			protected ConfigManager getConfigManager() {
				return config;
			}

			protected StatesDictAdapter getNewState() {
				return Jobs.FAILED;
			}
		};
		fail.setResource(db);
		fail.setLocale("en");
		fail.setUser("t");
		// With commit on, the node commits its own change, since no explicit commit follows the
		// failing calls before the FAILED counts.
		fail.setCommit(true);
		ExceptionNode<TestJob> failure = new ExceptionNode<TestJob>();
		failure.setExceptionMessage("boom");
		// Processing a job now throws "boom" and routes it to the connected exception node, which
		// sets FAILED and records a change-state error log.
		failure.connectNodeToException(fail);
		try {
			failure.process(FpmFixture.newJob("st2"));
			fail();
		} catch (Exception e) {
			assertEquals("boom", e.getMessage());
		}
		assertEquals(1, count("from TestJob where name='st2' and operationStatus.state.id.code='FAILED'"));
		assertEquals(LogOperationChangeStateError.class, lastLog());
		// Once exception handling is stopped, the same failure no longer reaches the caller:
		// process returns normally and job st3 still ends FAILED.
		fail.setStopExceptionHandling(true);
		failure.process(FpmFixture.newJob("st3"));
		assertEquals(1, count("from TestJob where name='st3' and operationStatus.state.id.code='FAILED'"));
	}
}
