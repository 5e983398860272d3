package com.pellarix.common.env;

/**
 * The states a thread, task or report can be in.
 *
 */
public enum MTLStatus {
    /**
     * The state is not known.
     */
    UNKNOWN,
    /**
     * Created but not yet started.
     */
    NOT_STARTED,
    /**
     * Running.
     */
    ACTIVE,
    /**
     * Parked until there is something to do.
     */
    WAITING,
    /**
     * Ended normally.
     */
    FINISHED,
    /**
     * Ended by an exception.
     */
    CRASHED
}
