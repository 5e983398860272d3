package com.pellarix.thread;

import com.pellarix.thread.pool.ImmortalTaskRunningThread;

// Master interface for running tasks
public interface ImmortalTaskMaster extends TaskMaster {
   /**
     * Add a task to the list as a Immortal Task. This means that the thread is never removed or reused.
     * @param task The task to add.
     */
     void addImmortalTask(MTLTask task);


     /**
     * A callback from an immortal thread when it has ended.
     * @param thread The thread that has ended
     */
    public void hasEnded(ImmortalTaskRunningThread thread);
    
}
