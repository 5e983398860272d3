package com.pellarix.thread.pool;

import com.pellarix.thread.MTLThread;
import com.pellarix.thread.MTLThreadType;
import com.pellarix.thread.TaskStack;

import java.util.Iterator;
import java.util.LinkedList;

public class BasicMTLThreadPool implements MTLThreadPool {
	private final LinkedList<MTLThread> mBusyThreads;
	private final LinkedList<MTLThread> mWaitingThreads;
	private final int mMaxThreadsAllowed;
	private final TaskStack mTaskStack;
	private final MTLThreadType mThreadType;
	private final boolean mMakeThreadPerTask;
	private int mNumThreadsCreated = 0;
	
	
	public BasicMTLThreadPool(final int maxThreads, final MTLThreadType threadType, final boolean threadPerTask, final TaskStack taskStack) {
		super();
		mBusyThreads = new LinkedList<MTLThread>();
		mWaitingThreads = new LinkedList<MTLThread>();
		mMaxThreadsAllowed = maxThreads;
		mTaskStack = taskStack;
		mThreadType = threadType;
		// IMMORTAL forces thread-per-task mode, so createNewThreads ignores mMaxThreadsAllowed for
		// this pool.
		mMakeThreadPerTask = threadPerTask || MTLThreadType.IMMORTAL == mThreadType;
	}
	
	
	// Task Master Area
	// ===============================================================================================
	@Override
	public void numTasksWaiting(final int waitingTaskCount) {
		// Idle threads are reused first; only the tasks left over get new threads. For example, 5
		// tasks with 2 waiting threads restart those 2 and try to create 3.
		if(waitingTaskCount > 0) {
			int numTasksLeft = waitingTaskCount;
			int actuallyMovedCount = moveToBusy(numTasksLeft);
			numTasksLeft = numTasksLeft - actuallyMovedCount;
			
			int actuallyCreatedCount = createNewThreads(numTasksLeft);
			numTasksLeft = numTasksLeft - actuallyCreatedCount;
			
			// A busy thread may have found the stack empty before these tasks were added and not be
			// parked yet. Threads that parked since are moved now; the restart makes the others look
			// at the stack once more instead of parking.
			if(numTasksLeft > 0) {
				synchronized(mBusyThreads) {
					moveToBusy(numTasksLeft);
					for(MTLThread thread : mBusyThreads) {
						((MTLTaskRunningThread)thread).restart();
					}
				}
			}
		}
	}
	
	@Override
	public void isWaiting(final MTLThread thread) {
		synchronized(mBusyThreads) {
			// Every thread, daemon or not, is parked for reuse, so the pool can restart it and
			// dispose can stop it.
			if(mBusyThreads.remove(thread)) {
				mWaitingThreads.add(thread);
			}
		}
	}
	
	/**
	 * Interrupting a parked thread makes its wait throw, which ends its run loop. Its later
	 * hasEnded call finds nothing, since the lists are already cleared.
	 */
	public void dispose() {
		// Under the lock that isWaiting and hasEnded take, so no thread moves between the lists
		// while they are walked.
		synchronized(mBusyThreads) {
			if(!mBusyThreads.isEmpty()) {
				Iterator<MTLThread> i = mBusyThreads.iterator();
				while(i.hasNext()) {
					MTLThread thread = i.next();
					thread.interrupt();
				}
				mBusyThreads.clear();
			}
			
			if(!mWaitingThreads.isEmpty()) {
				Iterator<MTLThread> i = mWaitingThreads.iterator();
				while(i.hasNext()) {
					MTLThread thread = i.next();
					thread.interrupt();
				}
				mWaitingThreads.clear();
			}
		}
	}
	
	@Override
	public void printState() {
		System.out.println("******* BasicMTLThreadPool *******");
		System.out.println("Thread per task: " + mMakeThreadPerTask);
		System.out.println(mNumThreadsCreated + "\ttotal " + mThreadType + " threads, allowed: " + mMaxThreadsAllowed);
		System.out.println(mWaitingThreads.size() + "\twaiting threads");
		synchronized(mBusyThreads) {
			for(MTLThread thread : mBusyThreads) {
				System.out.println("Busy doing " + thread.getIDName() + " " + thread.getIDDescription());
			}
		}
		System.out.println("******* BasicMTLThreadPool end *******");
	}
	// ===============================================================================================
	
	
	private int moveToBusy(final int numRequestedToMove) {
		int numMoved = 0;
		synchronized(mBusyThreads) {
			while(!mWaitingThreads.isEmpty() && numMoved < numRequestedToMove) {
				// The waiting list only receives threads built by createNewThread, which are
				// MTLTaskRunningThread. removeLast reuses the most recently parked thread first.
				MTLTaskRunningThread thread = (MTLTaskRunningThread)mWaitingThreads.removeLast();
				mBusyThreads.add(thread);
				numMoved++;
				// The thread is in the busy list before it wakes, so its next isWaiting call finds
				// it and parks it again.
				thread.restart();
			}
		}
		return numMoved;
	}	
	
	private int createNewThreads(final int numRequestedToCreate) {
		int numCreated = 0;
		
		// mNumThreadsCreated drops when a thread ends, so threads that crashed are replaced up to
		// the cap. Thread-per-task mode has no cap.
		while(numCreated < numRequestedToCreate && (mNumThreadsCreated < mMaxThreadsAllowed || mMakeThreadPerTask)) {
			MTLThread thread = createNewThread();
			numCreated++;
			synchronized(mBusyThreads) {
				mBusyThreads.add(thread);
			}
			// The thread is added to the busy list before it starts, so an immediate isWaiting
			// from it is not lost.
			thread.start();
		}
		return numCreated;
	}

	protected MTLThread createNewThread() {
		MTLThread thread = MTLThreadFactory.buildMortalTaskRunningThread(mTaskStack, this);
		// The DAEMON type also sets the JVM daemon flag.
		thread.setDaemon(MTLThreadType.DAEMON == mThreadType);
		synchronized(mBusyThreads) {
			mNumThreadsCreated++;
		}
		return thread;
	}

	@Override
	public void hasEnded(final MTLThread thread) {
		synchronized(mBusyThreads) {
			mBusyThreads.remove(thread);
			mNumThreadsCreated--;
		}
	}
}
