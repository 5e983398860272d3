/*
 * Chooses between plain and debug-naming task-running threads. It reads the MTL_DEBUG_ThreadNaming
 * system property once and caches the answer for the life of the class. Immortal threads can be
 * built from outside the package, but pool threads can only be built from inside it, as
 * BasicMTLThreadPool does.
 */
package com.pellarix.thread.pool;

import com.pellarix.thread.ImmortalTaskMaster;
import com.pellarix.thread.TaskHolder;
import com.pellarix.thread.TaskStack;

public class MTLThreadFactory {
	// *******************************************************************
	//                                                       Constants
	// *******************************************************************
	public static final String DEBUG_PROPERTY_NAME = "MTL_DEBUG_ThreadNaming";
	
	
	// *******************************************************************
	//                                                       Variables
	// *******************************************************************
	private static Boolean mRunInDebug;

	
	// *******************************************************************
	//                                                     Initialization
	// *******************************************************************
	private MTLThreadFactory() {}
	
	
	// *******************************************************************
	//                                                  Private Methods
	// *******************************************************************
	private static synchronized boolean runningInDebugMode() {
		// Null means the property has not been read yet. Because the method is synchronized, the
		// first read and the cache happen as one step, and later changes to the property are
		// ignored.
		if(mRunInDebug == null) {
			String debugPropertyValue = System.getProperty(DEBUG_PROPERTY_NAME);
			if(debugPropertyValue != null) {
				// Boolean.valueOf gives true only for "true" in any letter case, so any other
				// value that is set, such as "yes", means false.
				mRunInDebug = Boolean.valueOf(debugPropertyValue);
			}
			else {
				mRunInDebug = Boolean.FALSE;
			}
		}
		return mRunInDebug;
	}

	
	// *******************************************************************
	//                                                     Public Methods
	// *******************************************************************
	public static ImmortalTaskRunningThread buildImmortalTaskRunningThread(final TaskHolder taskHolder, final ImmortalTaskMaster immortalTaskMaster) {
		if(runningInDebugMode()) {
			return new DebugImmortalTaskRunningThread(taskHolder, immortalTaskMaster);
		}
		return new ImmortalTaskRunningThread(taskHolder, immortalTaskMaster);
	}
	
	static MTLTaskRunningThread buildMortalTaskRunningThread(final TaskStack taskStack, final MTLThreadPool threadPool) {
		// Same check as for immortal threads, so both kinds of thread follow one cached setting.
		if(runningInDebugMode()) {
			return new DebugMTLTaskRunningThread(taskStack, threadPool);
		}
		return new MTLTaskRunningThread(taskStack, threadPool);
	}
}
