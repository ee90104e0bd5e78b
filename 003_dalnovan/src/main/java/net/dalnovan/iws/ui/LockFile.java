/*
 * Guards against a second running instance with an exclusive lock on a small byte range of ml.lock
 * in the runtime directory. lock and release are synchronized, and mIsLocked makes both
 * idempotent; release after a successful lock frees the channel and deletes the file.
 */
package net.dalnovan.iws.ui;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LockFile {
    private static final Logger LOGGER = LogManager.getLogger(LockFile.class);
    private final File mLockFile;
    private FileLock mFileLock;
    private FileChannel mFileChannel;
    private boolean mIsLocked;

    public LockFile(SystemArgs systemArgs) {
        this.mLockFile = new File(systemArgs.getRuntimeDirectory() + "/ml.lock");
    }

    /**
     * FileChannel.lock blocks while another process holds the range, so the attempt runs on a
     * worker thread and the caller waits at most 2000 ms for its answer. A timeout, failure or
     * interrupt leaves the result false, and the worker is then interrupted from a separate
     * thread.
     */
    public synchronized boolean lock() {
        if (mIsLocked) return true;

        BlockingQueue<Boolean> waitQueue = new LinkedBlockingQueue<>();
        Thread thread = new Thread(() -> {
            try {
                mFileChannel = new RandomAccessFile(mLockFile, "rw").getChannel();
                mFileLock = mFileChannel.lock(1, 2, false);
                waitQueue.offer(true);
            } catch (Exception e) {
                LOGGER.error(e);
                waitQueue.offer(false);
            }
        }, "LockWait");
        thread.start();

        try {
            Boolean isLocked = waitQueue.poll(2000, TimeUnit.MILLISECONDS);
            if (isLocked != null) {
                mIsLocked = isLocked;
            }
        } catch (InterruptedException e) {
            LOGGER.info("Interrupted waiting for file lock");
        }

        if (!mIsLocked) {
            LOGGER.error("Unable to obtain application lock file");
            new Thread(() -> {
                thread.interrupt();
            }, "LockWaitInterrupt").start();
        }
        return mIsLocked;
    }

    public synchronized void release() {
        if (!mIsLocked) return;

        try {
            if (mFileLock != null) {
                mFileLock.release();
            }

            if (mFileChannel != null) {
                mFileChannel.close();
            }
            mLockFile.delete();
        } catch (Exception e) {
            LOGGER.error(e);
        }
        // Cleared even when releasing or deleting threw, so a later call to lock tries again.
        mIsLocked = false;
    }

    public synchronized boolean isLocked() {
        return mIsLocked;
    }
}
