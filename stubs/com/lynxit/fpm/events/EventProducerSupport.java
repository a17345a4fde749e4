/*
 * Stand-in for the process engine's event producer base (com.lynxit.fpm), which no registry serves.
 * It keeps the execution state and hands each fired event to the node connected to it, in a new
 * run (thread, business process) whose resource instances are closed when it ends.
 */
package com.lynxit.fpm.events;

import com.lynxit.fpm.nodes.OutputConnectable;
import com.lynxit.fpm.process.ApplicationDomain;
import com.lynxit.fpm.process.BusinessProcess;
import com.lynxit.fpm.process.ExecutionState;
import com.lynxit.fpm.resources.ResourcesManager;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public abstract class EventProducerSupport<E extends Event> implements EventProducer {
	private static final Logger logger = Logger.getLogger(EventProducerSupport.class);

	private final String id;
	private ExecutionState executionState = ExecutionState.STOPPED;
	private OutputConnectable<? super E> nodeConnectedToOut = null;

	public EventProducerSupport(String _id) {
		this.id = _id;
	}

	public String getId() {
		return id;
	}

	public void init() throws Exception {
	}

	public boolean isStopped() {
		return executionState == ExecutionState.STOPPED;
	}

	public boolean isPaused() {
		return executionState == ExecutionState.PAUSED;
	}

	public void setExecutionState(ExecutionState _state) {
		this.executionState = _state;
	}

	public void fireEvent(E _event) {
		run(_event);
	}

	/**
	 * Returns when the run of the event has ended.
	 */
	public void fireEventAndWaitExecution(E _event) {
		try {
			run(_event).join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private Thread run(final E _event) {
		Thread reply = new Thread(() -> {
			BusinessProcess.setCurrent(new BusinessProcess(null));
			try {
				nodeConnectedToOut.process(_event);
			} catch (Exception e) {
				logger.error("Event of producer " + id + " failed", e);
			} finally {
				ResourcesManager.getInstance().closeCurrentInstances();
				BusinessProcess.setCurrent(null);
			}
		});
		reply.start();
		return reply;
	}

	public OutputConnectable<? super E> getNodeConnectedToOut() {
		return nodeConnectedToOut;
	}

	public void connectNodeToOut(OutputConnectable<? super E> _node) {
		this.nodeConnectedToOut = _node;
	}

	public ApplicationDomain getApplicationDomain() {
		return ApplicationDomain.getInstance();
	}

	public String getCategoryName() {
		return "EventProducers";
	}

	public String getCategoryDisplayName() {
		return "Event producers";
	}

	public String getTypeName() {
		return getClass().getSimpleName();
	}

	public ObjectName getParentObjectName() {
		return null;
	}
}
