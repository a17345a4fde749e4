package com.quarino.monitor;

/**
 * Monitors processes progress.
 * Sets a total value and then monitor the progress of the process.
 */
public interface ProcessMonitorAdapter {
	
	/**
	 * Increment the process progress.
	 * @param _progress Value of the progress that you want increment.
	 */
	public void incrementProgress(long _progress);
	
	/**
	 * Set the value of the total of the process.
	 * @param _total Total value.
	 */
	public void setTotal(long _total);

	
	/**
	 * Tell to the monitor that the process is completed. 
	 */
	public void end();
	
}
