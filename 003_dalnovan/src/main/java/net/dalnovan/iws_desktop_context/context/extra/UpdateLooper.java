/*
 * Runs a background thread that repeatedly asks the update manager for an asynchronous update
 * check, sleeping mSleepTime milliseconds before each check. start creates a new thread only when
 * none exists or the previous one has ended. stop clears the running flag and interrupts the
 * thread so it leaves the loop.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import net.dalnovan.iws_desktop_context.context.UpdateManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateLooper implements Runnable {
    private static final Log LOGGER = LogFactory.getLog(UpdateLooper.class);

    private final int mSleepTime;

    private Thread mWorkerThread;

    private boolean mRunning = false;

    private UpdateManager mUpdateManager;

    public UpdateLooper(UpdateManager updateManager, int sleepTime) {
        mUpdateManager = updateManager;
        mSleepTime = sleepTime;
    }

    public void start() {
        if (mWorkerThread == null || !mWorkerThread.isAlive()) {
            LOGGER.debug("Starting update looper!");
            mRunning = true;
            mWorkerThread = new Thread(this, "UpdateLooper");
            mWorkerThread.start();
        }
    }

    public void stop() {
        LOGGER.debug("Stopping update looper!");
        mRunning = false;
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
    }

    @Override
    public void run() {
        while (mRunning) {

            try {
                // An interrupt here clears the flag, but the check below still runs once before
                // the loop ends.
                Thread.sleep(mSleepTime);
            } catch (InterruptedException er) {
                LOGGER.error("Update Looper interrupted! Stopping...");
                mRunning = false;
            }

            mUpdateManager.asyncCheckForUpdate(false, false);
        }

    }
}
