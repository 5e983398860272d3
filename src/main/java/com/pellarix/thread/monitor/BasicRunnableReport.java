/*
 * Concrete runnable report that only passes its name, description and status to the shared base.
 */
package com.pellarix.thread.monitor;

import com.pellarix.common.env.MTLStatus;

public class BasicRunnableReport extends AbstractThreadingReport implements
		RunnableReport {

	public BasicRunnableReport(String name, String description,
			MTLStatus status) {
		super(name, description, status);
	}
}
