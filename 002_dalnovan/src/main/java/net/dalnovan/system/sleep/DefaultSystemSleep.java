/*
 * Loads a native library from a bundled resource once, when the class is loaded, and keeps any
 * load failure. Each instance starts one worker thread and sends sleep-prevention requests to the
 * library through a queue, so the native calls happen off the caller's thread.
 */
package net.dalnovan.system.sleep;

import com.sun.jna.Native;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class DefaultSystemSleep implements SystemSleep, Runnable {

    private static SystemSleepLibrary LIBRARY;
    /**
     * Set only when loading fails, so the constructor can attach it as the cause.
     */
    private static Exception EXCEPTION;

    static {
        try {
            File file = Native.extractFromResourcePath("system-sleep", SystemSleepLibrary.class.getClassLoader());
            if (file == null || !file.exists()) {
                throw new IllegalStateException("Could not find system-sleep library");
            }
            LIBRARY = Native.load(file.getAbsolutePath(), SystemSleepLibrary.class);
            if (!file.delete()) {
                System.err.println("[WARN] unable to delete temporary file");
            }
        } catch (LinkageError e) {
            // Wrapped because a LinkageError is not an Exception and could not be stored
            // otherwise.
            EXCEPTION = new IllegalStateException(e.getMessage(), e);
        } catch (Exception e) {
            EXCEPTION = e;
        }
    }

    private final Thread mThread;
    private final BlockingQueue<Boolean> mBlockingQueue;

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
        // The queue is unbounded, so offer does not block and requests are applied in arrival
        // order.
        mBlockingQueue.offer(preventSystemSleep);
    }

    @Override
    public void run() {
        // All native calls are made from this single worker thread, until it is interrupted
        while (true) {
            try {
                final Boolean preventSystemSleep = mBlockingQueue.take();
                if (preventSystemSleep == null) {
                    continue;
                }
                LIBRARY.setPreventSystemSleep(preventSystemSleep);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and the worker thread.
                break;
            }
        }
    }

}
