/*
 * Keeps a running total of elapsed time for each named measurement. startAnalysis creates or
 * restarts a PerformanceAnalysis stored in a HashMap by name, endAnalysis adds the time since that
 * start and counts one iteration, and toString lists them all. Calls are expected in start/end
 * pairs per name.
 */
package com.quarino.managers.performance;

import java.util.HashMap;
import java.util.Map;

public class DefaultPerformanceManager implements PerformanceManagerAdapter {

	protected class PerformanceAnalysis implements PerformanceAnalysisAdapter {
		protected String	measureName		= null;
		protected long		startTime		= 0L;
		protected long		totalTime		= 0L;
		protected long 		totalIterations = 0L;
		
		/**
		 * Starting in the constructor lets the first startAnalysis for a name both register and
		 * time it.
		 */
		protected PerformanceAnalysis(String _measureName) {
			measureName = _measureName;
			
			start();
		}
		
		protected void start() {
			startTime = System.currentTimeMillis();
		}
		
		protected void end() {
			// Adds the time since the latest start; for example, a start at 1000 ms and an end at
			// 1250 ms adds 250 and one iteration.
			totalTime += (System.currentTimeMillis() - startTime);
			totalIterations++;
		}
		
		public String getMeasureName() {
			return measureName;
		}
		
		public long getStartTime() {
			return startTime;
		}
		
		public long getTotalTime() {
			return totalTime;
		}
		
		public long getTotalIterations() {
			return totalIterations;
		}
		
		public String toString() {
			StringBuilder builder = new StringBuilder(measureName);
			builder.append(" -> total time spent=");
			builder.append(totalTime);
			builder.append("ms total iterations=");
			builder.append(totalIterations);
			builder.append(" time per iteration=");
			// Integer average guarded against zero iterations: 250 ms over 3 iterations prints 83.
			builder.append((totalIterations > 0) ? (totalTime / totalIterations) : 0L);
			builder.append("ms");
			
			return builder.toString();
		}
	}
	
	private Map<String, PerformanceAnalysis>	measures	= null;
	
	public DefaultPerformanceManager() {
		measures = new HashMap<String, PerformanceAnalysis>();
	}
	
    public void resetAnalysis(String _analysis) {
        // The next startAnalysis for this name creates a fresh entry with zero totals.
        measures.remove(_analysis);
    }
	
    public void startAnalysis(String _analysis) {
    	PerformanceAnalysis measure = null;
    	
        if ((measure = measures.get(_analysis)) != null) {
        	measure.start();
        } else {
        	measures.put(_analysis, new PerformanceAnalysis(_analysis));
        }
    }
    public void endAnalysis(String _analysis) {
    	PerformanceAnalysis measure = measures.get(_analysis);
    	
    	// An end with no matching start, or one after a reset, is ignored.
    	if (measure != null) {
    		measure.end();
    	}
    }
	
	public String toString() {
		StringBuilder builder = new StringBuilder("Measured time:");
		
		for (PerformanceAnalysisAdapter measure : measures.values()) {
			builder.append("\n\t");
			builder.append(measure);
		}
		
		return builder.toString();
	}
}
