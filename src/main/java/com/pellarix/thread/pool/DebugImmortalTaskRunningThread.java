/*
 * Wraps an immortal thread's single task so the thread's name carries the task's ID name while it
 * runs, which shows the task in a debugger.
 */
package com.pellarix.thread.pool;

import com.pellarix.thread.ImmortalTaskMaster;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.TaskHolder;

class DebugImmortalTaskRunningThread extends ImmortalTaskRunningThread {
	// *******************************************************************
	//                                    Initialization
	// *******************************************************************
	DebugImmortalTaskRunningThread(final TaskHolder task, final ImmortalTaskMaster immortalTaskMaster) {
		super(task, immortalTaskMaster);
	}
	
	
	// *******************************************************************
	//                                         Override Methods
	// *******************************************************************
	@Override
	protected final void processTask(final MTLTask task) {
		final String originalName = getName();
		try {
			setName(originalName + ": " + task.getIDName());
			super.processTask(task);
		}
		finally {
			// Restored in finally, so a throwing task still leaves the base name, such as
			// "ImmortalTaskRunningThread 3", when run handles the crash.
			setName(originalName);
		}
	}
}
