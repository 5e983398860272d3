/*
 * Tests three things: MTLTaskFactory wrapping a Runnable or MTLRunnable into a WrappedMTLTask,
 * AbstractMTLTask as a base class run through MTLTaskManager, and NonProcessableTask refusing task
 * operations. Factory-made tasks prefix both the signature name and description with "Task for: "
 * and keep the very signature instance they were given.
 */
package com.pellarix.thread;

import static org.junit.Assert.*;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTaskManager.NonProcessableTask;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class MTLTaskFactoryTest {

    private final Signature sig = new Signature("load", "Loads a file");

    @Test
    public void makeTaskWrapsRunnableWithSignatureNamesAndStatus() {
        AtomicInteger ran = new AtomicInteger();
        // A plain Runnable has no status of its own, so the task reports UNKNOWN and falls back to
        // DEFAULT expected time.
        MTLTask task = MTLTaskFactory.makeTask(ran::incrementAndGet, sig);
        assertTrue(task instanceof WrappedMTLTask);
        assertSame(sig, task.getSignature());
        assertEquals("Task for: load", task.getIDName());
        assertEquals("Task for: Loads a file", task.getIDDescription());
        assertEquals(MTLTask.Value.DEFAULT, task.getExpectedTime());
        assertEquals(MTLStatus.UNKNOWN, task.getStatus());
        task.process();
        assertEquals(1, ran.get());

        // An MTLRunnable supplies its own status, and the wrapping task passes it through instead
        // of UNKNOWN.
        MTLRunnable runnable = new MTLRunnable() {
            public void run() { }
            public MTLStatus getStatus() { return MTLStatus.WAITING; }
        };
        MTLTask timed = MTLTaskFactory.makeTask(runnable, sig, MTLTask.Value.INFINITE, MTLTask.Value.HIGH);
        assertEquals(MTLStatus.WAITING, timed.getStatus());
        assertEquals(MTLTask.Value.INFINITE, timed.getExpectedTime());
        assertEquals(MTLTask.Value.HIGH, timed.getExpectedWeight());
    }

    @Test
    public void abstractTaskIsTheBaseForCallersTasksAndRunsThroughTheManager() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // Only process() has to be written; the name is still built from the signature.
        MTLTask task = new AbstractMTLTask(sig, MTLTask.Value.LOW, MTLTask.Value.LOW) {
            public void process() { done.countDown(); }
        };
        assertEquals("Task for: load", task.getIDName());
        MTLTaskManager.addTask(task);
        // Passes only if the manager runs the task within the 20-second limit of await.
        MTLTaskManagerTest.await(done);
    }

    @Test
    public void nonProcessableTaskRefusesTaskOperations() {
        // getThisTask returns UNKNOWN_TASK on threads running no managed task, so it has a
        // description but no signature, timing or work.
        NonProcessableTask task = NonProcessableTask.UNKNOWN_TASK;
        assertEquals("Unknown Task (NonProcessableTask)", task.getIDDescription());
        assertThrows(UnsupportedOperationException.class, task::process);
        assertThrows(UnsupportedOperationException.class, task::getSignature);
        assertThrows(UnsupportedOperationException.class, task::getExpectedTime);
        assertThrows(UnsupportedOperationException.class, task::getExpectedWeight);
    }
}
