package com.pellarix.thread.pool;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLThread;
import com.pellarix.thread.TaskHolder;
import com.pellarix.thread.TaskRunningThread;
import com.pellarix.thread.TaskStack;
import com.pellarix.thread.monitor.BasicRunnableReport;
import com.pellarix.thread.monitor.BasicThreadReport;
import com.pellarix.thread.monitor.RunnableReport;
import com.pellarix.thread.monitor.ThreadReport;

/**
 * This is a pooled worker. It loops pulling tasks from the stack and parks on its own lock when
 * the stack is empty. It ends only by interrupt or by an exception.
 */
class MTLTaskRunningThread extends MTLThread implements TaskRunningThread {
	// *******************************************************************
	//                                                  Variables
	// *******************************************************************
	private static int mInstanceCount = 0;
	private final MTLThreadPool mThreadPool;
	private final TaskStack mTaskStack;
	private final Object mLock;
	
	private TaskHolder mCurrentTaskHolder;
	private boolean mRestarted;
	
	
	// *******************************************************************
	//                                                 Initialization
	// *******************************************************************
	MTLTaskRunningThread(final TaskStack taskStack, final MTLThreadPool threadPool) {
		super("MTLTaskRunningThread " + mInstanceCount++);
		mThreadPool = threadPool;
		mLock = new Object();
		mTaskStack = taskStack;		
	}
	
	// *******************************************************************
	//                                            Public Implementation
	// *******************************************************************
	public final void restart() {
		// This wakes the thread parked in run. The flag keeps a restart sent before the thread
		// reaches its wait, so that wake-up is not lost.
		synchronized(mLock) {
			mRestarted = true;
			mLock.notifyAll();
		}
	}
	
	@Override
	public final String getIDName() {
		String info;
		synchronized(mLock) {
			if(mCurrentTaskHolder == null) {
				info = ": No Task";
			}
			else {
				info = ": " + mCurrentTaskHolder.getIDName();
			}
		}
		return super.getIDName() + info;
	}
	
	@Override
	public final String getIDDescription() {
		final StringBuilder sb = new StringBuilder();
		synchronized(mLock) {
			if(mCurrentTaskHolder == null) {
				sb.append("No Task Currently being Processed");
			}
			else {
				sb.append("CurrentTask: ");
				sb.append(mCurrentTaskHolder.getIDName());
				sb.append(' ');
				sb.append(mCurrentTaskHolder.getStatus());
			}
		}
		return sb.toString();
	}
	
	@Override
	public final ThreadReport getThreadReport() {
		RunnableReport rr = null;
		synchronized(mLock) {
			if(mCurrentTaskHolder != null) {
				rr = new BasicRunnableReport(mCurrentTaskHolder.getIDName(), mCurrentTaskHolder.getIDDescription(), mCurrentTaskHolder.getStatus());
			}
		}
		
		return new BasicThreadReport(this, rr);
	}
	
	@Override
	public final void run() {
		setStatus(MTLStatus.ACTIVE);
		TaskHolder previousTaskHolder = null;
		try {
			while(true) {
				// The finished holder is handed to the stack before it is disposed.
				setCurrentTaskHolder(mTaskStack.getNextTask(previousTaskHolder));
				DisposeUtils.dispose(previousTaskHolder);
				previousTaskHolder = null;
				if(mCurrentTaskHolder == null) {
					// Tell thread pool we have finished our work
					mThreadPool.isWaiting(this);
					
					// Wait for next task
					synchronized(mLock) {
						// After a wake-up the loop asks the stack again and parks again if it is
						// still empty. A thread restarted before this point does not park, so it
						// reports WAITING only while parked.
						if(!mRestarted) {
							setStatus(MTLStatus.WAITING);
							mLock.wait();
						}
						mRestarted = false;
						setStatus(MTLStatus.ACTIVE);
					}
				}
				else {
					processTask(mCurrentTaskHolder.getTask());
					previousTaskHolder = mCurrentTaskHolder;
					// The holder is cleared so that reports show "No Task" between tasks.
					setCurrentTaskHolder(null);
				}
			}
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			setStatus(MTLStatus.CRASHED);
			e.printStackTrace();
		}
		finally {
			// The thread is removed from the pool's lists on every exit path.
			mThreadPool.hasEnded(this);
		
			// Tidy up resources
			DisposeUtils.dispose(mCurrentTaskHolder, previousTaskHolder);
			setCurrentTaskHolder(null);
			previousTaskHolder = null;
		}
	}
	
	
	// *******************************************************************
	//                                               Override Methods
	// *******************************************************************
	protected void processTask(final MTLTask task) {
		task.process();
	}
	
	
	// *******************************************************************
	//                                            Getters and setter
	// *******************************************************************
	public final TaskHolder getCurrentTask() {
		return mCurrentTaskHolder;
	}
	
	// Set under the lock that the reports read it under, so a report never sees it change midway.
	private void setCurrentTaskHolder(final TaskHolder taskHolder) {
		synchronized(mLock) {
			mCurrentTaskHolder = taskHolder;
		}
	}
}
