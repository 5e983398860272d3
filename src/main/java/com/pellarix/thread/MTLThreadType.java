package com.pellarix.thread;

/**
 * Thread types for creation of the various types of threads in MTL
 *
 */
public enum MTLThreadType {
    /**
     * Threads of this type can be cut off by the VM should stop the VM
     */
    DAEMON,
    /**
     * Threads of this type are processes which are left to continue until the application is ended.
     * These are guaranteed to never die if they can act as single threads.
     */
    IMMORTAL
}
