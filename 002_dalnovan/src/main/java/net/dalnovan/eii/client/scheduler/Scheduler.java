/*
 * Runs work now or after a delay, returning a cancelable handle.
 */
package net.dalnovan.eii.client.scheduler;

import java.util.concurrent.TimeUnit;

public interface Scheduler {
    void run(Runnable runnable);
    ScheduledTask run(long time, TimeUnit timeUnit, Runnable runnable);
}
