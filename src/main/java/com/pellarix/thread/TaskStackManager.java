/*
 * Queues tasks by signature and hands them to worker threads, capping how many tasks of one
 * signature may be active at once. Each signature gets a TasksPerSignature group with a waiting
 * queue in arrival order and a list of active tasks. addTask appends to a group. getNextTask first
 * retires the caller's previous task, then takes the head of the first group with a free slot and
 * moves that group to the end of the list, so signatures take turns. A group disappears once it
 * has neither waiting nor active tasks. Caps live in a map that holds only values differing from
 * the default, and every method that touches the groups locks mTaskList.
 */
package com.pellarix.thread;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.pool.MTLThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskStackManager implements TaskStack
{
   /**
    * Cap used for any signature that has no entry in mMaxThreadsAllowedPerSignature.
    */
   private static final Integer             DEFAULT_NUM_THREADS_PRE_SIGNATURE = MTLThreadPool.MAX_NUMBER_OF_SAME_TASKS_AT_ONCE;
   /**
    * List of tasks to proccess
    */
   private final LinkedList<TasksPerSignature> mTaskList;
   /**
    * Per-signature caps that differ from the default; a missing key means the default applies.
    */
   private final Map<Signature, Integer>       mMaxThreadsAllowedPerSignature;
   public TaskStackManager()
   {
      super();
      mTaskList = new LinkedList<TasksPerSignature>();
      mMaxThreadsAllowedPerSignature = new HashMap<Signature, Integer>();
   }
   /**
    * Returns null when no group has both a waiting task and a free slot. Example: group A (cap 1,
    * 1 active, 3 waiting) offers 0 slots and group B (cap 2, 0 active, 1 waiting) offers 1, so B's
    * task is returned and B moves behind A.
    */
   @Override
   public TaskHolder getNextTask(TaskHolder previousTask)
   {
      
      TaskHolder nextTask = null;
      if(previousTask != null)
      {
         // Retiring the previous task first frees its slot, so this same call can hand out another
         // task of that signature.
         taskProcessed(previousTask);
      }
      
      synchronized (mTaskList)
      {
         if(!mTaskList.isEmpty())
         {
            Iterator<TasksPerSignature> taskListItt = mTaskList.iterator();
            TasksPerSignature taskListToUse = null;
            while(taskListItt.hasNext())
            {
               TasksPerSignature tps = taskListItt.next();
               // Zero when the group is at its cap or has nothing waiting.
               if(tps.numAvailableTasksWaiting() <= 0)
               {
                  //No free slot for this signature, skip it
               }
               else
               {
                  nextTask = tps.getNextTaskToProcess();
                  if(nextTask != null)
                  {
                     //Found it
                     taskListToUse = tps;
                     // Removing the group here and appending it after the loop puts it last, so
                     // the next call tries the other signatures first.
                     taskListItt.remove();
                     break;
                  }
               }
            }
            if(taskListToUse != null)
            {
               mTaskList.addLast(taskListToUse);
            }
         }
      }
      return nextTask;
   }
   
   /**
    * Prints the active count, waiting count and signature name of each group to standard output,
    * in the current rotation order.
    */
   void printState()
   {
      synchronized (mTaskList)
      {
         System.out.println("******* TaskManager *******");
         System.out.println("Active   Waiting");
         for(TasksPerSignature tps : mTaskList)
         {
            System.out.println(Integer.toString(tps.mActiveTasks.size())+'\t'+tps.mWaitingTasks.size()+'\t'+tps.getSignature().getIDName());
         }    
         System.out.println("******* TaskManager end *******");
      }
   }
   /**
    * The given task was processed, It should not be in the complete task list
    * 
    * @param processedTask
    */
   void taskProcessed(TaskHolder processedTask)
   {
      synchronized (mTaskList)
      {
         Signature sig = processedTask.getTask().getSignature();
         TasksPerSignature tps = getTaskPerSignature(sig);
         if(tps != null)
         {
            // Drops the task only from the active list, then deletes the group if that left it
            // empty.
            tps.taskProcessed(processedTask);
            removeIfNeeded(tps);
         }
      }
   }
   /**
    * Returns the number of tasks that could start now across all groups, counted after the new
    * task is queued. Groups are matched by reference identity of the signature. Example: a group
    * with cap 2, 0 active and 2 waiting receives a third task and contributes min(2,3)=2 to the
    * total.
    */
   int addTask(TaskHolder task)
   {
      int numTasksAvailableForProcessing = 0;
      synchronized (mTaskList)
      {
         Signature sig = task.getTask().getSignature();
         TasksPerSignature taskForThisSig = null;
         for(TasksPerSignature tps : mTaskList)
         {
            if((taskForThisSig == null) && (tps.getSignature() == sig))
            {
               taskForThisSig = tps;
               taskForThisSig.addTask(task);
            }
            
            int numTasksWaitingPerSig = tps.numAvailableTasksWaiting();
            numTasksAvailableForProcessing+=numTasksWaitingPerSig;
         }
         if(taskForThisSig == null)
         {
            int maxPoolSize = getMaxPoolSizeForSignature(sig);
            // The new group takes the cap stored for this signature at creation; later changes
            // reach it through setPoolSizeForSignature.
            taskForThisSig = new TasksPerSignature(sig,maxPoolSize);
            mTaskList.add(taskForThisSig);
            taskForThisSig.addTask(task);
            
            // The new group's only task is counted as startable.
            numTasksAvailableForProcessing++;
         }
      }
      return numTasksAvailableForProcessing;
   }
   /**
    * Remove the given task
    * 
    * @param task
    */
   boolean removeTask(TaskHolder task)
   {
      boolean removed = false;
      synchronized (mTaskList)
      {
         Signature sig = task.getTask().getSignature();
         TasksPerSignature tps = getTaskPerSignature(sig);
         if(tps != null)
         {
            // Only waiting tasks can be removed; a task already handed out stays active, and false
            // is returned.
            removed = tps.removeTask(task);
            removeIfNeeded(tps);
         }
      }
      return removed;
   }
   /**
    * Returns how many tasks of this signature can start under the new cap, or 0 when the cap is
    * unchanged or no group exists yet. Example: raising the cap from 2 to 4 with 2 active and 5
    * waiting returns min(2,5)=2.
    */
   int setPoolSizeForSignature(Signature sig,int maxThreadCount)
   {
      int numNowWaiting = 0;
      synchronized (mTaskList)
      {
         /////////// Max Thread Stuff
         Integer previousValue = getMaxPoolSizeForSignature(sig);
         Integer newValue;
         if(previousValue.intValue() != maxThreadCount)
         {
            newValue = maxThreadCount;
            // Storing the default is skipped to keep the map to overrides only; removing the key
            // gives the same value on lookup.
            if(DEFAULT_NUM_THREADS_PRE_SIGNATURE.equals(newValue))
            {
               mMaxThreadsAllowedPerSignature.remove(sig);
            }
            else
            {
               mMaxThreadsAllowedPerSignature.put(sig, newValue);
            }
            //////////////// Adjust the current Thread Pool set for this signature
            TasksPerSignature tps = getTaskPerSignature(sig);
            if(tps == null)
            {
               //There is no thread set even created
            }
            else
            {
               // A lowered cap does not stop tasks that are already active; it holds back new ones
               // until enough of them finish.
               tps.mMaxTasksAtOnce = maxThreadCount;
               numNowWaiting = tps.numAvailableTasksWaiting();
            }
         }
      }
      return numNowWaiting;
   }
   private Integer getMaxPoolSizeForSignature(Signature sig)
   {
      Integer poolSize = mMaxThreadsAllowedPerSignature.get(sig);
      if(poolSize == null)
      {
         poolSize = DEFAULT_NUM_THREADS_PRE_SIGNATURE;
      }
      return poolSize;
   }
   /**
    * If the tps has no tasks, remove it.
    * @param tps
    */
   private void removeIfNeeded(TasksPerSignature tps)
   {
      synchronized (mTaskList)
      {
         // A group is dropped only when it has no waiting and no active tasks, so a group with
         // running tasks keeps its place in the rotation.
         if(!tps.hasTasks())
         {
            mTaskList.remove(tps);
         }
      }
   }
   /**
    * Finds the group by reference identity of the signature, or returns null if there is none.
    */
   private TasksPerSignature getTaskPerSignature(Signature sig)
   {
      TasksPerSignature tps = null;
      synchronized (mTaskList)
      {
         for(TasksPerSignature tasksPerSignature : mTaskList)
         {
            if(tasksPerSignature.getSignature() == sig)
            {
               tps = tasksPerSignature;
               break;
            }
         }
      }
      return tps;
   }
   /**
    * One signature's queue: waiting tasks in arrival order, tasks handed out but not yet
    * processed, and the live cap, which the outer class rewrites directly.
    */
   private static class TasksPerSignature
   {
      private final LinkedList<TaskHolder> mWaitingTasks;
      private final List<TaskHolder> mActiveTasks;
      private final Signature mSignature;
      private int mMaxTasksAtOnce;
      private TasksPerSignature(Signature sig,int maxTasksAtOnce)
      {
         mSignature = sig;
         mWaitingTasks = new LinkedList<TaskHolder>();
         mActiveTasks = new ArrayList<TaskHolder>();
         mMaxTasksAtOnce = maxTasksAtOnce;
      }
      Signature getSignature()
      {
         return mSignature;
      }
      boolean hasTasks()
      {
         boolean isEmpty = mWaitingTasks.isEmpty() && mActiveTasks.isEmpty();
         return !isEmpty;
      }
      int numAvailableTasksWaiting()
      {
         // Example: a cap of 1 with 2 active gives -1, which is clamped to 0; this happens after
         // the cap is lowered.
         int quotaFree = mMaxTasksAtOnce - mActiveTasks.size();
         quotaFree = Math.max(quotaFree, 0);
         int numWaiting = mWaitingTasks.size();
         return Math.min(quotaFree, numWaiting);
      }
      void taskProcessed(TaskHolder processedTask)
      {
         mActiveTasks.remove(processedTask);
      }
      TaskHolder getNextTaskToProcess()
      {
         TaskHolder task = null;
         if(!mWaitingTasks.isEmpty())
         {
            // The task moves from waiting to active in one step, so it counts against the cap
            // until taskProcessed removes it.
            task = mWaitingTasks.removeFirst();
            mActiveTasks.add(task);
         }
         return task;
      }
      boolean removeTask(TaskHolder task)
      {
         return mWaitingTasks.remove(task);
      }
      void addTask(TaskHolder task)
      {
         mWaitingTasks.addLast(task);
      }
   }
}
