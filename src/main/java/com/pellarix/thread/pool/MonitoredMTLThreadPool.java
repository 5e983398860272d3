/*
 * Pool that registers every thread it creates with a TaskMasterMonitor, by hooking the factory
 * method that the base pool calls from createNewThreads.
 */
package com.pellarix.thread.pool;

import com.pellarix.thread.MTLThread;
import com.pellarix.thread.MTLThreadType;
import com.pellarix.thread.TaskStack;
import com.pellarix.thread.monitor.TaskMasterMonitor;

public class MonitoredMTLThreadPool extends BasicMTLThreadPool {
	private final TaskMasterMonitor mMonitor;
	
	public MonitoredMTLThreadPool(final int maxThreads, final MTLThreadType threadType, final boolean threadPerTask,
			final TaskStack taskStack, final TaskMasterMonitor monitor) {
		super(maxThreads, threadType, threadPerTask, taskStack);
		mMonitor = monitor;
	}
	
	@Override
	protected MTLThread createNewThread() {
		MTLThread thread = super.createNewThread();
		// Registered before the base pool adds the thread to its busy list and starts it.
		mMonitor.register(thread);
		return thread;
	}
}
