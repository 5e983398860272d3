/*
 * Tests the static MTLTaskManager on the shared pool, and also its own instances of
 * BasicImmortalTaskMaster and BasicMortalTaskMaster. Covered are daemon pool threads, the
 * per-signature limit, INFINITE tasks, immortal threads, cancelling, getThisTask, parent lookup
 * and recovery after crashes. Task bodies run on other threads, so they report back through
 * latches and atomic references. The public static helpers await, eventually, block and holderFor
 * are reused by the other test classes.
 */
package com.pellarix.thread;

import static org.junit.Assert.*;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTaskManager.NonProcessableTask;
import com.pellarix.thread.pool.ImmortalTaskRunningThread;
import com.pellarix.thread.pool.MTLThreadPool;
import com.pellarix.thread.monitor.BasicTaskMasterMonitorManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class MTLTaskManagerTest {

    /**
     * Fails instead of hanging when the latch is not released within 20 seconds.
     */
    public static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue("timed out", latch.await(20, TimeUnit.SECONDS));
    }

    /**
     * Polls every 10 ms up to 2000 times, about 20 seconds, then checks once more, so a condition
     * met during the last sleep still passes.
     */
    public static void eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Lets a task body wait on a latch inside a Runnable, which cannot throw InterruptedException,
     * by rethrowing the interrupt unchecked.
     */
    public static void block(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // TaskHolder.createTaskHolder is package-private; pool tests need a holder for their own stacks.
    public static TaskHolder holderFor(MTLTask task) {
        // Gives pool tests in other packages a TaskHolder for their own stub stacks.
        return TaskHolder.createTaskHolder(task);
    }

    /**
     * Each call makes a new Signature, so two calls with the same name still give two different
     * task types.
     */
    private static Signature sig(String name) {
        return new Signature(name, name + " tasks");
    }

    @Test
    public void pooledTaskRunsOnDaemonPoolThread() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(() -> { ranOn.set(Thread.currentThread()); done.countDown(); }, sig("pooled")));
        await(done);
        assertTrue(ranOn.get().isDaemon());
        assertTrue(ranOn.get().getName().startsWith("MTLTaskRunningThread"));
    }

    @Test
    public void signatureLimitDefaultsTo13AndCanHoldBackAndRelease() throws Exception {
        Signature sig = sig("limited");
        // All 14 tasks block on release, so the first 13 hold their slots and a fourteenth start
        // would show the default limit was not applied.
        CountDownLatch thirteenStarted = new CountDownLatch(13);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch allDone = new CountDownLatch(14);
        AtomicInteger started = new AtomicInteger();
        for (int i = 0; i < 14; i++) {
            MTLTaskManager.addTask(MTLTaskFactory.makeTask(() -> {
                started.incrementAndGet();
                thirteenStarted.countDown();
                block(release);
                allDone.countDown();
            }, sig));
        }
        await(thirteenStarted);
        // Gives the fourteenth task time to start if it could, before the start count is checked.
        Thread.sleep(300);
        assertEquals(13, started.get());
        release.countDown();
        await(allDone);

        Signature held = sig("held");
        // A limit of 0 keeps the task waiting; raising it to 2 later lets it start without
        // anything new being added.
        MTLTaskManager.setPoolSizeForSignature(held, 0);
        CountDownLatch heldRan = new CountDownLatch(1);
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(heldRan::countDown, held));
        assertFalse(heldRan.await(300, TimeUnit.MILLISECONDS));
        MTLTaskManager.setPoolSizeForSignature(held, 2);
        await(heldRan);
    }

    @Test
    public void infiniteTaskIgnoresSignatureLimit() throws Exception {
        Signature sig = sig("infinite");
        // A normal task would wait at limit 0, so this one finishing shows INFINITE tasks pass the
        // signature limit.
        MTLTaskManager.setPoolSizeForSignature(sig, 0);
        CountDownLatch done = new CountDownLatch(1);
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(done::countDown, sig, MTLTask.Value.INFINITE, MTLTask.Value.HIGH));
        await(done);
    }

    @Test
    public void immortalTaskRunsOnOwnThreadThatIsForgottenAfterwards() throws Exception {
        // Uses a master with its own monitor manager, so the report count below sees only this
        // test's thread.
        BasicImmortalTaskMaster master = new BasicImmortalTaskMaster(new BasicTaskMasterMonitorManager());
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch release = new CountDownLatch(1);
        MTLTask task = MTLTaskFactory.makeTask(() -> {
            ranOn.set(Thread.currentThread());
            block(release);
        }, sig("immortal"));
        master.addImmortalTask(task);
        eventually(() -> ranOn.get() != null);
        assertTrue(ranOn.get() instanceof ImmortalTaskRunningThread);
        // The immortal task gets a non-daemon thread of its own, unlike the daemon pool thread
        // checked in the first test.
        assertFalse(ranOn.get().isDaemon());
        assertEquals(1, master.getTaskMasterMonitor().getThreadReports().size());
        release.countDown();
        // The thread ends with its task; only after that are the task and its report expected to
        // be gone.
        ranOn.get().join(20000);
        assertFalse(MTLTaskManager.contains(task));
        assertTrue(master.getTaskMasterMonitor().getThreadReports().isEmpty());

        CountDownLatch viaManager = new CountDownLatch(1);
        MTLTaskManager.addImmortalTask(MTLTaskFactory.makeTask(viaManager::countDown, sig("immortal")));
        // The static manager also runs immortal tasks.
        await(viaManager);
    }

    @Test(timeout = 60000)
    public void immortalThreadsReportWhileTheirTasksEnd() throws Exception {
        BasicImmortalTaskMaster master = new BasicImmortalTaskMaster(new BasicTaskMasterMonitorManager());
        CountDownLatch done = new CountDownLatch(2000);
        for (int i = 0; i < 2000; i++) {
            master.addImmortalTask(MTLTaskFactory.makeTask(done::countDown, sig("immortal")));
            master.getTaskMasterMonitor().getThreadReports();
        }
        // Keeps reading in a busy loop until every task has counted down.
        while (done.getCount() > 0) {
            master.getTaskMasterMonitor().getThreadReports();
        }
    }

    @Test
    public void cancelRemovesWaitingTaskButNotRunningOne() throws Exception {
        Signature sig = sig("cancel");
        // At limit 0 the first task stays waiting, so cancelTask can take it and it never runs,
        // which ran being 0 at the end confirms.
        MTLTaskManager.setPoolSizeForSignature(sig, 0);
        AtomicInteger ran = new AtomicInteger();
        MTLTask waiting = MTLTaskFactory.makeTask(ran::incrementAndGet, sig);
        MTLTaskManager.addTask(waiting);
        assertTrue(MTLTaskManager.cancelTask(waiting));

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        MTLTask running = MTLTaskFactory.makeTask(() -> {
            started.countDown();
            block(release);
            done.countDown();
        }, sig);
        MTLTaskManager.addTask(running);
        // Raising the limit to 1 lets running start; once it has started, cancelTask returns false
        // and the task still finishes.
        MTLTaskManager.setPoolSizeForSignature(sig, 1);
        await(started);
        assertFalse(MTLTaskManager.cancelTask(running));
        release.countDown();
        await(done);
        assertEquals(0, ran.get());
    }

    @Test
    public void thisTaskIsTheRunningTaskOrANonProcessableOne() throws Exception {
        AtomicReference<MTLTask> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MTLTask task = MTLTaskFactory.makeTask(() -> { seen.set(MTLTaskManager.getThisTask()); done.countDown(); }, sig("this"));
        MTLTaskManager.addTask(task);
        await(done);
        assertSame(task, seen.get());
        // Called from the test thread, which is running no task.
        assertSame(NonProcessableTask.UNKNOWN_TASK, MTLTaskManager.getThisTask());
        // On the Swing event thread getThisTask returns EVENT_DISPATCH.
        SwingUtilities.invokeAndWait(() -> seen.set(MTLTaskManager.getThisTask()));
        assertSame(NonProcessableTask.EVENT_DISPATCH, seen.get());
    }

    @Test
    public void parentSkipsFinishedTasksAndUnknownTasksAreRefused() throws Exception {
        Signature sig = sig("parent");
        CountDownLatch aChecked = new CountDownLatch(1);
        CountDownLatch releaseA = new CountDownLatch(1);
        CountDownLatch releaseC = new CountDownLatch(1);
        AtomicReference<MTLTask> b = new AtomicReference<>();
        AtomicReference<MTLTask> c = new AtomicReference<>();
        AtomicReference<MTLTask> parentOfB = new AtomicReference<>();
        // a adds b, and b adds c. a waits on releaseA and c on releaseC, while b ends once
        // aChecked falls, so b is gone while a and c are still managed.
        MTLTask a = MTLTaskFactory.makeTask(() -> {
            b.set(MTLTaskFactory.makeTask(() -> {
                c.set(MTLTaskFactory.makeTask(() -> block(releaseC), sig));
                MTLTaskManager.addTask(c.get());
                block(aChecked);
            }, sig));
            MTLTaskManager.addTask(b.get());
            // Read while b is still blocked, so at this moment a is its parent.
            parentOfB.set(MTLTaskManager.getParentTask(b.get()));
            aChecked.countDown();
            block(releaseA);
        }, sig);
        MTLTaskManager.addTask(a);
        // aChecked falls only after b is added, so b is not seen as gone before it is managed.
        eventually(() -> aChecked.getCount() == 0 && !MTLTaskManager.contains(b.get()));
        // c was added from inside b, but b has finished, so getParentTask passes over it to a; a
        // top-level task gets UNKNOWN_TASK.
        assertSame(a, parentOfB.get());
        assertSame(NonProcessableTask.UNKNOWN_TASK, MTLTaskManager.getParentTask(a));
        assertTrue(MTLTaskManager.contains(c.get()));
        assertSame(a, MTLTaskManager.getParentTask(c.get()));
        releaseA.countDown();
        releaseC.countDown();

        MTLTask neverAdded = MTLTaskFactory.makeTask(() -> { }, sig);
        // A task that was never added is refused with IllegalArgumentException; null gets
        // NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> MTLTaskManager.getParentTask(neverAdded));
        assertThrows(NullPointerException.class, () -> MTLTaskManager.getParentTask(null));
        assertThrows(NullPointerException.class, () -> MTLTaskManager.addTask(null));
    }

    @Test
    public void crashedTaskLeavesThreadCrashedAndLaterTasksRun() throws Exception {
        Signature sig = sig("crash");
        AtomicReference<Thread> crashedOn = new AtomicReference<>();
        // The exception ends this pool thread; its status is read after join.
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(() -> {
            crashedOn.set(Thread.currentThread());
            throw new IllegalStateException("expected crash in test");
        }, sig));
        eventually(() -> crashedOn.get() != null);
        crashedOn.get().join(20000);
        assertEquals(MTLStatus.CRASHED, ((MTLThread) crashedOn.get()).getStatus());

        AtomicReference<Thread> laterOn = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(() -> { laterOn.set(Thread.currentThread()); done.countDown(); }, sig));
        await(done);
        // The next task of the same signature runs on a different thread, since the crashed one
        // has ended.
        assertNotSame(crashedOn.get(), laterOn.get());
    }

    @Test
    public void poolMakesNewThreadsAfterAsManyCrashesAsItsCap() throws Exception {
        // Gives its own master with daemon threads; each loop crashes one thread under a fresh
        // signature and waits for that thread to end.
        BasicMortalTaskMaster master = new BasicMortalTaskMaster(new BasicTaskMasterMonitorManager(), MTLThreadType.DAEMON, false) { };
        for (int i = 0; i < MTLThreadPool.NUMBER_OF_THREADS_IN_POOL; i++) {
            AtomicReference<Thread> crashedOn = new AtomicReference<>();
            master.addTask(MTLTaskFactory.makeTask(() -> {
                crashedOn.set(Thread.currentThread());
                throw new IllegalStateException("expected crash in test");
            }, sig("crash " + i)));
            eventually(() -> crashedOn.get() != null);
            crashedOn.get().join(20000);
        }
        // After as many crashes as the pool's cap, a later task must still run.
        CountDownLatch done = new CountDownLatch(1);
        master.addTask(MTLTaskFactory.makeTask(done::countDown, sig("after crashes")));
        await(done);
    }
}
