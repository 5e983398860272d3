package com.pellarix.common.env;

/**
 * The type of a task. Make one per kind of task and share it between those tasks: signatures are
 * compared by instance, so two signatures with the same name are still different types.
 *
 */
public class Signature implements MTLIdentifier {

    private final String mName;
    private final String mDescription;

    /**
     * Create a signature.
     * @param name The human name of the signature
     * @param description The human description of the signature
     */
    public Signature(final String name, final String description){
        mName=name;
        mDescription=description;
    }

    public String getIDName() {
        return mName;
    }

    public String getIDDescription() {
        return mDescription;
    }
}
