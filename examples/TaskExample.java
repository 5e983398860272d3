/*
 * Queues one pooled task per command-line argument, one task with INFINITE expected time and one
 * immortal task, all under a single Signature. Each task records its label, its thread's name and
 * what getThisTask() returned, then counts down a shared latch. main blocks on that latch, so it
 * prints only after all of them have run.
 */
import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runs each command-line argument as a pooled task, plus one INFINITE and one immortal task,
 * and prints which thread ran each one and what getThisTask() reported there.
 */
public class TaskExample {
    public static void main(String[] args) throws InterruptedException {
        Signature sig = new Signature("example", "Example tasks");
        // The count is args.length plus the INFINITE and immortal tasks, so with no arguments it
        // is 2 and await returns once those two have run.
        CountDownLatch done = new CountDownLatch(args.length + 2);
        // Tasks add lines from different threads at the same time, so the list must accept
        // concurrent adds.
        List<String> lines = new CopyOnWriteArrayList<>();

        for (String arg : args) {
            MTLTaskManager.addTask(MTLTaskFactory.makeTask(report(arg, lines, done), sig));
        }
        MTLTaskManager.addTask(MTLTaskFactory.makeTask(report("infinite", lines, done), sig,
                MTLTask.Value.INFINITE, MTLTask.Value.DEFAULT));
        MTLTaskManager.addImmortalTask(MTLTaskFactory.makeTask(report("immortal", lines, done), sig));

        // Without this wait, main could print before the tasks have finished.
        done.await();
        lines.forEach(System.out::println);
    }

    private static Runnable report(String label, List<String> lines, CountDownLatch done) {
        return () -> {
            lines.add(label + " ran on " + Thread.currentThread().getName()
                    + ", getThisTask(): " + MTLTaskManager.getThisTask().getIDName());
            done.countDown();
        };
    }
}
