package com.pellarix.common.env;

/**
 * Something that reports its current MTLStatus.
 *
 */
public interface MTLStatusIdentifier {

    /**
     * Return the current state.
     * @return The state.
     */
    MTLStatus getStatus();
}
