package com.pellarix.thread;

import com.pellarix.common.env.Signature;

// Master interface for running mortal tasks
public interface MortalTaskMaster extends TaskMaster {
    /**
     * Add a task to the list of tasks to run.
     * @param task The task to add.
     */
    void addTask(MTLTask task);




   /**
     * Set the pool size for the given signature. The pool size cannot be less than zero. If the pool size
     * is 0 then the task will not process until the thread size is greater than 0. Setting this may cause
     * some waiting threads to become active due to the fact that they are now allowed to process.
     * @param sig The signature of tasks to set the pool size on.
     * @param maxThreadCount the max thread count to use when processing tasks with the given signature.
     */
    void setPoolSizeForSignature(final Signature sig,final int maxThreadCount);
}
