/*
 * Contract for tracking threads by registration and producing a list of their reports.
 */
package com.pellarix.thread.monitor;

import com.pellarix.thread.MTLThread;

import java.util.List;

public interface TaskMasterMonitor
{

   public boolean register(MTLThread ovThread);

   public boolean unRegister(MTLThread ovThread);

   public List getThreadReports();
}
