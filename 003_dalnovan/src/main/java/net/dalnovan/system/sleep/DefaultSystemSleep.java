/*
 * Loads a native library through JNA once per class and passes sleep-prevention requests to it
 * from one worker thread per instance. Callers only enqueue booleans, and the worker takes them in
 * order and calls the native function.
 */
package net.dalnovan.system.sleep;

import com.sun.jna.Native;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class DefaultSystemSleep implements SystemSleep, Runnable {

    private static SystemSleepLibrary LIBRARY;
    private static Exception EXCEPTION;

    private final Thread mThread;
    private final BlockingQueue<Boolean> mBlockingQueue;

    static {
        try {
            LIBRARY = Native.loadLibrary("system-sleep", SystemSleepLibrary.class);
        } catch (Exception e) {
            EXCEPTION = e;
        } catch (LinkageError e) {
            EXCEPTION = new Exception(e);
        }
    }

    DefaultSystemSleep() throws IllegalStateException {
        if (LIBRARY == null) {
            throw new IllegalStateException("Could not load library", EXCEPTION);
        }
        mBlockingQueue = new LinkedBlockingQueue<>();
        mThread = new Thread(this, "SystemSleepThread");
        mThread.start();
    }

    @Override
    public synchronized void setPreventSystemSleep(boolean preventSystemSleep) {
        mBlockingQueue.offer(preventSystemSleep);
    }

    @Override
    public void run() {
        try {
            // Loops until the thread is interrupted, applying each queued value in the order it
            // arrived.
            while (true) {
                final Boolean preventSystemSleep = mBlockingQueue.take();
                if (preventSystemSleep != null) {
                    LIBRARY.setPreventSystemSleep(preventSystemSleep);
                }
            }
        } catch (InterruptedException e) {
            // Thread stopped
        }
    }

}
