/*
 * Runs a callback on its own thread each time a set delay passes with no reset. The worker polls a
 * queue, using the delay as the timeout. reset() drops a token into the queue, which wakes the
 * poll and starts a new wait. A timeout runs the callback and then starts the next wait, so the
 * callback repeats every delay until stop() interrupts the thread.
 */
package net.dalnovan.eii.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ResetTimer implements Runnable {
    private final BlockingQueue<String> mQueue;
    private final long mDelay;
    private final TimeUnit mUnit;
    private final String mName;
    private final Runnable mElapsed;

    private volatile Thread mWorker;

    public ResetTimer(int delay, TimeUnit unit, String name, Runnable elapsed) {
        super();
        mDelay = delay;
        mUnit = unit;
        mName = name;
        mElapsed = elapsed;
        mQueue = new LinkedBlockingQueue<>();
    }

    public synchronized void start() {
        if (mWorker == null) {
            mWorker = new Thread(this, mName);
            mWorker.start();
        }
    }

    public synchronized boolean reset() {
        if (mWorker != null && mWorker.isAlive()) {
            // A LinkedBlockingQueue built without a capacity holds up to Integer.MAX_VALUE items,
            // so this offer returns true; only the token's arrival matters, not its empty content.
            return mQueue.offer("");
        }
        return false;
    }

    public synchronized boolean resetOrStart() {
        if (!isActive()) {
            start();
            return true;
        }
        return reset();
    }

    /**
     * Clearing the reference at once makes isActive() false and lets start() create a new thread
     * before the old one has exited.
     */
    public synchronized void stop() {
        if (mWorker != null) {
            mWorker.interrupt();
            mWorker = null;
        }
    }

    public synchronized boolean isActive() {
        return mWorker != null;
    }

    @Override
    public void run() {
        boolean active = true;
        while (active) {
            try {
                // Returns early with a token on reset, or null once the full delay passes; with a
                // 5-second delay and a reset at 3 s, the next timeout falls at 8 s.
                final String element = mQueue.poll(mDelay, mUnit);
                if (element == null) {
                    // No reset arrived within the delay
                    mElapsed.run();
                }
            } catch (InterruptedException e) {
                // The interrupt from stop() ends the loop, whether it lands during the poll or is
                // still pending when the next poll begins.
                active = false;
            }
        }
    }
}
