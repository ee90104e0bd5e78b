/*
 * Holds one delayed job: its runnable, an absolute deadline and a cancel flag that the scheduler
 * thread checks before running it.
 */
package net.dalnovan.eii.client.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScheduledTask {
    private final long mTime;
    private final Runnable mRunnable;
    private final AtomicBoolean mCanceled = new AtomicBoolean(false);

    ScheduledTask(Runnable runnable, long time, TimeUnit timeUnit) {
        // The deadline is fixed at creation in wall-clock ms: 3 SECONDS created at 1000 gives
        // 4000.
        mTime = System.currentTimeMillis() + timeUnit.toMillis(time);
        mRunnable = runnable;
    }

    long getTimeMs() { return mTime; }
    Runnable getRunnable() { return mRunnable; }
    boolean isCanceled() { return mCanceled.get(); }
    public void cancel() { mCanceled.set(true); }

}
