/*
 * Keeps a list of registered threads and builds one report per thread on request. Registration,
 * removal and report building all lock the same list, so a report pass never sees a thread added
 * or removed midway.
 */
package com.pellarix.thread.monitor;

import com.pellarix.thread.MTLThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicTaskMasterMonitor implements TaskMasterMonitor {
	private final List<MTLThread> mThreads = new ArrayList<MTLThread>();

	public boolean register(MTLThread ovThread) {
		boolean add;
		synchronized (mThreads) {
			add = mThreads.add(ovThread);
		}
		return add;
	}

	public boolean unRegister(MTLThread ovThread) {
		boolean remove;
		synchronized (mThreads) {
			remove = mThreads.remove(ovThread);
		}
		return remove;
	}

	/**
	 * Builds a new list on each call, asking each thread for its report while the lock is held.
	 */
	public List getThreadReports() {
		List<ThreadReport> toReturn = new ArrayList<ThreadReport>();
		synchronized (mThreads) {
			Iterator<MTLThread> it = mThreads.iterator();
			while (it.hasNext()) {
				MTLThread ovThread = it.next();
				toReturn.add(ovThread.getThreadReport());
			}
		}
		return toReturn;
	}

}
