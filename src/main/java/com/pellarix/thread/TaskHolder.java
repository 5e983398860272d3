package com.pellarix.thread;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.MTLStatusIdentifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * This is a representation of a task. This is only used by the thread pool for its
 * own purpose and should therefore never be sent in order. The reason is this so that
 * should the object become a leak then we can easily detect it, and deal with it.
 *
 */
public final class TaskHolder implements MTLStatusIdentifier, MTLIdentifier, MTLDisposable{
    private static final String DEFAULT_NAME="A Taskless TaskHolder";
    private static final String DEFAULT_DESCRIPTION="The task has completed + been cleaned up";
    /**
     * Shared holders for threads running no task. They are never put in the map or disposed here,
     * so chains from top-level tasks end at one of these.
     */
    private static final TaskHolder EVENT_DISPATCH_HOLDER=new TaskHolder(MTLTaskManager.NonProcessableTask.EVENT_DISPATCH, null);
    private static final TaskHolder UNKNOWN_TASK_HOLDER=new TaskHolder(MTLTaskManager.NonProcessableTask.UNKNOWN_TASK, null);

    private MTLTask mTask;
    private ParentLink mParentLink;

    // Constructor
    private TaskHolder(MTLTask task, ParentLink parentLink){
        mTask=task;
        // Each holder gets its own link whose parent is the creator's link. The chain of links
        // outlives holders that are disposed.
        mParentLink=new ParentLink(this, parentLink);
    }
    
    
    // Get the Task
    public MTLTask getTask(){
        return mTask;
    }

    /**
     * Once a task is complete, there is no need to keep a reference to the task in the map. This does that
     */
    public void dispose() {
        // Safe to call twice, since the second call finds both fields null.
        if(mTask!=null){
            // Deregister before clearing mTask, because the map key is built from the task.
            TaskToLinkHolder.removeTask(mTask);
            mTask=null;
        }
        if(mParentLink!=null){
            // Only the holder is cleared, so the link stays in the chain and children can still
            // walk past it to older ancestors.
            mParentLink.removeTask();
            mParentLink=null;
        }
    }

    /**
     * After dispose these return the default name and description.
     */
    public String getIDName() {
        String name=DEFAULT_NAME;
        MTLTask task=getTask();
        if(task!=null){
            name=task.getIDName();
        }
        return name;
    }

    public String getIDDescription() {
        String description=DEFAULT_DESCRIPTION;
        MTLTask task=getTask();
        if(task!=null){
            description=task.getIDDescription();
        }
        return description;
    }

    /**
     * UNKNOWN after dispose.
     */
    public MTLStatus getStatus() {
        MTLStatus status=MTLStatus.UNKNOWN;
        MTLTask task=getTask();
        if(task!=null){
            status=task.getStatus();
        }
        return status;
    }




    TaskHolder getParent() {
        TaskHolder parentTask=null;
        boolean found=false;
        // Walks up to the nearest ancestor not yet disposed, or null when the chain runs out. If A
        // adds B and B adds C, disposing B makes C report A. mParentLink is null after dispose, so
        // this must not be called on a disposed holder.
        ParentLink nextLink =mParentLink.mParent;
        while(!found && nextLink!=null){
            parentTask=nextLink.mTaskHolder;
            found=parentTask!=null;
            nextLink=nextLink.mParent;
        }
        return parentTask;
    }

    static TaskHolder findTaskHolderFor(final MTLTask task) {
        return TaskToLinkHolder.findTaskHolderFor(task);
    }

    private static TaskHolder getThisTaskHolder(){
        TaskHolder aTask=null;
        Thread thisThread=Thread.currentThread();
        // Only threads implementing TaskRunningThread can report a task.
        if(thisThread instanceof TaskRunningThread){
            aTask=((TaskRunningThread) thisThread).getCurrentTask();
        }
        if(aTask==null){
            // The Swing event thread gets its own fixed holder, so tasks it adds report
            // EVENT_DISPATCH as parent.
            if(SwingUtilities.isEventDispatchThread()){
                return EVENT_DISPATCH_HOLDER;
            }else{
                return UNKNOWN_TASK_HOLDER;
            }
        }
        return aTask;
    }

    /**
     *
     * @param task
     * @return
     */
    static TaskHolder createTaskHolder(final MTLTask task) {
        // The parent comes from the calling thread, not from the task.
        TaskHolder parent=getThisTaskHolder();
        return TaskToLinkHolder.createNewTaskHolder(task, parent);
    }

    // Get the task running on this thread, or a non processable task if there is none
    static MTLTask getThisTask(){
        MTLTask task=null;
        TaskHolder taskHolder=getThisTaskHolder();
        // The holder is never null, but its task is null if it was disposed while still current,
        // so the fallbacks apply.
        if(taskHolder!=null){
            task=taskHolder.getTask();
        }
        if(task==null){
            if(SwingUtilities.isEventDispatchThread()){
                return EVENT_DISPATCH_HOLDER.getTask();
            }else{
                return UNKNOWN_TASK_HOLDER.getTask();
            }
        }
        return task;
    }

    /* Generator for task holders.*/
    private static class TaskToLinkHolder{
        // This holds all the tasks that are currently active within the given
        // processing area.
        private final Map<TaskHash, TaskHolder> mTaskToLinkMap=new ConcurrentHashMap<TaskHash, TaskHolder>();
        /**
         * Made on first use under the class lock of getSingleton, so all holders share one map.
         */
        private static TaskToLinkHolder mSingleton;

        private TaskToLinkHolder(){
            
        }

        /**
         * Creates a new task holder. This assumes that the task has not been added to the list. If it has then
         * the situation gets complicated.
         * @param task
         * @param parent
         * @return
         */
        private static TaskHolder createNewTaskHolder(MTLTask task, TaskHolder parent) {
            // parent is never null here, but if it was disposed its link is null and the new task
            // starts a chain with no parent.
            ParentLink parentPL=parent.mParentLink;
            // A task already registered has its entry replaced by put, so later lookups find only
            // the newest holder.
            return getSingleton().createRegisteredTask(new TaskHash(task), parentPL);
        }

        /**
         * Removes the task so its not longer registered
         * @param task
         */
        private static void removeTask(MTLTask task){
            getSingleton().deregisterTask(new TaskHash(task));
        }

        // Tries to find the given task
        private static TaskHolder findTaskHolderFor(final MTLTask task){
            return getSingleton().findRegisteredTask(new TaskHash(task));
        }

        // Get the singleton
        private static synchronized TaskToLinkHolder getSingleton(){
            if(mSingleton==null){
                mSingleton=new TaskToLinkHolder();
            }
            return mSingleton;
        }

        // Create and register a new task.
        private TaskHolder createRegisteredTask(final TaskHash taskHash, final ParentLink parent) {
            TaskHolder aTask=new TaskHolder(taskHash.mTask, parent);
            // Keyed by task instance, not by the task's equals.
            mTaskToLinkMap.put(taskHash,aTask);
            return aTask;
        }

        // Deregister the task
        private void deregisterTask(final TaskHash taskHash) {
            mTaskToLinkMap.remove(taskHash);
        }

        // Find the task
        private TaskHolder findRegisteredTask(final TaskHash taskHash) {
            return mTaskToLinkMap.get(taskHash);
        }

    }
   
    // Hold the parent for each entry.
    private static class ParentLink{
        // The link of the parent task
        private final ParentLink mParent;
        // The holder of this link, cleared when the task is disposed
        private TaskHolder mTaskHolder;

        private ParentLink(TaskHolder aTask, ParentLink pLink){
            mTaskHolder=aTask;
            mParent=pLink;
        }

        private void removeTask() {
            mTaskHolder=null;
        }
    }

    /**
     * The Task hash used to identify the task that is running.
     */
    private static final class TaskHash{
        /**
         * Uses the task's hashCode but compares by instance. A task whose hashCode changes while
         * registered cannot be found or removed, and a null task throws NullPointerException in
         * the map.
         */
        private final MTLTask mTask;
        private TaskHash(MTLTask task){
            mTask=task;
        }

        @Override
         public final int hashCode() {
             return mTask.hashCode();
         }

        @Override
        public boolean equals(Object o) {
            boolean equals=false;
            if(o instanceof TaskHash){
                // Compares by reference, so two distinct tasks that are equals are still separate
                // entries.
                equals=mTask==((TaskHash) o).mTask;
            }
            return equals;
        }
    }
}
