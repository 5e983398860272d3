package com.pellarix.thread;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;

/**
 * A generic Task. Define the signature for the task to have a specific type, and then define
 * how long the task might take and how much it might consume. You can create an anonoymus inner class
 * of this to create a task that does that.
 *
 *
 */
public abstract class AbstractMTLTask implements MTLTask {

    /**
     * All three values are fixed at construction and none is checked for null.
     */
    private final Signature mSignature;
    private final Value mExpectedTime;
    private final Value mExpectedWeight;

    /**
     * Create a basic task with the specified signature.
     * @param sig The signature of the tasks
     * @param expectedTime The time the task will take to make.
     * @param expectedWeight The weight of the task
     */
    public AbstractMTLTask(final Signature sig, final Value expectedTime, final Value expectedWeight){
        mSignature = sig;
        mExpectedTime = expectedTime;
        mExpectedWeight = expectedWeight;
    }


    /**
     * Get the signature of the task
     * @return The task signature
     */
    public final Signature getSignature() {
        // Final so subclasses cannot change the signature the task was built with.
        return mSignature;
    }

    /**
     * Get a human name for identifing the task
     * @return The human name
     */
    public String getIDName() {
        // Dereferences the signature, so a task built with a null signature throws
        // NullPointerException here and in getIDDescription.
        return "Task for: "+mSignature.getIDName();
    }

    /**
     * Get a human description for identifing the task
     * @return The human description of the task
     */
    public String getIDDescription() {
        return "Task for: "+mSignature.getIDDescription();
    }

    /**
     * The time the task is expected to take.
     * @return The time the task will take.
     */
    public final Value getExpectedTime() {
        return mExpectedTime;
    }

    /**
     * The weight of the task
     * @return The expected weight of the task.
     */
    public final Value getExpectedWeight() {
        return mExpectedWeight;
    }


    /**
     * Return the state of the task.
     * @return The tasks state.
     */
    public MTLStatus getStatus() {
        // Always UNKNOWN unless a subclass overrides it, since this class keeps no state of its
        // own.
        return MTLStatus.UNKNOWN;
    }
}
