/*
 * Drives the Hibernate nodes against the fixture's shared "fpmdb" resource. FpmFixture.count opens
 * its own session, so it sees only committed rows. The tests share one H2 database, which is why
 * each one uses its own name prefix (w, r, b, c, e) to keep its counts apart.
 */
package com.quarino.fpm.nodes.hibernate;

import static com.quarino.fpm.FpmFixture.count;
import static com.quarino.fpm.FpmFixture.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quarino.fpm.TestJob;
import com.quarino.fpm.nodes.ExceptionNode;
import com.quarino.fpm.nodes.hibernate.HibernateStandardRead.HibernateReadModes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class HibernateNodesTest {

	@Test
	public void writeNodesSaveUpdateSaveOrUpdateAndDeleteThenCommit() throws Exception {
		// One commit node is the out node of all four write nodes, so each process() call commits
		// its own operation.
		HibernateStandardCommit commit = new HibernateStandardCommit();
		commit.setDataSource(db);
		HibernateStandardSave save = new HibernateStandardSave();
		save.setDataSource(db);
		save.connectNodeToOut(commit);
		HibernateStandardUpdate update = new HibernateStandardUpdate();
		update.setDataSource(db);
		update.connectNodeToOut(commit);
		HibernateStandardSaveOrUpdate saveOrUpdate = new HibernateStandardSaveOrUpdate();
		saveOrUpdate.setDataSource(db);
		saveOrUpdate.connectNodeToOut(commit);
		HibernateStandardDelete delete = new HibernateStandardDelete();
		delete.setDataSource(db);
		delete.connectNodeToOut(commit);

		TestJob job = new TestJob("w1");
		save.process(job);
		assertEquals(1, count("from TestJob where name='w1'"));
		job.setName("w2");
		// job kept the generated id from save, so update changes that same row from w1 to w2.
		update.process(job);
		assertEquals(1, count("from TestJob where name='w2'"));
		// A new transient job is expected to be inserted.
		saveOrUpdate.process(new TestJob("w3"));
		assertEquals(1, count("from TestJob where name='w3'"));
		delete.process(job);
		// Only the w2 row goes; w3 stays in the table.
		assertEquals(0, count("from TestJob where name='w2'"));
	}

	@Test
	public void readNodeHandsOnAnIteratorInEachMode() throws Exception {
		// The rows are saved and committed first, so the read node's query can find them.
		for (String name : new String[] { "r1", "r2", "r3" })
			db.getCurrentInstance().save(new TestJob(name));
		db.commitCurrentInstance();
		HibernateStandardRead<Object, TestJob> read = new HibernateStandardRead<Object, TestJob>();
		read.setResource(db);
		// :par0 is bound from the first parameter, "r%", and the ordering by name fixes the
		// expected order r1, r2, r3.
		read.setQuery("from TestJob where name like :par0 order by name");
		read.setParameters(Arrays.<Object>asList("r%"));
		read.setEntityClass(TestJob.class);
		read.setEntityIdField("id");
		List<Object> out = new ArrayList<Object>();
		read.connectNodeToOut(out::add);
		// One iterator is expected per mode, each over r1..r3. The assertions below take
		// out.get(3) as the limited run, so they assume HibernateReadModes has three values.
		for (HibernateReadModes mode : HibernateReadModes.values()) {
			read.setReadMode(mode);
			read.process(null);
		}
		// The cap of two results is kept by the node, so this run yields only r1 and r2 in the
		// last read mode.
		read.setNumResults(2);
		read.process(null);
		for (Object result : out.subList(0, 3))
			assertEquals("r1 r2 r3 ", names(result));
		assertEquals("r1 r2 ", names(out.get(3)));
	}

	private static String names(Object _iterator) {
		String reply = "";
		// Reading drains the iterator, so each result can be checked only once.
		for (Iterator<?> it = (Iterator<?>) _iterator; it.hasNext();)
			reply += ((TestJob) it.next()).getName() + " ";
		return reply;
	}

	@Test
	public void batchUpdateHandsOnTheRowCount() throws Exception {
		db.getCurrentInstance().save(new TestJob("b1"));
		db.getCurrentInstance().save(new TestJob("b2"));
		HibernateStandardBatchUpdate update = new HibernateStandardBatchUpdate();
		update.setResource(db);
		// A list bound to :par1 is expanded into the IN clause, and :par0 becomes "b0". The out
		// node receives the count of updated rows, 2.
		update.setQuery("update TestJob set name=:par0 where name in (:par1)");
		update.setParameters(Arrays.<Object>asList("b0", Arrays.asList("b1", "b2")));
		List<Object> out = new ArrayList<Object>();
		update.connectNodeToOut(out::add);
		update.process(null);
		// The commit comes after the update so that count, with its separate session, sees both b0
		// rows.
		db.commitCurrentInstance();
		assertEquals(Arrays.asList(2), out);
		assertEquals(2, count("from TestJob where name='b0'"));
	}

	@Test
	public void commitEveryNthMessageAndRollbackTheRest() throws Exception {
		HibernateStandardCommit commit = new HibernateStandardCommit();
		commit.setDataSource(db);
		// Every second message is committed. c1 and c2 are committed when c2 arrives, c3 stays
		// pending, the rollback discards it, and two rows remain.
		commit.setCommitEvery(2);
		HibernateStandardSave save = new HibernateStandardSave();
		save.setDataSource(db);
		save.connectNodeToOut(commit);
		for (String name : new String[] { "c1", "c2", "c3" })
			save.process(new TestJob(name));
		HibernateStandardRollback rollback = new HibernateStandardRollback();
		rollback.setDataSource(db);
		rollback.process(null);
		assertEquals(2, count("from TestJob where name like 'c%'"));
	}

	@Test
	public void exceptionRollbackNodeRethrowsUnlessToldToStop() throws Exception {
		ExceptionRollbackNode rollback = new ExceptionRollbackNode();
		rollback.setDataSource(db);
		ExceptionNode<Object> failure = new ExceptionNode<Object>();
		failure.setExceptionMessage("boom");
		// The failure's exception exit goes to the rollback node, which discards the pending save
		// of e1 and rethrows "boom" out of save.process.
		failure.connectNodeToException(rollback);
		HibernateStandardSave save = new HibernateStandardSave();
		save.setDataSource(db);
		save.connectNodeToOut(failure);
		try {
			save.process(new TestJob("e1"));
			fail();
		} catch (Exception e) {
			assertEquals("boom", e.getMessage());
		}
		// With stopExceptionHandling set, e2 is rolled back without a rethrow, so the later commit
		// has no e row to write and the count is 0.
		rollback.setStopExceptionHandling(true);
		save.process(new TestJob("e2"));
		db.commitCurrentInstance();
		assertEquals(0, count("from TestJob where name like 'e%'"));
	}
}
