/*
 * Runs one held task on its own thread and tells an ImmortalTaskMaster when it ends, whether the
 * task returned or threw. The ID strings and the report read the holder's name and status under
 * the holder's own monitor, so each one is a consistent snapshot. The factory builds either this
 * class or the debug subclass, which overrides processTask to rename the thread.
 */
package com.pellarix.thread.pool;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.thread.ImmortalTaskMaster;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLThread;
import com.pellarix.thread.TaskHolder;
import com.pellarix.thread.TaskRunningThread;
import com.pellarix.thread.monitor.BasicRunnableReport;
import com.pellarix.thread.monitor.BasicThreadReport;
import com.pellarix.thread.monitor.RunnableReport;
import com.pellarix.thread.monitor.ThreadReport;

public class ImmortalTaskRunningThread extends MTLThread implements TaskRunningThread {
	// *******************************************************************
	//                                                  Variables
	// *******************************************************************
	private static int mInstanceCount = 0;
	
	private final ImmortalTaskMaster mImmortalTaskMaster;
	/**
	 * The one task this thread runs. It is disposed when run ends but can still be read through
	 * getCurrentTask.
	 */
	private final TaskHolder mImmortalTask;
	
	
	// *******************************************************************
	//                                                 Initialization
	// *******************************************************************
	ImmortalTaskRunningThread(final TaskHolder task, final ImmortalTaskMaster immortalTaskMaster) {
		super("ImmortalTaskRunningThread " + mInstanceCount++);
		// Set to non-daemon here, so the JVM does not exit while the task is running.
		setDaemon(false);
		mImmortalTaskMaster = immortalTaskMaster;
		mImmortalTask = task;
	}
	
	
	// *******************************************************************
	//                                            Public Implementation
	// *******************************************************************
	@Override
	public final String getIDName() {
		String info;
		synchronized(mImmortalTask) {
			info = ": " + mImmortalTask.getIDName();
		}
		return super.getIDName() + info;
	}
	
	@Override
	public final String getIDDescription() {
		final StringBuilder sb = new StringBuilder();
		synchronized(mImmortalTask) {
			sb.append("CurrentTask: ");
			sb.append(mImmortalTask.getIDName());
			sb.append(' ');
			sb.append(mImmortalTask.getStatus());	
		}
		return sb.toString();
	}
	
	@Override
	public final ThreadReport getThreadReport() {
		RunnableReport rr;
		synchronized(mImmortalTask) {
			rr = new BasicRunnableReport(mImmortalTask.getIDName(), mImmortalTask.getIDDescription(), mImmortalTask.getStatus());
		}
		// Unlike the pool threads, this always carries a task report, because the held task never
		// changes.
		return new BasicThreadReport(this, rr);
	}
	
	/**
	 * Runs the single held task; once it returns this thread is finished.
	 */
	@Override
	public final void run() {
		setStatus(MTLStatus.ACTIVE);
		try {
			processTask(mImmortalTask.getTask());
			DisposeUtils.dispose(mImmortalTask);
			setStatus(MTLStatus.FINISHED);
		}
		catch(Exception e) {
			// Only Exception is caught here. The crash is recorded in the status and the stack
			// trace is printed to standard error.
			setStatus(MTLStatus.CRASHED);
			e.printStackTrace();
		}
		finally {
			DisposeUtils.dispose(mImmortalTask);
			// Called in finally, so the master hears of every end, normal or thrown, after the
			// holder has been disposed.
			mImmortalTaskMaster.hasEnded(this);
		}
	}
	
	
	// *******************************************************************
	//                                               Override Methods
	// *******************************************************************
	protected void processTask(final MTLTask task) {
		// Hook that the debug subclass wraps to put the task name into the thread name.
		task.process();
	}
	
	
	// *******************************************************************
	//                                            Getters and setter
	// *******************************************************************
	public final TaskHolder getCurrentTask() {
		return mImmortalTask;
	}

}
