package com.pellarix.thread;

/**
 * This is a task that is runnable. Very Simple
 *
 */
public interface MTLRunnableTask extends MTLRunnable, MTLTask {

}
