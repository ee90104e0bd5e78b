/*
 * Guards against a second running instance by taking an exclusive lock on a file in the base
 * directory. acquire starts a helper thread that opens the file and blocks on the lock, then waits
 * at most two seconds for its answer. Once the lock is held, later calls return true at once.
 */
package net.dalnovan.iws.core;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
public class InstanceLock {

    private static final Logger logger = LogManager.getLogger (InstanceLock.class);

    private final File lockFile;
    private FileLock fileLock;
    private FileChannel channel;
    private boolean locked;

    public InstanceLock(AppConfig config) {
        lockFile = new File (config.getBaseDir () + "/ml.lock");
    }

    public synchronized final boolean acquire() {
        if ( locked ) return true;
        final BlockingQueue<Boolean> result = new LinkedBlockingQueue<> ();
        // Locking may block, so it runs on its own thread and is waited for with a timeout
        final Thread locker = new Thread (() -> {
            try {
                channel = new RandomAccessFile (lockFile, "rw").getChannel ();
                // Takes an exclusive lock on the two bytes starting at position 1; the call blocks
                // while another process holds them.
                fileLock = channel.lock (1, 2, false);
                result.offer (true);
            } catch ( Exception e ) {
                logger.error (e);
                result.offer (false);
            }
        }, "LockWait");
        locker.start ();
        try {
            // A null result means the helper did not answer within 2000 ms, which leaves locked
            // false.
            final Boolean r = result.poll (2000, TimeUnit.MILLISECONDS);
            if ( r != null ) {
                locked = r;
            }
        } catch ( InterruptedException ignored ) {
            logger.info ("Interrupted waiting for file lock");
        }
        if ( !locked ) {
            logger.error ("Unable to obtain logging lock file");
            // Interrupting the helper stops a pending lock call; the interrupt is sent from a
            // separate thread.
            new Thread (locker::interrupt, "LockWaitInterrupt").start ();
        }
        return locked;
    }

    public synchronized final boolean isLocked() {
        return locked;
    }
}
