/*
 * Sets MTLThreadFactory's debug property before this class's tests run. It then checks that a pool
 * thread and an immortal thread each carry ": Task for: named" in their names while running the
 * task, and lose it afterwards.
 */
package com.pellarix.thread.pool;

import static org.junit.Assert.*;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;
import com.pellarix.thread.MTLTaskManagerTest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.BeforeClass;
import org.junit.Test;

public class DebugThreadNamingTest {

    @BeforeClass
    public static void enableDebugNaming() {
        // Set in @BeforeClass so it is in place before any task here runs; nothing clears it, so
        // it stays set for later code in the same JVM.
        System.setProperty(MTLThreadFactory.DEBUG_PROPERTY_NAME, "true");
    }

    @Test
    public void workerThreadsCarryTheTaskNameOnlyWhileRunningIt() throws Exception {
        Signature sig = new Signature("named", "named tasks");
        AtomicReference<Thread> pooled = new AtomicReference<>();
        AtomicReference<String> pooledName = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(() -> {
            pooled.set(Thread.currentThread());
            pooledName.set(Thread.currentThread().getName());
            done.countDown();
        }, sig));
        MTLTaskManagerTest.await(done);
        assertTrue(pooledName.get(), pooledName.get().matches("MTLTaskRunningThread \\d+: Task for: named"));
        // The pool thread lives on after its task, so its name is polled until the task part is
        // gone.
        MTLTaskManagerTest.eventually(() -> !pooled.get().getName().contains(":"));

        AtomicReference<Thread> immortal = new AtomicReference<>();
        AtomicReference<String> immortalName = new AtomicReference<>();
        MTLTaskManager.addImmortalTask(MTLTaskFactory.makeTask(() -> {
            immortal.set(Thread.currentThread());
            immortalName.set(Thread.currentThread().getName());
        }, sig));
        MTLTaskManagerTest.eventually(() -> immortal.get() != null);
        // The immortal thread ends with its task, so after join its name is checked once.
        immortal.get().join(20000);
        assertTrue(immortalName.get(), immortalName.get().matches("ImmortalTaskRunningThread \\d+: Task for: named"));
        assertFalse(immortal.get().getName().contains(":"));
    }
}
