package com.pellarix.common.env;

/**
 * Something that can be identified by a human readable name and description.
 *
 */
public interface MTLIdentifier {

    /**
     * Get a human name for identifing the object
     * @return The human name
     */
    String getIDName();

    /**
     * Get a human description for identifing the object
     * @return The human description
     */
    String getIDDescription();
}
