/*
 * Stand-in for the process engine's execution context (com.lynxit.fpm), which no registry serves:
 * it owns the engine's Quartz scheduler, started on first use (no update check, 5 threads).
 */
package com.lynxit.fpm.process;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class ExecutionContext {
	private Scheduler scheduler = null;

	public synchronized Scheduler getScheduler() {
		try {
			if (scheduler == null) {
				Properties properties = new Properties();
				properties.setProperty("org.quartz.scheduler.instanceName", "FPMScheduler");
				properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
				properties.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
				properties.setProperty("org.quartz.threadPool.threadCount", "5");
				scheduler = new StdSchedulerFactory(properties).getScheduler();
				scheduler.start();
			}
			return scheduler;
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}
}
