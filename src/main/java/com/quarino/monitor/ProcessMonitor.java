/*
 * Tracks progress toward a total and, when given a parent monitor, scales it into rate units on
 * that parent. setTotal must come before incrementProgress so the conversion rate is set.
 * Fractions carry over in currentRest, and end tops the parent up to exactly rate.
 */
package com.quarino.monitor;

public class ProcessMonitor implements ProcessMonitorAdapter {
	
	private long				rate 				= 1L;
	private long				end 				= 0L;
	private volatile long		currentProgress		= 0L;
	private double				conversionRate		= 0.0d;
	private ProcessMonitorAdapter macroMonitor		= null;
	private double				currentRest			= 0.0d;
	private long				forwarded			= 0L;
	
	public ProcessMonitor() {
		rate	= 1;
	}
		
	public ProcessMonitor(ProcessMonitorAdapter _macroMonitor, long _rate) {
		this.macroMonitor	= _macroMonitor;
		this.rate 			= (_rate > 0L) ? _rate : 1L;
	}

	/**
	 * Increment progress.
	 * @param _progress
	 */
	public void incrementProgress(long _progress) {
		currentProgress += _progress;
		if (macroMonitor != null) { 
			long newValue = 0l;
			// Once progress reaches end, nothing more is forwarded until end() sends the
			// remainder.
			if (end > currentProgress) {
				// With rate 10 and total 3, each unit converts to 3.33, so this forwards 3, then
				// 3, then 0, and end() sends 4.
				double fullConvertedProgress = (conversionRate * _progress);
				newValue = (long) fullConvertedProgress;
				currentRest += fullConvertedProgress - newValue;
				long wholeRest = (long)currentRest;
				if (wholeRest > 0L) {
					newValue += wholeRest;
					currentRest -= wholeRest;
				}
			}
			forwarded += newValue;
			macroMonitor.incrementProgress(newValue);
		}
	}
	
	public void setTotal(long _total) {
		// A non-positive total falls back to rate, giving a conversion rate of 1.
		end = (_total > 0L ) ? _total : rate;
		if (macroMonitor != null) {
			conversionRate = ((double)this.rate)/end;
		}
	}
	
	public void end() {
		if (macroMonitor != null) {
			// Sends the parent whatever is left to reach rate units, based on what was forwarded.
			macroMonitor.incrementProgress(this.rate - forwarded);
			forwarded = this.rate;
		}
		currentProgress = end;
	}
	
	public synchronized long getCurrentProgress() {
		return currentProgress;
	}
}
