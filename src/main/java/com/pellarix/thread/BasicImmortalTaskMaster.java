package com.pellarix.thread;

import com.pellarix.thread.monitor.BasicTaskMasterMonitor;
import com.pellarix.thread.monitor.BasicTaskMasterMonitorManager;
import com.pellarix.thread.monitor.TaskMasterMonitor;
import com.pellarix.thread.pool.ImmortalTaskRunningThread;
import com.pellarix.thread.pool.MTLThreadFactory;

import java.util.ArrayList;
import java.util.List;

// Implementation of the ImmortalTaskMaster
class BasicImmortalTaskMaster implements ImmortalTaskMaster {

    /**
     * One monitor per master. The constructor registers it with the shared manager, and each
     * thread is added to it and removed from it.
     */
    private final TaskMasterMonitor mMonitor=new BasicTaskMasterMonitor();
    private final List<ImmortalTaskRunningThread> mCurrentThreads;

    /**
     * Create a Basic Task Master.
     */
    protected  BasicImmortalTaskMaster(BasicTaskMasterMonitorManager tmmm){
        // Start the master monitor
        tmmm.register(mMonitor);
        
         // Init Current Threads
        mCurrentThreads=new ArrayList<ImmortalTaskRunningThread>();
    }

    /**
     * Add a task to the list as a Immortal Task. This means that the thread is never removed or reused.
     * @param task The task to add.
     */
    public void addImmortalTask(MTLTask task) {
        // The holder is made on the caller's thread, so the task the caller is running becomes the
        // parent.
        TaskHolder aTask=TaskHolder.createTaskHolder(task);
        createNewImmortalThread(aTask);
    }


    /**
     * Create a new immorably running thread. Once created the object will be registered with the
     * TaskMaster. Once the thread is finished, it is removed again through hasEnded.
     * @param task The task to run
     */
    private void createNewImmortalThread(TaskHolder task) {
        // Passing this lets the thread call hasEnded when it finishes.
        ImmortalTaskRunningThread it= MTLThreadFactory.buildImmortalTaskRunningThread(task,this);
        
        // Sync so we manage the thread list safely.
        synchronized(mCurrentThreads){
            // List and monitor entries are added before start(), so a thread that ends at once
            // still finds its entries in hasEnded.
            mCurrentThreads.add(it);
            mMonitor.register(it);
        }

        // Start the thread
        it.start();
    }

    /**
     * The monitor for Task master
     * @return The task master monitor.
     */
    public TaskMasterMonitor getTaskMasterMonitor() {
        return mMonitor;
    }

    
    /**
     * Cancelling the task at this point is unsupported
     * @param task
     * @return Not supported at this level.
     */
    public boolean cancelTask(MTLTask task) {
        // Always throws, so immortal tasks cannot be cancelled through this master.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Has Ended
     * @param thread The thread that has ended
     */
    public void hasEnded(ImmortalTaskRunningThread thread) {
        // If the thread has died we should just clean up after ourselves.
        synchronized(mCurrentThreads){
            // Removing a thread that is not in the list leaves the list unchanged.
            mCurrentThreads.remove(thread);
            mMonitor.unRegister(thread);
        }
    
    }

    
}
