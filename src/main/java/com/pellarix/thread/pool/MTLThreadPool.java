/*
 * Contract between a pool and its task-running threads: the task side reports how many tasks are
 * waiting, threads report when they park or end, and printState dumps the pool's state.
 */
package com.pellarix.thread.pool;

import com.pellarix.thread.MTLThread;

public interface MTLThreadPool {
	public static final int NUMBER_OF_THREADS_IN_POOL = 43;
	public static final int MAX_NUMBER_OF_SAME_TASKS_AT_ONCE = 13;
	
	// *******************************************************************
	//                                                  Public Methods
	// *******************************************************************
	public void numTasksWaiting(final int waitingTaskCount);
	
	public void isWaiting(final MTLThread thread);
	
	public void hasEnded(final MTLThread thread);
	
	public void printState();
}
