package com.pellarix.thread;

/**
 * This is taken because MTLRunnables could be running on a thread where
 * the whole purpose is to return the current task it or its Parent, depending on the requirement of
 * the ID
 *
 */
public interface TaskRunningThread {
    // Gets the current task that the thread is processing
     TaskHolder getCurrentTask();
}
