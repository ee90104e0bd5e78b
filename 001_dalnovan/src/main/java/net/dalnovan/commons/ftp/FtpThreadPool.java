/*
 * Runs submitted tasks on a fixed pool of three threads; extra tasks wait in a queue until a
 * thread is free.
 */
package net.dalnovan.commons.ftp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FtpThreadPool {

    private static final int PROCESS_POOL_SIZE = 3;

    private ExecutorService mPool;

    public FtpThreadPool() {
        mPool = Executors.newFixedThreadPool(PROCESS_POOL_SIZE);
    }

    public int addProcessAndExecute(Runnable process) {

        // The returned id is only the task's hashCode; nothing here maps it back to the task.
        int uid = process.hashCode();

        mPool.submit(process);

        return uid;
    }

    public void shutdown() {
        if (mPool != null) {
            mPool.shutdownNow();
        }
    }


}
