/*
 * Produces ScheduledEvent instances on a cron schedule through a Quartz job and cron trigger
 * registered with the scheduler of the application domain's execution context. init must run
 * first: it builds the job and trigger from the node's unique path and puts this producer in the
 * job data map, where the static job classes read it back on each firing. start, stop and pause
 * translate the execution state into scheduling, resuming, deleting or pausing that job.
 */
package com.quarino.fpm.events;

import com.lynxit.fpm.FPMUtils;
import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.EventProducerSupport;
import com.lynxit.fpm.events.scheduler.ScheduledEvent;
import com.lynxit.fpm.process.ExecutionState;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.StatefulJob;

@NodeBeautifier(description = "StandardEventProducer", category = "LynxFramework")
public class StandardEventProducer extends EventProducerSupport<ScheduledEvent> {
	
	private static final Logger logger_ = Logger.getLogger(StandardEventProducer.class);

	private JobDetail triggerJob_;
	
	private CronTrigger trigger_;
	
	private String cronExpression_;

	private boolean allowMultiThreading = false;
	
	@ConfigParam(required = true, defaultValue="false")
	public boolean isAllowMultiThreading() {
		return allowMultiThreading;
	}

	public void setAllowMultiThreading(boolean multipleThreading) {
		this.allowMultiThreading = multipleThreading;
	}

	public StandardEventProducer(String id) throws SchedulerException {
		super(id);
	}

	
	@Override
	public void init() throws Exception { 
		super.init();

		String uniqueId = FPMUtils.getUniquePath(this);

		String jobId = uniqueId +"/Job";
		String triggerId = uniqueId+"/Trigger";

		if (allowMultiThreading) {
			// Both job classes are StatefulJob, so Quartz does not overlap two firings of this
			// job. The threaded variant differs only in not waiting for the event to be handled.
			triggerJob_ = new JobDetail(jobId,"DEFAULT",CallbackJobThreads.class);
		} else {
			triggerJob_ = new JobDetail(jobId,"DEFAULT",CallbackJobUniqueProcess.class);
		}
		
		// The job classes reach this producer only through this entry under the key
		// triggerListener.
		triggerJob_.getJobDataMap().put("triggerListener",this);
		
		trigger_ = new CronTrigger(triggerId,"DEFAULT");
		// Applies the expression stored by any earlier setCronExpression call, since that call
		// skips the trigger while it is still null.
		trigger_.setCronExpression(cronExpression_);
	}

	

	private Scheduler getScheduler() {
		return getApplicationDomain().getExecutionContext().getScheduler();
	}


	/**
	 * Schedule this {@link StandardEventProducer} to be run as a {@link StatefulJob}.
	 */
	public void start() throws Exception {
		// From STOPPED the job is newly scheduled, and from PAUSED it is resumed. In any other
		// state nothing is scheduled, but the state is still set to STARTED.
		if (isStopped()) {
			this.getScheduler().scheduleJob(triggerJob_,trigger_);
			if (logger_.isDebugEnabled()) {
				logger_.debug("job "+triggerJob_.getFullName()+" scheduled, next event will be produced on "+trigger_.getNextFireTime() );
			}
		} else if (isPaused()) {
			this.getScheduler().resumeJob(triggerJob_.getName(), triggerJob_.getGroup());
			if (logger_.isDebugEnabled()) {
				logger_.debug("job "+triggerJob_.getFullName()+" resumed, next event will be produced on "+trigger_.getNextFireTime() );
			}
		
		}
		setExecutionState(ExecutionState.STARTED);
	}


	/**
	 * Unschedule this {@link StandardEventProducer} thus preventing the associated {@link StatefulJob} to run.
	 */
	public void stop() throws Exception {
		// deleteJob also removes the job's trigger, so a later start or pause schedules both
		// again.
		if (!isStopped()) {
			this.getScheduler().deleteJob(triggerJob_.getName(),triggerJob_.getGroup());
		} else {
			logger_.warn("InputAdapter already stopped");
		}
		setExecutionState(ExecutionState.STOPPED);
	}


	public void pause() throws Exception {
		// Pausing from STOPPED first schedules the job so there is something to pause; a later
		// start then resumes it rather than scheduling it again.
		if (isStopped()) { // re-schedule if stopped
			this.getScheduler().scheduleJob(triggerJob_,trigger_);
		}
		this.getScheduler().pauseJob(triggerJob_.getName(),triggerJob_.getGroup());
		setExecutionState(ExecutionState.PAUSED);
	}
	
	




	public void setCronExpression(String cronExpression)  throws ParseException, SchedulerException {
		this.cronExpression_ = cronExpression;
		// Before init the trigger is null, so the expression is only stored. A parse failure is
		// rethrown with the expression added to the message and the same error offset.
		if (trigger_!=null) {
			try {
				trigger_.setCronExpression(cronExpression);
			} catch (ParseException e) {
				throw new ParseException("Invalid cron expression '"+cronExpression+"', "+e.getMessage(),e.getErrorOffset());
			}
		}
		// While the job is scheduled, the changed trigger replaces the registered one, so the new
		// expression takes effect at once.
		if (!isStopped()) {
			this.getScheduler().rescheduleJob(trigger_.getName(),trigger_.getGroup(),trigger_);
		}
	}

	@ConfigParam(required = true)
	public String getCronExpression() {
		return cronExpression_;
	}
	
	public Date getNextEventTime() {
		return trigger_.getNextFireTime();
	}

	/**
	 * Job that fires a {@link ScheduledEvent} for the {@link StandardEventProducer} instance
	 * and waits for its execution.
	 */
	public static class CallbackJobUniqueProcess implements StatefulJob {
		
		public void execute(final JobExecutionContext context) {
			StandardEventProducer eventProducerInstance = (StandardEventProducer)context.getJobDetail().getJobDataMap().get("triggerListener");
			ScheduledEvent event = new ScheduledEvent(eventProducerInstance);
			eventProducerInstance.fireEventAndWaitExecution(event);
		}
	}
	
	/**
	 * Job that fires a {@link ScheduledEvent} for the {@link StandardEventProducer} instance
	 * without waiting for its execution.
	 */
	public static class CallbackJobThreads implements StatefulJob {
		
		public void execute(final JobExecutionContext context) {
			StandardEventProducer eventProducerInstance = (StandardEventProducer)context.getJobDetail().getJobDataMap().get("triggerListener");
			ScheduledEvent event = new ScheduledEvent(eventProducerInstance);
			eventProducerInstance.fireEvent(event);
		}
	}
	


}
