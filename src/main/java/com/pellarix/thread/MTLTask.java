package com.pellarix.thread;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.common.env.MTLStatusIdentifier;
import com.pellarix.common.env.Signature;

// Master interface for running a task
public interface MTLTask extends MTLIdentifier, MTLStatusIdentifier{

      /**
         * The values used when describing tasks
         */
        enum Value{
            /**
             * For low values
             */
            LOW("LOW"),
            /**
             * For high values
             */
            HIGH("HIGH"),
            /**
             * For Infinite values.
             */
            INFINITE("INFINITE"),

            /**
             * Default values of LOW
             */
            DEFAULT("DEFAULT");

            // The name of the value
            private final String mName;
            /**
             * Each constant's name matches its identifier, so getName gives the same text as
             * name().
             */
            private Value(final String name){
                mName=name;
            }
            /**
             * Protected on an enum member gives access only within this package.
             */
            protected String getName(){
                return mName;
            }
        };

    

    
    /**
     * Methjod for actually processing the task
     */
    void process();

    /**
     * The Signature of the task.
     * @return The signature
     */
     Signature getSignature();

    /**
     * Indicates how long the task will take, and can be used by the management class to
     * decide how what timeing identifier to use for this function
     * @return The Expected time.
     */
     Value getExpectedTime();

    /**
     * Indicates how much the task will take, and can be used by the management class to
     * decide how what area identifier to use for this function, used for memory/resource area.
     * @return The expected weight of the task.
     */
     Value getExpectedWeight();


}
