package com.quarino.managers.performance;

/**
 * Provides performance manage functions.
 */
public interface PerformanceManagerAdapter {
	/**
	 * Reset the measure.
	 * @param _analysis
	 */
	public void resetAnalysis(String _analysis);
	
	/**
	 * Start the measure.
	 * @param _analysis
	 */
	public void startAnalysis(String _analysis);
	
	/**
	 * End the measure.
	 * @param _analysis
	 */
	public void endAnalysis(String _analysis);
}
