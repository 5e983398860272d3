package com.pellarix.thread;

/**
 * Base Task Stack. Implementation of this stack should be a queue.
 *
 *
 */
public interface TaskStack {

    /**
     * Get the next task it can from the queue
     * @param task The current task that is been processed. We can use this
     * to get priority and other tasks from.
     * @return The next task to use.
     */
    TaskHolder getNextTask(TaskHolder task);



}
