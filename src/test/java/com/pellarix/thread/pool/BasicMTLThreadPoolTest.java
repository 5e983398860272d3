/*
 * Tests BasicMTLThreadPool and MonitoredMTLThreadPool with stub TaskStack lambdas, so thread
 * creation, parking, reuse, wake-ups and dispose can be seen without real tasks. numTasksWaiting
 * tells a pool how many tasks wait, and its workers ask the stack for work and park when it
 * returns null. The shared monitor's reports show how many threads exist and whether they are
 * waiting, and askers records which threads have asked.
 */
package com.pellarix.thread.pool;

import static org.junit.Assert.*;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManagerTest;
import com.pellarix.thread.MTLThreadType;
import com.pellarix.thread.TaskHolder;
import com.pellarix.thread.TaskStack;
import com.pellarix.thread.monitor.BasicTaskMasterMonitor;
import com.pellarix.thread.monitor.ThreadReport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class BasicMTLThreadPoolTest {

    /**
     * Holds the threads that have called the stub stacks.
     */
    private final Set<Thread> askers = ConcurrentHashMap.newKeySet();
    /**
     * Counts the calls made to emptyStack.
     */
    private final AtomicInteger asks = new AtomicInteger();
    // A stack with nothing to hand out: every thread that asks parks again.
    private final TaskStack emptyStack = previous -> { askers.add(Thread.currentThread()); asks.incrementAndGet(); return null; };
    private final BasicTaskMasterMonitor monitor = new BasicTaskMasterMonitor();

    private MonitoredMTLThreadPool pool(int max, boolean threadPerTask) {
        return new MonitoredMTLThreadPool(max, MTLThreadType.DAEMON, threadPerTask, emptyStack, monitor);
    }

    @SuppressWarnings("unchecked")
    private boolean allWaiting(int count) {
        List<ThreadReport> reports = monitor.getThreadReports();
        return reports.size() == count && reports.stream().allMatch(r -> r.getStatus() == MTLStatus.WAITING);
    }

    @Test
    public void noThreadsBeyondTheMaximumUnlessThreadPerTask() throws Exception {
        // Five waiting tasks with a maximum of 2 give two threads, both parked because the stack
        // is empty.
        pool(2, false).numTasksWaiting(5);
        MTLTaskManagerTest.eventually(() -> allWaiting(2));

        BasicTaskMasterMonitor perTaskMonitor = new BasicTaskMasterMonitor();
        // With threadPerTask true, the same call makes one thread per waiting task, 5, above the
        // maximum, and the reports show all 5 right after the call.
        new MonitoredMTLThreadPool(2, MTLThreadType.DAEMON, true, emptyStack, perTaskMonitor).numTasksWaiting(5);
        assertEquals(5, perTaskMonitor.getThreadReports().size());
    }

    private void assertParkedThreadIsReused(MonitoredMTLThreadPool pool) throws Exception {
        pool.numTasksWaiting(1);
        MTLTaskManagerTest.eventually(() -> allWaiting(1));
        // Clearing askers means the next check counts only threads that ask after the second call.
        askers.clear();
        pool.numTasksWaiting(1);
        MTLTaskManagerTest.eventually(() -> askers.size() == 1);
        // Still one thread: the parked one was woken and no second one was made.
        assertEquals(1, monitor.getThreadReports().size());
    }

    @Test
    public void parkedThreadIsReusedBeforeANewOneIsMade() throws Exception {
        assertParkedThreadIsReused(pool(5, false));
    }

    @Test
    public void parkedNonDaemonThreadIsReusedAndDisposeStopsIt() throws Exception {
        // Runs the same reuse check with IMMORTAL threads, after which dispose must end the parked
        // worker.
        MonitoredMTLThreadPool pool = new MonitoredMTLThreadPool(5, MTLThreadType.IMMORTAL, false, emptyStack, monitor);
        assertParkedThreadIsReused(pool);
        // After the reuse check, askers holds exactly the one worker.
        Thread worker = askers.iterator().next();
        pool.dispose();
        worker.join(20000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void restartSentBeforeTheThreadParksIsNotLost() throws Exception {
        // The thread is made directly and not yet started, so restart arrives before it first asks
        // the stack.
        MTLTaskRunningThread thread = new MTLTaskRunningThread(emptyStack, pool(1, false));
        thread.restart();
        thread.start();
        // Two asks mean the early restart was kept: one ask on start and one for the restart, then
        // it parks.
        MTLTaskManagerTest.eventually(() -> asks.get() == 2 && thread.getStatus() == MTLStatus.WAITING);
    }

    @Test
    public void taskAddedWhileTheWorkerIsBetweenAnEmptyStackAndParkingRuns() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        TaskHolder task = MTLTaskManagerTest.holderFor(MTLTaskFactory.makeTask(ran::countDown, new Signature("gap", "gap tasks")));
        AtomicReference<TaskHolder> queued = new AtomicReference<>();
        AtomicBoolean added = new AtomicBoolean();
        BasicMTLThreadPool[] pool = new BasicMTLThreadPool[1];
        // On its first empty answer the stack holds the only worker, still busy, while the task is
        // added and the pool is told; only then does the worker go on to isWaiting and its park.
        TaskStack gapStack = previous -> {
            TaskHolder next = queued.getAndSet(null);
            // compareAndSet makes this happen only once, on the first empty answer; the worker
            // gets null now, and the task on a later ask.
            if (next == null && added.compareAndSet(false, true)) {
                queued.set(task);
                // The pool is told while its only worker is still inside getNextTask, before it
                // has parked.
                pool[0].numTasksWaiting(1);
            }
            return next;
        };
        pool[0] = new BasicMTLThreadPool(1, MTLThreadType.DAEMON, false, gapStack);
        pool[0].numTasksWaiting(1);
        // Passes only if that notice survives the worker's park and it asks again.
        MTLTaskManagerTest.await(ran);
        pool[0].dispose();
    }

    @Test
    public void printStateReportsAndDisposeStopsThreads() throws Exception {
        MonitoredMTLThreadPool pool = pool(3, false);
        // Two tasks with a maximum of 3 give two threads, both parked.
        pool.numTasksWaiting(2);
        MTLTaskManagerTest.eventually(() -> allWaiting(2));

        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // printState writes to System.out, so the output is captured and System.out is restored in
        // finally even if printing throws.
        System.setOut(new PrintStream(captured, true));
        try {
            pool.printState();
        } finally {
            System.setOut(out);
        }
        assertTrue(captured.toString().contains("2\ttotal DAEMON threads, allowed: 3"));
        assertTrue(captured.toString().contains("2\twaiting threads"));

        pool.dispose();
        // askers holds every thread that asked the stack, which here are the pool's two threads.
        for (Thread thread : askers) {
            thread.join(20000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void disposeWhileThreadsParkStopsThemAll() throws Exception {
        // Each of the five rounds uses a fresh stack, pool and askers set.
        for (int round = 0; round < 5; round++) {
            AtomicBoolean go = new AtomicBoolean();
            // Every thread holds in the stack until go, so they all park while dispose runs.
            TaskStack heldStack = previous -> {
                askers.add(Thread.currentThread());
                while (!go.get()) {
                    Thread.yield();
                }
                return null;
            };
            askers.clear();
            // threadPerTask true makes 200 threads despite a maximum of 1.
            BasicMTLThreadPool pool = new BasicMTLThreadPool(1, MTLThreadType.DAEMON, true, heldStack);
            pool.numTasksWaiting(200);
            // All 200 are held inside the stack before go is set.
            MTLTaskManagerTest.eventually(() -> askers.size() == 200);
            go.set(true);
            // dispose follows go at once, so threads return null and park while dispose runs;
            // every one must still end.
            pool.dispose();
            for (Thread thread : askers) {
                thread.join(20000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
