/*
 * Follows an MTLThread's status through its life: NOT_STARTED before start, ACTIVE inside its
 * body, FINISHED after the body returns. It also checks that the thread's report gives the name
 * and status, with no runnable report for a plain Runnable.
 */
package com.pellarix.thread;

import static org.junit.Assert.*;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.thread.monitor.ThreadReport;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class MTLThreadTest {

    @Test
    public void statusFollowsTheThreadLifeAndIsReported() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<MTLStatus> whileRunning = new AtomicReference<>();
        // The body needs the thread object, which exists only after the constructor returns, so it
        // reaches it through this reference.
        AtomicReference<MTLThread> self = new AtomicReference<>();
        MTLThread thread = new MTLThread(() -> {
            whileRunning.set(self.get().getStatus());
            // Blocking keeps the thread ACTIVE while its report is read.
            MTLTaskManagerTest.block(release);
        }, "worker");
        self.set(thread);
        assertEquals(MTLStatus.NOT_STARTED, thread.getStatus());
        thread.start();
        MTLTaskManagerTest.eventually(() -> whileRunning.get() != null);
        assertEquals(MTLStatus.ACTIVE, whileRunning.get());
        ThreadReport report = thread.getThreadReport();
        assertEquals("worker", report.getIDName());
        assertEquals(MTLStatus.ACTIVE, report.getStatus());
        assertNull(report.getRunnableReport());
        release.countDown();
        thread.join(20000);
        assertEquals(MTLStatus.FINISHED, thread.getStatus());
    }
}
