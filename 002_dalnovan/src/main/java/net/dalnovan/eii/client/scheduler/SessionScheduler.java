/*
 * Runs all submitted work in order on one background thread, so callers never touch shared state
 * at the same time. Immediate runnables go through a blocking queue. Delayed tasks are handed to
 * that same thread, which keeps them in a heap ordered by deadline. The thread waits on the queue
 * until the next deadline or until new work arrives, and interrupt stops the loop.
 */
package net.dalnovan.eii.client.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SessionScheduler implements Scheduler {
    private static final Logger LOG = LoggerFactory.getLogger(SessionScheduler.class);

    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private final Thread mThread;
    /**
     * Only the worker thread touches this heap. The delayed run method adds to it through the
     * queue because PriorityQueue is not thread-safe.
     */
    private final PriorityQueue<ScheduledTask> mPending
            = new PriorityQueue<>(Comparator.comparingLong(ScheduledTask::getTimeMs));
    private final AtomicBoolean mRunning = new AtomicBoolean(true);

    public SessionScheduler() {
        mThread = new Thread(() -> {
            try {

                long wait = 0;

                while (mRunning.get()) {
                    // Blocks for up to wait ms. A zero or negative wait returns at once, and
                    // Long.MAX_VALUE waits until work arrives.
                    Runnable runnable = mQueue.poll(wait, TimeUnit.MILLISECONDS);
                    if (runnable != null) {
                        runnable.run();
                    }

                    long now = System.currentTimeMillis();
                    // The test is strictly less-than, so a task due exactly now runs on a later
                    // pass. Canceled tasks are removed here without running.
                    while (mPending.peek() != null && mPending.peek().getTimeMs() < now) {
                        ScheduledTask task = mPending.poll();
                        if (task != null && !task.isCanceled()) {
                            task.getRunnable().run();
                        }
                    }

                    if (mPending.peek() == null) {
                        wait = Long.MAX_VALUE;
                    } else {
                        wait = mPending.peek().getTimeMs() - System.currentTimeMillis();
                    }
                }

            } catch (Exception e) {
                // Any exception thrown by a task, or the InterruptedException raised by interrupt,
                // ends the thread.
                LOG.error("SessionSchedule error. Stopping", e);
            }

        }, "SubscriptionBus");

        mThread.start();
    }

    public void interrupt() {
        mRunning.set(false);
        mThread.interrupt();
    }

    @Override
    public void run(Runnable runnable) {
        if (!mQueue.offer(runnable)) {
            LOG.info("Dropped event!");
        }
    }

    @Override
    public ScheduledTask run(long time, TimeUnit timeUnit, Runnable runnable) {
        ScheduledTask task = new ScheduledTask(runnable, time, timeUnit);
        if (!mQueue.offer(() -> mPending.offer(task))) {
            LOG.info("Dropped event!");
        }
        return task;
    }

}
