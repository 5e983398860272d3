package com.pellarix.thread.monitor;

/**
 * Status report for one thread.
 */
public interface ThreadReport extends ThreadingReport {
	/**
	 * Includes info on the runnable that was running at that time.
	 * 
	 * @return RunnableReport
	 */
	public RunnableReport getRunnableReport();
}
