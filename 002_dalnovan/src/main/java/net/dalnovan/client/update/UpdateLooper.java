package net.dalnovan.client.update;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for looping for update checks according to an interval which can be set.
 */
public class UpdateLooper implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(UpdateLooper.class);
    private final int mSleepTime;
    private Thread mWorkerThread;
    private boolean mRunning = false;
    private UpdateManager mUpdateManager;

    /**
     * Constructs an Update looper which will use the SleepTime to check for updates.
     *
     * @param updateManager The pre-constructed update manager, may or may not have an existing UpdateEvent listener.
     * @param sleepTime The sleep time between update loop events in milliseconds.
     */
    public UpdateLooper(UpdateManager updateManager, int sleepTime) {
        mUpdateManager = updateManager;
        mSleepTime = sleepTime;
    }

    /**
     * A suggested method for implementation to start the UpdateLooper.
     */
    public void start() {
        // A second start() while the thread is alive does nothing. After it dies, a new thread is
        // created.
        if (mWorkerThread == null || !mWorkerThread.isAlive()) {
            LOG.debug("Starting update looper!");
            mRunning = true;
            mWorkerThread = new Thread(this, "UpdateLooper");
            mWorkerThread.start();
        }
    }

    /**
     * Properly stops the update thread, probably on shutdown.
     */
    public void stop() {
        LOG.debug("Stopping update looper!");
        mRunning = false;
        if (mWorkerThread != null) {
            // The interrupt ends the current sleep so stopping does not wait for a full interval.
            mWorkerThread.interrupt();
        }
    }

    @Override
    public void run() {
        while (mRunning) {
            try {
                // The loop sleeps before checking, so the first check comes one interval after
                // start.
                Thread.sleep(mSleepTime);
            } catch (InterruptedException er) {
                LOG.error("Update Looper interrupted! Stopping...");
                mRunning = false;
            }

            // This still runs once after an interrupt, before the loop sees that it should stop.
            mUpdateManager.asyncCheckForUpdate(false, false);
        }
    }
}
