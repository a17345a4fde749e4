/*
 * Checks that a stateless resource over the fixture database keeps a committed insert and drops a
 * rolled-back one, so of rows sl1 and sl2 only sl1 matches the name prefix count.
 */
package com.quarino.fpm.resources;

import static com.quarino.fpm.FpmFixture.count;
import static org.junit.Assert.assertEquals;

import com.quarino.fpm.FpmFixture;
import com.quarino.fpm.TestJob;

import org.junit.Test;

public class HibernateStatelessResourceTest {

	@Test
	public void statelessSessionsCommitAndRollBack() throws Exception {
		HibernateStatelessResource resource = new HibernateStatelessResource("stateless");
		resource.setResource(FpmFixture.db);
		resource.getCurrentInstance().insert(new TestJob("sl1"));
		resource.commitCurrentInstance();
		resource.getCurrentInstance().insert(new TestJob("sl2"));
		resource.rollbackCurrentInstance();
		resource.closeCurrentInstance();
		assertEquals(1, count("from TestJob where name like 'sl%'"));
	}
}
