package com.pellarix.common.env;

/**
 * Something that holds references it can let go of once it is no longer needed.
 *
 */
public interface MTLDisposable {

    /**
     * Release what this object holds.
     */
    void dispose();
}
