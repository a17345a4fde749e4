package com.quarino.fpm.nodes.workflow;

import static com.quarino.fpm.FpmFixture.config;
import static com.quarino.fpm.FpmFixture.count;
import static com.quarino.fpm.FpmFixture.db;
import static com.quarino.fpm.FpmFixture.lastLog;
import static org.junit.Assert.assertEquals;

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
		change.connectNodeToOut(out::add);
		TestJob done = FpmFixture.newJob("st1");
		change.process(done);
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
		fail.setCommit(true);
		ExceptionNode<TestJob> failure = new ExceptionNode<TestJob>();
		failure.connectNodeToException(fail);
		failure.process(FpmFixture.newJob("st2"));
		assertEquals(1, count("from TestJob where name='st2' and operationStatus.state.id.code='FAILED'"));
		assertEquals(LogOperationChangeStateError.class, lastLog());
	}
}
