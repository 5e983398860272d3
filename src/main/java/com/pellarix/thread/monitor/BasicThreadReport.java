/*
 * Captures a thread's name, description and status at construction and pairs them with the
 * runnable report passed in.
 */
package com.pellarix.thread.monitor;

import com.pellarix.thread.MTLThread;

public class BasicThreadReport extends AbstractThreadingReport implements
		ThreadReport {
	private final RunnableReport mRunnableReport;

	public BasicThreadReport(MTLThread thread, RunnableReport runnableReport) {
		super(thread.getIDName(), thread.getIDDescription(), thread.getStatus());
		mRunnableReport = runnableReport;
	}

	public RunnableReport getRunnableReport() {
		return mRunnableReport;
	}
}
