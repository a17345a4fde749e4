/*
 * Tests the two event producers by connecting a lambda as each producer's out node and waiting
 * with latches or polling loops. The cron tests check overlap between runs and rescheduling after
 * start. The file test expects exactly one event, for a file created after start in a temporary
 * directory.
 */
package com.quarino.fpm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lynxit.fpm.events.fileevents.FileCreatedEvent;

/**
 * Events from the engine's Quartz scheduler and from a watched directory.
 */
public class EventProducersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each event takes longer than the cron period: a unique process waits for the run to end
	 * before the next event, multithreading lets them overlap.
	 */
	@Test
	public void cronEventsWaitForTheRunUnlessMultiThreading() throws Exception {
		// The same scenario runs twice, serialized first and multithreaded second, each time with
		// a new producer whose name is "cronfalse" or "crontrue".
		for (boolean multiThreading : new boolean[] { false, true }) {
			AtomicInteger running = new AtomicInteger();
			// most keeps the highest number of handlers running at once, updated atomically with
			// Math::max.
			AtomicInteger most = new AtomicInteger();
			// The latch waits for two handler starts. The period is 1 s and each handler sleeps
			// 1.5 s. When runs are serialized, the second start comes after the first run ends, so
			// most stays 1. When runs may overlap, the second fires at about 1 s while the first
			// is still sleeping, so most reaches 2.
			CountDownLatch started = new CountDownLatch(2);
			StandardEventProducer producer = new StandardEventProducer("cron" + multiThreading);
			producer.setCronExpression("0/1 * * * * ?");
			producer.setAllowMultiThreading(multiThreading);
			producer.connectNodeToOut(_event -> {
				most.accumulateAndGet(running.incrementAndGet(), Math::max);
				started.countDown();
				Thread.sleep(1500);
				running.decrementAndGet();
			});
			producer.init();
			producer.start();
			// Six seconds leave room for two starts even when each run must wait for the previous
			// one.
			assertTrue(started.await(6, TimeUnit.SECONDS));
			producer.stop();
			assertEquals(multiThreading ? 2 : 1, most.get());
		}
	}

	/**
	 * A started producer follows a new expression: the first one fires only in 2099.
	 */
	@Test
	public void aStartedProducerFollowsANewCronExpression() throws Exception {
		CountDownLatch fired = new CountDownLatch(1);
		StandardEventProducer producer = new StandardEventProducer("rescheduled");
		// This expression's first firing lies far in the future, so no event can come from it
		// during the test.
		producer.setCronExpression("0 0 0 1 1 ? 2099");
		producer.connectNodeToOut(_event -> fired.countDown());
		producer.init();
		producer.start();
		try {
			// The latch is released only if the running producer switches to the per-second
			// expression.
			producer.setCronExpression("0/1 * * * * ?");
			assertTrue(fired.await(5, TimeUnit.SECONDS));
		} finally {
			producer.stop();
		}
	}

	@Test
	public void oneEventPerFileCreatedAfterStart() throws Exception {
		File directory = folder.newFolder();
		// old.txt exists before the producer starts and is expected to produce no event.
		FileUtils.write(new File(directory, "old.txt"), "old");
		// The list is written from the producer's thread and read by the test thread.
		List<File> events = new CopyOnWriteArrayList<File>();
		StandardFileCreatedEventproducer producer = new StandardFileCreatedEventproducer("files");
		producer.setDirectory(directory.getPath());
		producer.setPollingPeriod(50);
		producer.connectNodeToOut(_event -> events.add(((FileCreatedEvent) _event).getFile()));
		producer.start();
		try {
			File created = new File(directory, "new.txt");
			FileUtils.write(created, "new");
			// The loop waits up to 100 × 50 ms = 5 s for the first event. The extra 300 ms then
			// gives a duplicate event time to show up before the assertion.
			for (int i = 0; i < 100 && events.isEmpty(); i++)
				Thread.sleep(50);
			Thread.sleep(300);
			assertEquals(Collections.singletonList(created), events);
			assertTrue(created.exists());
		} finally {
			producer.stop();
		}
	}
}
