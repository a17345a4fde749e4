/*
 * Checks that a ProcessMonitor fed by a MonitorizedInputStream counts every byte read through
 * array reads. It also checks that its parent adapter receives the child's whole share once the
 * child ends, even when end() is called twice. Counter is the recording adapter that other tests
 * reuse.
 */
package com.quarino.monitor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import com.quarino.monitor.io.MonitorizedInputStream;

public class ProcessMonitorTest {

	/** Sums what a monitor is given and counts its end() calls. */
	public static class Counter implements ProcessMonitorAdapter {
		/**
		 * total starts at -2, a value no test here passes to setTotal, so an assertion can tell
		 * whether setTotal was called.
		 */
		public long total = -2, progress = 0;
		public int ends = 0;
		public void incrementProgress(long _progress) { progress += _progress; }
		public void setTotal(long _total) { total = _total; }
		public void end() { ends++; }
	}

	@Test
	public void aMonitoredStreamCountsArrayReadsAndTheParentGetsItsWholeRateAtTheEnd() throws Exception {
		Counter parent = new Counter();
		// The child is given 100 units of the parent's progress, and the parent is expected to
		// hold exactly 100 after the child ends.
		ProcessMonitor child = new ProcessMonitor(parent, 100);
		child.setTotal(1000);
		InputStream in = new MonitorizedInputStream(new ByteArrayInputStream(new byte[1000]), child);
		byte[] buffer = new byte[300];
		// A 300-byte buffer over 1000 bytes gives reads of 300, 300, 300 and 100, so the final
		// partial read must be counted too.
		while (in.read(buffer, 0, buffer.length) > 0) {
		}
		in.close();
		assertEquals(1000, child.getCurrentProgress());
		child.end();
		// The second end() must not pass the share on again, so parent.progress stays at 100.
		child.end();
		assertEquals(100, parent.progress);
	}
}
