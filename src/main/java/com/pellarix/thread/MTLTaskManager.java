package com.pellarix.thread;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.monitor.BasicTaskMasterMonitorManager;
import com.pellarix.thread.monitor.TaskMasterMonitorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Master of Threads manages a behavioral interface to indicate that a task should be performed.
 * The management of what thread resource is used is left up to the implementation of this
 * interface.
 *
 *
 * Goals: To manage the creation of threads for the purpose of processing
 * tasks of various type. Each task given to the effecter to process must
 * take a task of that type and return a result object. Given this, the effecter
 * had to be managed to raise from the ashes if they ever died.
 *
 * So they should always survive. This means that when the effecter is processing
 * a task it must inform the effecter (or any agents of the effecter) that it
 * is been processed. To do this it must have a reference to itself for each caller,
 * if the effecter dies for any reason it can be raised from the dead.
 *
 * Responsibilities:
 * The thread must be able
 * - Get the next task from the list of tasks (Actually a list of lists)
 * - Handle the application of that task.
 * - Wait until there is something new
 * - Inform the Agent of that the effecter has been lost, so that the agent
 *   can find other effecters.
 * - Inform the effecter of the event.
 * - Re-raise as a duplicate of itself.
 *
 * So, each thread itself is a dependent value.
 * Should it care what the weight of the tasks its doing? I think so that
 * It can limit the weight of the tasks it does, but give people no guantee.
 * Also it would probably be useful for the no-immortal threads to die when comming
 * to the end of their run.
 *
 */
public final class MTLTaskManager {


    /** The singleton manager */
    private static MTLTaskManager mSingletonManager;
    // Lock object
    private final Object mLock=new Object();
    /**
     * Each master is made on first use while holding mLock and is then kept for the life of the
     * singleton.
     */
    private ImmortalTaskMaster mImmortalTaskMaster;
    
    private MortalTaskMaster mDefaultTaskMaster;
    private MortalTaskMaster mInfinateTaskMaster;
    /**
     * Made on first use. Every master made by this class registers its monitor with this one
     * manager.
     */
    private BasicTaskMasterMonitorManager mMonitorManager;



    /**
     * Manager by static methods.
     */
    private MTLTaskManager(){
        
    }






    // Gets the list of current task masters
    private final List<TaskMaster> getCurrentTaskMasters(){
        List<TaskMaster> taskMasters=new ArrayList<TaskMaster>();
        if(mImmortalTaskMaster!=null){
            taskMasters.add(mImmortalTaskMaster);
        }
        if(mInfinateTaskMaster!=null){
            taskMasters.add(mInfinateTaskMaster);
        }
        if(mDefaultTaskMaster!=null){
            taskMasters.add(mDefaultTaskMaster);
        }
        
        return taskMasters;
    }


    // Return the internal Infinate Task Master so we can use it
    private MortalTaskMaster getInfinateTaskMaster(){
        // The lock stops two first callers from each building a master and registering two
        // monitors.
        synchronized(mLock){
            if(mInfinateTaskMaster==null){
                mInfinateTaskMaster=makeMortalTaskMaster(MTLTask.Value.INFINITE);
            }
        }
        return mInfinateTaskMaster;
    }

    private MortalTaskMaster getDefaultTaskMaster(){
        synchronized(mLock){
            if(mDefaultTaskMaster==null){
                // This master serves every expected time except INFINITE. LOW here only makes
                // makeMortalTaskMaster choose pooled threads.
                mDefaultTaskMaster=makeMortalTaskMaster(MTLTask.Value.LOW);
            }
        }

        return mDefaultTaskMaster;
    }

    protected MortalTaskMaster makeMortalTaskMaster(MTLTask.Value expectedTimeOfThreads){
        // Infinite tasks get a thread each
        boolean threadPerTask=false;
        // Only INFINITE gets a thread per task. Every other value shares pooled threads.
        if(expectedTimeOfThreads==MTLTask.Value.INFINITE){
            threadPerTask=true;
        }
        
        // Mortal masters always use the DAEMON thread type, whatever the expected time.
        return new BasicMortalTaskMaster(getBasicTaskMasterMonitor(),MTLThreadType.DAEMON, threadPerTask);
    }


    /**
     * Get the monitor Manager so that others can add themseles.
     * @todo Access only to those we want.
     * @return
     */
    private TaskMasterMonitorManager getTaskMasterMonitor(){
        return getBasicTaskMasterMonitor();
    }



    /**
     * Get the basic implementation of a Monitor Manager
     * @return 
     */
    private BasicTaskMasterMonitorManager getBasicTaskMasterMonitor(){
        // Not locked here. The master builders call it while holding mLock.
        if(mMonitorManager==null){
            mMonitorManager=new BasicTaskMasterMonitorManager();
        }

        return mMonitorManager;
    }


    /**
     * Add a task that has an unidentified lifespan. The thread this task is allocated too will not be
     * recycled.
     * Note: that each thread can only process one task at a time, so if multiple tasks are added all with infinate
     * processing time, then they will be allocated a one thread per task.
     * @param task The task to add as immortal.
     */
    public static void addImmortalTask(MTLTask task){
        // Immortal tasks skip routing by expected time, and each one gets its own thread.
        getInstance().getImmortalTaskMaster().addImmortalTask(task);
    }



    /**
     * Add a task to the list of tasks. If the task is an Infinate task then it will be processed by the infinate task
     * processor.
     * @param task The task to add.
     */
    public static void addTask(MTLTask task){
        // Checked here because routing calls getExpectedTime, which would fail on null with a less
        // clear error.
        if(task==null){
            throw new NullPointerException("Cannot add a Null task.");
        }else{
            MortalTaskMaster taskMaster=findRelavantNonImmortalTaskMaster(task);
            taskMaster.addTask(task);
        }
    }




    /**
     * Cancel a task. This is only possible for tasks that are no yet processed.
     * @param task The task to cancel
     * @return true if the task was cancelled before it was started. Otherwise false;
     */
    public static boolean cancelTask(MTLTask task){
        boolean cancelled=false;
        // Routing builds the matching mortal master if none exists yet. A null task throws
        // NullPointerException here.
        TaskMaster taskMaster=findRelavantNonImmortalTaskMaster(task);
        if(taskMaster!=null){
            cancelled=taskMaster.cancelTask(task);
        }
        return cancelled;
    }


    /**
     * Set the pool size for the given signature. The pool size cannot be less than zero. If the pool size
     * is 0 then the task will not process until the thread size is greater than 0. Setting this may cause
     * some waiting threads to become active due to the fact that they are now allowed to process. 
     * @param sig The signature of tasks to set the pool size on.
     * @param maxThreadCount the max thread count to use when processing tasks with the given signature.
     */
    public static void setPoolSizeForSignature(Signature sig, int maxThreadCount){
        // Pool sizes are only set on the default master, so INFINITE tasks of the same signature
        // are not limited.
        MortalTaskMaster defalutMaster=getInstance().getDefaultTaskMaster();
        defalutMaster.setPoolSizeForSignature(sig, maxThreadCount);
    }


    /**
     * Get the task that is currently running.
     * @return The task that is currently running, or a NonProcessableTask if there is none.
     */
    public static MTLTask getThisTask(){
        return TaskHolder.getThisTask();
    }


    /**
     * Get the task that is the parent of the given task. This implimentation assumes that a task can have
     * only one parent and that a parent can have many children. The Task cannot be not in this session
     * - ignoring this check could cause problems if the task has been cleaned up recently.
     * @param task The given task to find the parent task above.
     * @return The parent of the given task or UNKNOWN_TASK if it has no parent.
     * @throws IllegalArgumentException This is thrown if you attempt to
     * access a task that has not been added thru us.
     * @throws NullPointerException This is thrown if the task specified is null.
     */
    public static MTLTask getParentTask(MTLTask task)throws IllegalArgumentException, NullPointerException {
        if(task==null){
            throw new NullPointerException("Task cannot be Null.");
        }
        // Returned when no ancestor is still live.
        MTLTask result=NonProcessableTask.UNKNOWN_TASK;
        // The lookup is by instance. A task whose holder was disposed is not found and raises
        // IllegalArgumentException.
        TaskHolder aTask=TaskHolder.findTaskHolderFor(task);
        if(aTask==null){
            throw new IllegalArgumentException("Task "+task.getIDName()+" has not been added to this session.");
        }else{
            // getParent skips disposed ancestors, so this may be a grandparent. A task added from
            // a non-task thread reports UNKNOWN_TASK, or EVENT_DISPATCH if added on the Swing
            // event thread.
            TaskHolder parent=aTask.getParent();
            if(parent!=null){
                result=parent.getTask();
            }
        }
        return result;
    }


    /**
     * Returns true if the task specified is been managed by this session.
     * @param task The task in question
     * @return Returns true if the task is been managed by this session, or false if it is not.
     */
    public static boolean contains(MTLTask task){
        // The lookup is by instance, so this is false after the holder is disposed. A null task
        // throws NullPointerException from the map lookup.
        return TaskHolder.findTaskHolderFor(task)!=null;
    }




    /* ------------------------------------------------------------------------------------------ */

    /* Give the given task find the relavent Non-Immortal TaskMaster.
     */
    private static MortalTaskMaster findRelavantNonImmortalTaskMaster(MTLTask task){
        MortalTaskMaster taskMaster;
        // This API only allows you to assign infinate timed tasks to infinate exectors.
        if(task.getExpectedTime()==MTLTask.Value.INFINITE){
            taskMaster=MTLTaskManager.getInstance().getInfinateTaskMaster();
        }else{
            taskMaster=MTLTaskManager.getInstance().getDefaultTaskMaster();
        }
        return taskMaster;
    }



    /* ------------------------------------------------------------------------------------------ */
    /** --------------------------------------( Instance )------------------------------------ */
    private static synchronized MTLTaskManager getInstance(){
        // Static synchronized, so concurrent first callers get one shared instance.
        if(mSingletonManager==null){
            mSingletonManager=new MTLTaskManager();
        }

        return mSingletonManager;
    }




    public ImmortalTaskMaster getImmortalTaskMaster() {
        // Sync
        synchronized(mLock){
            // Under mLock so only one immortal master, and so one monitor, is ever registered.
            if(mImmortalTaskMaster==null){
                mImmortalTaskMaster=new BasicImmortalTaskMaster(getBasicTaskMasterMonitor());
            }
        }
        return mImmortalTaskMaster;
    }




    /**
     * The task when not processable.
     */
    public enum NonProcessableTask implements MTLTask{
        /** Unknown Task*/
        UNKNOWN_TASK("Unknown Task"),
        /** Task when the event dispatch guy is running*/
        EVENT_DISPATCH("Event Dispatch Thread");

        /**
         * These constants stand for threads running no managed task. Identity and status work, and
         * every task operation throws.
         */
        private final String mName;
        
        private NonProcessableTask(String name){
            mName=name;
        }

        /**
         * NonProcessable and therefore unsupported operation.
         */
        public void process() {
            // Callers of getThisTask can get one of these, so they must not call process on it.
            throw new UnsupportedOperationException(mName+" cannot be processed.");
        }

        /**
         * NonProcessable and therefore unsupported operation.
         */
        public Signature getSignature() {
            throw new UnsupportedOperationException(mName+" has no signature.");
        }

        /**
         * NonProcessable and therefore unsupported operation.
         */
        public Value getExpectedTime() {
            throw new UnsupportedOperationException(mName+" cannot be processed.");
        }

        /**
         * NonProcessable and therefore unsupported operation.
         */
        public Value getExpectedWeight() {
            throw new UnsupportedOperationException(mName+" cannot be processed.");
        }

        public String getIDName() {
            return mName;
        }

        public String getIDDescription() {
            // Gives, for example, "Unknown Task (NonProcessableTask)", because the constants have
            // no bodies of their own.
            return mName+" ("+this.getClass().getSimpleName()+")";
        }

        public MTLStatus getStatus() {
            // Always UNKNOWN, as these never run.
            return MTLStatus.UNKNOWN;
        }

        
    }//end nonprocessable
}
