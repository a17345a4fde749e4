/*
 * Integration test of WorkflowUtils against the seeded H2 database. Two operations start in OPEN
 * and move to DONE. One goes through changeState, which must write a LogOperationChangeState row,
 * and the other through changeStateWithoutLog, which must write none. From a cleared session it
 * checks that both stored states are DONE with ended set. It also checks that asking for DONE to
 * DONE, which no transition covers, fails with TRANSITION_NOT_FOUND.
 */
package com.quarino.entities.application.flow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.hibernate.Query;
import org.hibernate.Session;
import org.junit.Test;

import com.quarino.TestConfigManager;
import com.quarino.TestConfigManager.States;
import com.quarino.TestOperation;
import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.exception.FPMException;
import com.quarino.hbt.utils.HibernateUtils;

public class WorkflowUtilsTest {

	@Test
	public void legalTransitionChangesTheStateWithOrWithoutItsLogAndAMissingOneIsRefused() throws Exception {
		TestConfigManager manager = new TestConfigManager();
		Session session = TestConfigManager.factory().openSession();
		session.beginTransaction();
		State open = manager.getState(session, TestConfigManager.FLOW, States.OPEN.getId(), true);
		TestOperation logged = new TestOperation(open);
		TestOperation silent = new TestOperation(open);
		HibernateUtils.customSave(session, logged, TestConfigManager.USER);
		HibernateUtils.customSave(session, silent, TestConfigManager.USER);
		// Committing first gives both operations their generated ids, which the log queries and
		// session.get below rely on.
		session.getTransaction().commit();

		session.beginTransaction();
		WorkflowUtils.changeState(manager, "en", TestConfigManager.USER, session, logged, States.DONE);
		session.getTransaction().commit();
		WorkflowUtils.changeStateWithoutLog(manager, "en", TestConfigManager.USER, session, silent, States.DONE, true);

		// One query object is reused: type stays bound while id is rebound for each operation.
		Query logs = session.createQuery("select message from LogOperationChangeState where operationId=:id and type=:type");
		logs.setString("type", LogConfigDict.OPERATION_STATE_CHANGE.getMessageKey());
		// The expected text is built from the flow name Orders and the lowercase state names given
		// by States.getName.
		assertEquals("Operation " + logged.getId() + " of type Orders has changed his state from open to done.",
				logs.setLong("id", logged.getId()).uniqueResult());
		assertEquals(0, logs.setLong("id", silent.getId()).list().size());
		// Clearing the session makes session.get reload both rows from the database instead of
		// returning the in-memory instances.
		session.clear();
		for (TestOperation operation : new TestOperation[] { logged, silent }) {
			TestOperation stored = (TestOperation) session.get(TestOperation.class, operation.getId());
			assertEquals(States.DONE.getId(), stored.getOperationStatus().getState().getId().getCode());
			assertTrue(stored.getOperationStatus().isEnded());
		}

		try {
			// A freshly loaded copy already in DONE is passed. No transition leads from DONE to
			// DONE, so changeState must throw.
			WorkflowUtils.changeState(manager, "en", TestConfigManager.USER, session, (TestOperation) session.get(TestOperation.class, logged.getId()), States.DONE);
			fail("DONE to DONE is no transition of the flow");
		} catch (FPMException e) {
			assertEquals(LogConfigDict.TRANSITION_NOT_FOUND.getMessageKey(), e.getMessageKey());
		}
		session.close();
	}
}
