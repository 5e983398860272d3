package com.pellarix.thread;

import com.pellarix.thread.monitor.TaskMasterMonitor;

// Master interface for running tasks
public interface TaskMaster {
       /**
     * Cancel this task so it wont be run. Long running task wont be canceled as the task
     * itself will ignore the cancel request.
     * @param task The task to cancel
     * @return Return true if the task was canceled
     */
    boolean cancelTask(MTLTask task);
       /**
     * The monitor for Task master
     * @return The task master monitor.
     */
    public TaskMasterMonitor getTaskMasterMonitor();
}
