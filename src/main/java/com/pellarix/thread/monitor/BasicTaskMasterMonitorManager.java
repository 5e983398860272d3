/*
 * Keeps the registered monitors in a list guarded by its own lock. getMonitors hands out a copy,
 * so callers can iterate over it while others register or unregister.
 */
package com.pellarix.thread.monitor;

import java.util.ArrayList;
import java.util.List;

public class BasicTaskMasterMonitorManager implements TaskMasterMonitorManager
{
   private final List<TaskMasterMonitor> mMonitors;  
   public BasicTaskMasterMonitorManager()
   {
      super();
      mMonitors = new ArrayList<TaskMasterMonitor>();
   }

   public boolean register(TaskMasterMonitor ovMonitor)
   {
      boolean add;
      synchronized (mMonitors)
      {
         add = mMonitors.add(ovMonitor);
      }
      return add;
   }

   /**
    * Protected, so only subclasses and classes in this package can drop monitors.
    */
   protected boolean unRegister(TaskMasterMonitor ovMonitor)
   {
      boolean remove;
      synchronized (mMonitors)
      {
         remove = mMonitors.remove(ovMonitor);
      }
      return remove;
   }

   public List getMonitors()
   {
      List<TaskMasterMonitor> list;
      synchronized (mMonitors)
      {
         list = new ArrayList<TaskMasterMonitor>(mMonitors);        
      }
      return list;
   }

}
