package com.pellarix.thread;

import com.pellarix.common.env.Signature;

/**
 * Factory for building MTLTask objects.
 * 
 */
public final class MTLTaskFactory {
    private MTLTaskFactory(){

    }

    /**
     * Make a task from values.
     * @param runnable
     * @param sig
     * @return
     */
    public static MTLTask makeTask(final Runnable runnable, final Signature sig, final MTLTask.Value expectedTime, final MTLTask.Value expectedWeight){
        // Expected time decides the master. Only INFINITE gets the thread-per-task master.
        return new WrappedMTLTask(runnable, sig, expectedTime, expectedWeight);
    }

     /**
     * Make a task from values.
     * @param runnable
     * @param sig
     * @return
     */
    public static MTLTask makeTask(final Runnable runnable, final Signature sig){
        // DEFAULT is not INFINITE, so these tasks go to the default master with LOW, HIGH and
        // DEFAULT tasks.
        return makeTask(runnable, sig, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
    }


}
