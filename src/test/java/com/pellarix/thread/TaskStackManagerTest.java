/*
 * Drives TaskStackManager directly with two signatures and no threads. It checks the order in
 * which getNextTask hands tasks out, the per-signature limit, the count that
 * setPoolSizeForSignature returns, and removeTask.
 */
package com.pellarix.thread;

import static org.junit.Assert.*;

import com.pellarix.common.env.Signature;
import org.junit.Test;

public class TaskStackManagerTest {

    private final TaskStackManager stack = new TaskStackManager();
    private final Signature a = new Signature("a", "a");
    private final Signature b = new Signature("b", "b");

    private TaskHolder add(Signature sig) {
        TaskHolder holder = TaskHolder.createTaskHolder(MTLTaskFactory.makeTask(() -> { }, sig));
        stack.addTask(holder);
        return holder;
    }

    @Test
    public void handsOutRoundRobinAcrossSignaturesAndFifoWithinOne() {
        TaskHolder a1 = add(a);
        TaskHolder a2 = add(a);
        TaskHolder b1 = add(b);
        // Order is a1, b1, a2: signatures take turns, and within a, tasks leave in the order they
        // were added.
        assertSame(a1, stack.getNextTask(null));
        assertSame(b1, stack.getNextTask(null));
        assertSame(a2, stack.getNextTask(null));
        assertNull(stack.getNextTask(null));
    }

    @Test
    public void signatureAtItsLimitIsSkippedUntilASlotIsFreed() {
        // Returns 0 because no a tasks are waiting yet.
        assertEquals(0, stack.setPoolSizeForSignature(a, 1));
        TaskHolder a1 = add(a);
        TaskHolder a2 = add(a);
        TaskHolder b1 = add(b);
        assertSame(a1, stack.getNextTask(null));
        assertSame(b1, stack.getNextTask(null));
        // a already has one task out, so its limit of 1 holds a2 back and nothing else is left.
        assertNull(stack.getNextTask(null));
        // Passing a1 as the finished previous task frees a's slot, so a2 is handed out in the same
        // call.
        assertSame(a2, stack.getNextTask(a1));
    }

    @Test
    public void raisingTheLimitReportsHowManyWaitingTasksMayStart() {
        stack.setPoolSizeForSignature(a, 0);
        add(a);
        add(a);
        add(a);
        // Three tasks wait. A limit of 0 lets 0 start and 2 lets 2 start, while 13 gives only 3
        // because that is all that is waiting.
        assertEquals(0, stack.setPoolSizeForSignature(a, 0));
        assertEquals(2, stack.setPoolSizeForSignature(a, 2));
        assertEquals(3, stack.setPoolSizeForSignature(a, 13));
    }

    @Test
    public void removeTaskTakesOnlyWaitingTasks() {
        TaskHolder a1 = add(a);
        TaskHolder a2 = add(a);
        assertSame(a1, stack.getNextTask(null));
        // a1 has already been handed out, so it can no longer be removed; a2 is still waiting and
        // can be.
        assertFalse(stack.removeTask(a1));
        assertTrue(stack.removeTask(a2));
        assertNull(stack.getNextTask(null));
    }
}
