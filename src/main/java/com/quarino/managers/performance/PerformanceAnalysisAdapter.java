package com.quarino.managers.performance;

/**
 * In DefaultPerformanceManager, times are wall-clock milliseconds and the start time is that of
 * the latest start.
 */
public interface PerformanceAnalysisAdapter {
	/**
	 * Gets the measure name.
	 * 
	 * @return the measureName
	 */
	public String getMeasureName();

	/**
	 * Gets the start time.
	 * 
	 * @return the startTime
	 */
	public long getStartTime();

	/**
	 * Gets the total time.
	 * 
	 * @return the totalTime
	 */
	public long getTotalTime();

	/**
	 * Gets the total iterations.
	 * 
	 * @return the totalIterations
	 */
	public long getTotalIterations();
}
