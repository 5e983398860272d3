package com.pellarix.thread;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.MTLStatusIdentifier;
import com.pellarix.thread.monitor.BasicThreadReport;
import com.pellarix.thread.monitor.ThreadReport;

/**
 * Base class for the framework threads. This is not a strategy just a
 * basic extension of java threads that add some desired goodies.
 *
 *
 */
public class MTLThread extends Thread implements MTLStatusIdentifier, MTLIdentifier{

    // Record the current state of the thread different to just alive/dead
    private MTLStatus mThreadState =MTLStatus.UNKNOWN;
    

    /**
     * Create a Basic MTLThread.
     * @param r The runnable to execute during the thread processing.
     * @param name The name of the thread
     */
    public MTLThread(Runnable r, String name){
        super(r,name);
        // Status stays NOT_STARTED until run() begins.
        mThreadState=MTLStatus.NOT_STARTED;
    }

    /**
     * Create a very basic MTLThread. Not really use full for
     * extending this as base functionality really needs to be overriden.
     * Set to isdaemon(true) so the vm will exit if only daemons are still running.
     */
    public MTLThread(String name){
        super(name);
        mThreadState=MTLStatus.NOT_STARTED;
        // Only this constructor forces daemon. The runnable constructor keeps the daemon setting
        // Thread takes from the creating thread.
        setDaemon(true);
    }
    


    /**
     * Gets the status of the thread.. More than just the threads JVM state
     * @return The threads state.
     */
    public MTLStatus getStatus(){
        return mThreadState;
    }

    /**
     * Gets a report of the current state and task (if any) that the thread is processing.
     * @return The ThreadReport for this thread.
     */
    public ThreadReport getThreadReport(){
        // The base thread carries no task, so the report is given null.
        return new BasicThreadReport(this, null);
    }


    /**
     * Sub class allowed to set the thread's state.
     * @param threadState the threadState to set
     */
    protected void setStatus(MTLStatus threadState) {
        mThreadState = threadState;
    }







    // get description
    public String getIDDescription() {
        return "No Description Available";
    }

    // get name
    public String getIDName() {
        // Uses the Thread name set in the constructor.
        return super.getName();
    }




    // set as active as setting in threa may create some delay its best to set it here.
     @Override
    public void run(){
        // toggle state of task
        mThreadState=MTLStatus.ACTIVE;

        // Runs the runnable passed in, or nothing for the name-only constructor. The status becomes
        // FINISHED even if it throws. A subclass overriding run without calling this skips both
        // status updates.
        try{
            super.run();
        }finally{
            // toggle state of task
            mThreadState=MTLStatus.FINISHED;
        }

    }


}
