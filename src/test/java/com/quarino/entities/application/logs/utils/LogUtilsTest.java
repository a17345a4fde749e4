/*
 * Integration test that writes one log of each kind LogUtils offers for a single user and
 * operation, then reads them back in id order. It checks the entity class each call produced and
 * its message, localized from the TestConfigManager bundle in the root locale. It checks that
 * operation logs store the operation's class name and that the update log keeps its one
 * FieldUpdateLog. It also checks that deleting that field entry leaves the update log in place.
 */
package com.quarino.entities.application.logs.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hibernate.Session;
import org.junit.Test;

import com.quarino.TestConfigManager;
import com.quarino.TestOperation;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.logs.Log;
import com.quarino.entities.application.logs.extensions.FieldUpdateLog;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.hbt.utils.HibernateUtils;

public class LogUtilsTest {
	/**
	 * A user of its own lets the queries below pick out this test's logs among rows written by
	 * other tests.
	 */
	private static final String USER = "logtest";

	@Test
	public void eachKindOfLogIsWrittenWithItsLocalizedMessage() throws Exception {
		TestConfigManager manager = new TestConfigManager();
		Session session = TestConfigManager.factory().openSession();
		Application application = manager.getApplication(session);
		Transition transition = manager.getTransition(session, TestConfigManager.FLOW, "OPEN", "DONE");
		// Saved with no state; the logs only need a stored operation to point at.
		TestOperation operation = new TestOperation();
		session.beginTransaction();
		HibernateUtils.customSave(session, operation, USER);
		session.getTransaction().commit();
		session.clear();
		// After the clear, session.load returns a proxy for the saved row rather than the instance
		// that was saved.
		operation = (TestOperation) session.load(TestOperation.class, operation.getId());
		// Every log call gets this array, which fills {0} of the USER_LOGIN text with ana.
		Object[] user = new Object[] { "ana" };
		// The error variants take the key, default text and arguments from this exception, so {0}
		// becomes /x.
		FPMException missing = new FPMException(BasicErrorDict.FILENOTEXIST, new Object[] { "/x" });
		Locale locale = Locale.ROOT;
		String bundle = manager.getBundleName();

		LogUtils.createLog(session, USER, bundle, locale, application, LogConfigDict.USER_LOGIN, user, null);
		LogUtils.createLog(session, USER, bundle, locale, application, missing);
		LogUtils.createOperationLog(session, USER, bundle, locale, application, operation, LogConfigDict.USER_LOGIN, user, null);
		LogUtils.createOperationLog(session, USER, bundle, locale, application, operation, missing);
		LogUtils.createOperationStateChangeLog(session, USER, bundle, locale, application, operation, transition, LogConfigDict.USER_LOGIN, user);
		// Passing the exception produces the error entity. Its expected message is still the login
		// text, not the file error.
		LogUtils.createOperationStateChangeLog(session, USER, bundle, locale, application, operation, transition, LogConfigDict.USER_LOGIN, user, missing);
		LogUtils.createOperationUpdate(session, USER, bundle, locale, application, operation, "TestOperation",
				new FieldUpdateLog[] { new FieldUpdateLog(null, "state", "OPEN", "DONE", USER) }, LogConfigDict.USER_LOGIN, user);

		List<String> kinds = new ArrayList<String>();
		// HQL on Log is polymorphic, so rows of every subclass come back. Ordering by id follows
		// the call order as long as ids grow with each insert.
		for (Object log : session.createQuery("from Log where auditor.creationUser=:user order by id").setString("user", USER).list()) {
			kinds.add(log.getClass().getSimpleName() + ": " + ((Log) log).getMessage());
		}
		// Expected root-locale texts of USER_LOGIN with ana and of FILENOTEXIST with /x.
		String login = ": El usuario ana ha entrado.";
		String notFound = ": El fichero /x no existe.";
		assertEquals("[Log" + login + ", LogError" + notFound + ", LogOperation" + login + ", LogOperationError" + notFound
				+ ", LogOperationChangeState" + login + ", LogOperationChangeStateError" + login + ", LogOperationUpdate" + login + "]", kinds.toString());
		// Not filtered by user, so it covers every operation log present. Only TestOperation's
		// real class name appears, even though this test passed a proxy from session.load.
		assertEquals("[" + TestOperation.class.getName() + "]", session.createQuery("select distinct entityName from LogOperation").list().toString());
		// The single FieldUpdateLog given to createOperationUpdate is stored and linked to its
		// log.
		assertEquals(1L, session.createQuery("select count(*) from FieldUpdateLog where log.auditor.creationUser=:user").setString("user", USER).uniqueResult());

		// removing one field entry leaves its log
		session.clear();
		// The session was cleared first, so the entry to delete is loaded fresh, and the count
		// afterwards comes from the database.
		session.beginTransaction();
		session.delete(session.createQuery("from FieldUpdateLog where log.auditor.creationUser=:user").setString("user", USER).uniqueResult());
		session.getTransaction().commit();
		assertEquals(1L, session.createQuery("select count(*) from LogOperationUpdate where auditor.creationUser=:user").setString("user", USER).uniqueResult());
		session.close();
	}
}
