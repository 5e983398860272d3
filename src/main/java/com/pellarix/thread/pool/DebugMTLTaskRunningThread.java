package com.pellarix.thread.pool;

import com.pellarix.thread.MTLTask;
import com.pellarix.thread.TaskStack;

/**
 * Used for debugging.  This class is identical to MTLTaskRunningThread except the process method renames the current thread to
 * the task name currently being processed - and renames it back once the task is complete.  This makes a lot more 
 * sense in a Java debugging tool as breakpoints are set and process is suspended you can see directly which task
 * is being processed.  This is not active in a regular environment though as the penalty caused to change the thread
 * name just to test a breakpoint is pointless in a production environment. 
 */
class DebugMTLTaskRunningThread extends MTLTaskRunningThread {
	// *******************************************************************
	//                                    Initialization
	// *******************************************************************
	DebugMTLTaskRunningThread(final TaskStack taskStack, final MTLThreadPool threadPool) {
		// The factory builds this only in debug mode. Otherwise the plain MTLTaskRunningThread is
		// used.
		super(taskStack, threadPool);
	}
	
	
	// *******************************************************************
	//                                         Override Methods
	// *******************************************************************
	@Override
	protected final void processTask(final MTLTask task) {
		final String originalName = getName();
		try {
			// A pooled thread runs many tasks, so the suffix must be removed after each one.
			// Without that, names would grow, for example "MTLTaskRunningThread 3: A: B".
			setName(originalName + ": " + task.getIDName());
			super.processTask(task);
		}
		finally {
			setName(originalName);
		}
	}
}
