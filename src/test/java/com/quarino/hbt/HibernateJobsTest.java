/*
 * Builds one session factory for the class and keeps it in a static field; each test opens and
 * closes its own sessions on it. The tests check the HibernateUtils wrappers on both session
 * kinds, and audited writes that record creation and update users, bump versions, soft-delete rows
 * and leave history copies. They also check writes of detached instances and proxies, the custom
 * map and timestamp column types, the MySQL dialect's boolean DDL, and a schema export of every
 * configured entity. The tests write different Application codes, C1 and C3 in one and C2 in
 * another, into the shared database.
 */
package com.quarino.hbt;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.criterion.Restrictions;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.usertype.CompositeUserType;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quarino.entities.application.Application;
import com.quarino.entities.application.configurations.Config;
import com.quarino.entities.application.configurations.ConfigId;
import com.quarino.exception.FPMException;
import com.quarino.exception.FPMRuntimeException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.hbt.custom.types.DynamicStringTable;
import com.quarino.hbt.custom.types.DynamicTable;
import com.quarino.hbt.custom.types.MultipleDynamicTable;
import com.quarino.hbt.dialects.MySQLInnoDBLynxDialect;
import com.quarino.hbt.extensions.StandardHibernateIdIterator;
import com.quarino.hbt.utils.DatabaseManager;
import com.quarino.hbt.utils.HibernateUtils;

/** The session helpers, audited writes, session factory, column types and dialect on H2 in memory, and the schema of all the project's entities. */
public class HibernateJobsTest {
	private static SessionFactory sf;

	@BeforeClass
	public static void factory() {
		// The factory is built once from the test file; the test below shows that the no-argument
		// getSessionFactory then returns this same instance.
		sf = DatabaseManager.getSessionFactory("src/test/resources/hbt.cfg.xml");
	}

	@Test
	public void factoryIsBuiltFromTheNamedFileAndKept() {
		assertNotNull(sf.getClassMetadata(TestVersioned.class));
		assertSame(sf, DatabaseManager.getSessionFactory());
	}

	@Test
	public void sessionHelpersOnASessionAndAStatelessSession() throws Exception {
		Session s = HibernateUtils.openSession(sf);
		// The stateless session is opened from the stateful one, and the next line shows both
		// share the factory.
		StatelessSession st = HibernateUtils.openStatelessSession(s);
		assertSame(sf, HibernateUtils.getSessionFactory(st));
		HibernateUtils.beguinTransaction(st);
		Application a = new Application("C1", "one");
		st.insert(a);
		st.insert(new Application("C3", "three"));
		HibernateUtils.commitTransaction(st);
		assertNotNull(HibernateUtils.getEntity(st, Application.class, "C1"));
		assertTrue(HibernateUtils.contains(st, a));
		// idEq on "C1" matches exactly the one inserted row.
		assertEquals(1, HibernateUtils.createCriteria(st, Application.class).add(Restrictions.idEq("C1")).list().size());
		Application loaded = HibernateUtils.loadEntity(s, Application.class, "C1");
		assertTrue(HibernateUtils.contains(s, loaded));
		// Detaching evicts the loaded instance, so contains turns false.
		HibernateUtils.detach(s, loaded);
		assertFalse(HibernateUtils.contains(s, loaded));
		HibernateUtils.beguinTransaction(s);
		// The native update nulls every name, but the rollback undoes it, so the HQL read still
		// finds "one".
		HibernateUtils.createSQLQuery(s, "update TB_APPLICATIONS set NAME = null").executeUpdate();
		HibernateUtils.rollbackTransaction(s);
		assertEquals("one", HibernateUtils.createQuery(s, "select name from Application where id = :id").setString("id", "C1").uniqueResult());
		try {
			// load is refused on a stateless session with an FPMRuntimeException carrying the
			// DATABASE_STATEFULL_ONLY key.
			HibernateUtils.loadEntity(st, Application.class, "C1");
			fail();
		} catch (FPMRuntimeException e) {
			assertEquals(BasicErrorDict.DATABASE_STATEFULL_ONLY.getMessageKey(), e.getMessageKey());
		}
		// remove() after next() keeps the ids still to come
		StandardHibernateIdIterator ids = HibernateUtils.getIdIterator(Application.class, s,
				HibernateUtils.createQuery(s, "select id from Application where id in (:ids) order by id").setParameterList("ids", Arrays.asList("C1", "C3")));
		ids.next();
		ids.remove();
		// The ids are ordered, so the first next() yields C1, and after its removal the second
		// yields C3 as a loaded Application.
		Application three = (Application) ids.next();
		// a detached instance is attached again with its changes
		HibernateUtils.detach(s, three);
		three.setName("tres");
		HibernateUtils.beguinTransaction(s);
		// Reattaching inside the transaction makes the commit write "tres", which the stateless
		// session then reads back.
		HibernateUtils.retach(s, three);
		assertTrue(HibernateUtils.contains(s, three));
		HibernateUtils.commitTransaction(s);
		assertEquals("tres", HibernateUtils.getEntity(st, Application.class, "C3").getName());
		HibernateUtils.close(st);
		HibernateUtils.close(s);
	}

	@Test
	public void auditedWritesSoftDeleteAndHistoryOnBothSessionKinds() throws Exception {
		Session s = HibernateUtils.openSession(sf);
		HibernateUtils.beguinTransaction(s);
		Application a = new Application("C2", "two");
		// customSave records "ann" as the creating user.
		HibernateUtils.customSave(s, a, "ann");
		Config c = new Config(null, a, "KEY");
		c.setType("LONG");
		HibernateUtils.customSaveOrUpdate(s, c, "ann");
		TestVersioned v = new TestVersioned();
		v.setName("one");
		HibernateUtils.customSave(s, v, "ann");
		HibernateUtils.commitTransaction(s);
		HibernateUtils.beguinTransaction(s);
		v.setName("two");
		// In a second transaction bob updates v and deletes c.
		HibernateUtils.customUpdate(s, v, "bob");
		HibernateUtils.customDelete(s, c, "bob");
		HibernateUtils.commitTransaction(s);
		try {
			// A String is not a mapped entity, so the save fails with DATABASE_SAVE_ERROR.
			HibernateUtils.customSave(s, "not an entity", "bob");
			fail();
		} catch (FPMException e) {
			assertEquals(BasicErrorDict.DATABASE_SAVE_ERROR.getMessageKey(), e.getMessageKey());
		}
		HibernateUtils.close(s);

		StatelessSession st = HibernateUtils.openStatelessSession(sf);
		// customDelete keeps the row: it is still found by its composite id and flagged deleted,
		// with ann as creator, bob as updater and version 1 after one change.
		Config deleted = HibernateUtils.getEntity(st, Config.class, new ConfigId(a, "KEY"));
		assertTrue(deleted.getAuditor().isDeleted());
		assertEquals("ann bob 1", deleted.getAuditor().getCreationUser() + " " + deleted.getAuditor().getUpdateUser() + " " + deleted.getVersion());
		TestVersioned current = HibernateUtils.getEntity(st, TestVersioned.class, v.getId());
		// The live row now holds name "two" and version 1, and its auditor names bob, who made the
		// update, as creation user.
		assertEquals("two 1 bob", current.getName() + " " + current.getVersion() + " " + current.getAuditor().getCreationUser());
		current.setName("three");
		HibernateUtils.beguinTransaction(st);
		// customUpdate on a stateless session leaves a history copy as well.
		HibernateUtils.customUpdate(st, current, "cy");
		HibernateUtils.commitTransaction(st);
		// History copies point back to v through auditor.refId. name || version gives "one0" and
		// "two1" for the earlier states, and the live row, now "three", is not among them.
		List<?> history = HibernateUtils.createQuery(st, "select name || version from TestVersioned where auditor.refId = :id order by version")
				.setLong("id", v.getId()).list();
		assertEquals("[one0, two1]", history.toString());
		assertEquals("three", HibernateUtils.getEntity(st, TestVersioned.class, v.getId()).getName());
		HibernateUtils.close(st);
	}

	@Test
	public void auditedWritesOfEntitiesFromOutsideTheSession() throws Exception {
		Session s = HibernateUtils.openSession(sf);
		HibernateUtils.beguinTransaction(s);
		// a new entity whose generated Long id is still null is inserted
		TestTypes t = new TestTypes();
		HibernateUtils.customSaveOrUpdate(s, t, "ann");
		TestVersioned v = new TestVersioned();
		v.setName("one");
		HibernateUtils.customSave(s, v, "ann");
		HibernateUtils.commitTransaction(s);
		// Clearing the session detaches t and v, so the writes below work on instances from
		// outside the session.
		s.clear();
		HibernateUtils.beguinTransaction(s);
		// a detached copy of an existing row takes the row's place
		HibernateUtils.customSaveOrUpdate(s, t, "bob");
		// a detached Versionable is updated and leaves its history copy
		v.setName("two");
		HibernateUtils.customUpdate(s, v, "bob");
		HibernateUtils.commitTransaction(s);
		s.clear();
		// proxies from Query.iterate, as HibernateStandardRead hands them on, on both session kinds
		Query read = HibernateUtils.createQuery(s, "from TestTypes where id = :id").setLong("id", t.getId());
		HibernateUtils.beguinTransaction(s);
		HibernateUtils.customSaveOrUpdate(s, read.iterate().next(), "cy");
		HibernateUtils.commitTransaction(s);
		s.clear();
		StatelessSession st = HibernateUtils.openStatelessSession(sf);
		// The same query runs again and its result is written through a stateless session with dan
		// as updater; s is closed only after this call.
		HibernateUtils.customSaveOrUpdate(st, read.iterate().next(), "dan");
		HibernateUtils.close(s);

		TestTypes back = HibernateUtils.getEntity(st, TestTypes.class, t.getId());
		// ann created t, and three later writes by bob, cy and dan raised the version from 0 to 3,
		// while the creation user stays ann.
		assertEquals("ann dan 3", back.getAuditor().getCreationUser() + " " + back.getAuditor().getUpdateUser() + " " + back.getVersion());
		// Matches v's row and its history copy: "one0ann" is the copy of ann's first state and
		// "two1bob" the live row after bob's update.
		List<?> versions = HibernateUtils.createQuery(st, "select name || version || auditor.creationUser from TestVersioned where id = :id or auditor.refId = :id order by version")
				.setLong("id", v.getId()).list();
		assertEquals("[one0ann, two1bob]", versions.toString());
		// Removing the row keeps TestTypes to a single row for the uniqueResult read of W_L in the
		// column-type test.
		st.delete(back);
		HibernateUtils.close(st);
	}

	@Test
	public void customColumnTypesStoreAndReadBack() throws Exception {
		// Date(1000) is one second after the epoch, and the W_L column is later read back as 1000.
		Date when = new Date(1000);
		HashMap table = new HashMap(), strings = new HashMap(), multiple = new HashMap();
		table.put("BOOLEAN1", true);
		table.put("LONG1", 7L);
		table.put("DOUBLE1", 1.5);
		table.put("TIMESTAMP1", when);
		table.put("VERYLONGSTRING1", "v");
		strings.put("SHORTSTRING1", "s");
		strings.put("LONGSTRING1", "l");
		multiple.putAll(table);
		multiple.put("CHAR1", 'c');
		TestTypes t = new TestTypes();
		t.setWhen(when);
		t.setTable(table);
		t.setStrings(strings);
		t.setMultiple(multiple);
		StatelessSession st = HibernateUtils.openStatelessSession(sf);
		st.insert(t);
		TestTypes back = HibernateUtils.getEntity(st, TestTypes.class, t.getId());
		assertEquals(Arrays.asList(when, table, strings, multiple),
				Arrays.asList(back.getWhen(), back.getTable(), back.getStrings(), back.getMultiple()));
		assertEquals("1000", String.valueOf(HibernateUtils.createSQLQuery(st, "select W_L from TestTypes").uniqueResult()));
		HibernateUtils.close(st);

		// As the asserts show, property index 10 addresses LONG1 and index 0 addresses BOOLEAN1; a
		// null value clears the entry.
		new DynamicTable().setPropertyValue(table, 10, 8L);
		assertEquals(8L, table.get("LONG1"));
		new DynamicTable().setPropertyValue(table, 0, null);
		assertNull(table.get("BOOLEAN1"));
		// the second-level cache keeps its own copy of the map
		for (CompositeUserType type : new CompositeUserType[] { new DynamicTable(), new DynamicStringTable(), new MultipleDynamicTable() }) {
			Serializable cached = type.disassemble(table, null);
			table.put("LONG1", 9L);
			((HashMap) type.assemble(cached, null, null)).put("LONG1", 10L);
			assertEquals(8L, ((HashMap) type.assemble(cached, null, null)).get("LONG1"));
			table.put("LONG1", 8L);
		}
		try {
			// A String in the Long slot throws ClassCastException.
			new DynamicTable().setPropertyValue(table, 10, "eight");
			fail();
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void lynxDialectGivesTinyintForBooleans() {
		String[] script = new AnnotationConfiguration().addAnnotatedClass(Application.class).addAnnotatedClass(Config.class)
				.generateSchemaCreationScript(new MySQLInnoDBLynxDialect());
		// The generated DDL for Config's boolean value column uses tinyint(1) under this dialect.
		assertTrue(Arrays.toString(script).contains("BOOLEANVALUE tinyint(1)"));
	}

	@Test
	public void allProjectEntitiesTablesAreCreated() {
		// configure() reads the default Hibernate configuration; the drop runs first, then execute
		// with justCreate true only creates, and an empty exception list means every table was
		// created.
		SchemaExport export = new SchemaExport(new AnnotationConfiguration().configure());
		export.drop(false, true);
		export.execute(false, true, false, true);
		assertEquals("[]", export.getExceptions().toString());
	}
}
