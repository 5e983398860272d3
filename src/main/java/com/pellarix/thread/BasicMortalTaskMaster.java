package com.pellarix.thread;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.monitor.BasicTaskMasterMonitor;
import com.pellarix.thread.monitor.BasicTaskMasterMonitorManager;
import com.pellarix.thread.monitor.TaskMasterMonitor;
import com.pellarix.thread.pool.MTLThreadPool;
import com.pellarix.thread.pool.MonitoredMTLThreadPool;

/**
 * A Generic Implementation of a Task Master.
 * 
 */
public class BasicMortalTaskMaster implements MortalTaskMaster {

    // Thread pool
    private final MTLThreadPool mThreadPool;
    // Stack Manager
    private final TaskStackManager mTaskStackManager=new TaskStackManager();
    // The local monitor
    private final TaskMasterMonitor mMonitor=new BasicTaskMasterMonitor();

    /**
     * Create a Basic Task Master.
     */
    protected  BasicMortalTaskMaster(BasicTaskMasterMonitorManager tmmm, MTLThreadType threadType, boolean threadPerTask){
        
        // Connect Monitor Managers monitor
         tmmm.register(mMonitor);
         
        // The pool shares this master's stack manager and monitor, so it sees the tasks added here
        // and reports to the same monitor.
        mThreadPool=new MonitoredMTLThreadPool(MTLThreadPool.NUMBER_OF_THREADS_IN_POOL, threadType, threadPerTask, mTaskStackManager, mMonitor);
        
    }


    /**
     * 
     * The monitor for Task master
     * @return The task master monitor.
     */
    public TaskMasterMonitor getTaskMasterMonitor() {
        return mMonitor;
    }


    /**
     * Add a task to the list of tasks to run.
     * @param task The task to add.
     */
    public void addTask(MTLTask task) {
        // The holder is made on the calling thread, which records the caller's current task as the
        // parent.
        TaskHolder aTask=TaskHolder.createTaskHolder(task);
        // The stack manager returns a count that is passed on to the pool unchanged.
        int numTasksAvailableForProcessing=mTaskStackManager.addTask(aTask);
        mThreadPool.numTasksWaiting(numTasksAvailableForProcessing);
    }




    /**
     * Cancel a task. This is only possible for tasks that have not ben started
     * @param task The task to cancel
     * @return true if the task was cancelled
     */
    public boolean cancelTask(MTLTask task) {
        // cancel in the task stack manager
        TaskHolder atask = TaskHolder.findTaskHolderFor(task);
        // atask is null for a task that was never added or whose holder was disposed. It is passed
        // on without a check.
        return mTaskStackManager.removeTask(atask);
    }



    /**
     * Set the pool size for the given signature. The pool size cannot be less than zero. If the pool size
     * is 0 then the task will not process until the thread size is greater than 0. Setting this may cause
     * some waiting threads to become active due to the fact that they are now allowed to process. 
     * @param sig The signature of tasks to set the pool size on.
     * @param maxThreadCount the max thread count to use when processing tasks with the given signature.
     */
    public void setPoolSizeForSignature(final Signature sig, int maxThreadCount) {
        // Set the pool size
        int mumTasksWaiting=mTaskStackManager.setPoolSizeForSignature(sig, maxThreadCount);
        // The pool is only told when the new size leaves tasks waiting. A count of zero or less
        // makes no call.
        if(mumTasksWaiting>0){
            mThreadPool.numTasksWaiting(mumTasksWaiting);
        }
    }
}
