/*
 * Checks the monitor of a BasicMortalTaskMaster built with its own BasicTaskMasterMonitorManager.
 * The manager lists the master's monitor, and the worker's thread report names the running task
 * while it runs and drops it afterwards. A second test reads reports in a loop while 50000 tasks
 * finish, so reports are gathered while workers switch tasks.
 */
package com.pellarix.thread.monitor;

import static org.junit.Assert.*;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.BasicMortalTaskMaster;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManagerTest;
import com.pellarix.thread.MTLThreadType;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class MonitoringTest {

    @Test
    @SuppressWarnings("unchecked")
    public void ownMasterReportsEachThreadAndTheTaskItRuns() throws Exception {
        BasicTaskMasterMonitorManager manager = new BasicTaskMasterMonitorManager();
        BasicMortalTaskMaster master = new BasicMortalTaskMaster(manager, MTLThreadType.DAEMON, false) { };
        // Building the master registered its monitor with the manager, which then lists that
        // monitor and nothing else.
        assertEquals(List.of(master.getTaskMasterMonitor()), manager.getMonitors());

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        master.addTask(MTLTaskFactory.makeTask(() -> {
            started.countDown();
            MTLTaskManagerTest.block(release);
        }, new Signature("watched", "watched tasks")));
        MTLTaskManagerTest.await(started);

        List<ThreadReport> reports = master.getTaskMasterMonitor().getThreadReports();
        assertEquals(1, reports.size());
        ThreadReport report = reports.get(0);
        // While the task runs, the thread name is the worker name and number followed by the task
        // name. The description ends with the task's status, which is UNKNOWN for a plain
        // Runnable.
        assertTrue(report.getIDName(), report.getIDName().matches("MTLTaskRunningThread \\d+: Task for: watched"));
        assertEquals("CurrentTask: Task for: watched UNKNOWN", report.getIDDescription());
        assertEquals(MTLStatus.ACTIVE, report.getStatus());
        assertEquals("Task for: watched", report.getRunnableReport().getIDName());
        release.countDown();

        // After release the worker is still reported but no longer shows a task; get(0) relies on
        // that single worker.
        MTLTaskManagerTest.eventually(() -> ((ThreadReport) master.getTaskMasterMonitor().getThreadReports().get(0)).getRunnableReport() == null);
    }

    @Test(timeout = 60000)
    public void reportsWhileWorkersFinishTasks() throws Exception {
        BasicMortalTaskMaster master = new BasicMortalTaskMaster(new BasicTaskMasterMonitorManager(), MTLThreadType.DAEMON, false) { };
        Signature[] sigs = { new Signature("a", "a tasks"), new Signature("b", "b tasks") };
        CountDownLatch done = new CountDownLatch(50000);
        // Tasks alternate between the two signatures, and reports are read after each add and
        // until all have run; passing means nothing threw or hung within 60 seconds.
        for (int i = 0; i < 50000; i++) {
            master.addTask(MTLTaskFactory.makeTask(done::countDown, sigs[i % 2]));
            master.getTaskMasterMonitor().getThreadReports();
        }
        while (done.getCount() > 0) {
            master.getTaskMasterMonitor().getThreadReports();
        }
    }
}
