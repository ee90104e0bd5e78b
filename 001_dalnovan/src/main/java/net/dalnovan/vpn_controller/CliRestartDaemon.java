/*
 * Background thread that sleeps for a set interval and then restarts a VpnCliProcess, repeating
 * until it is stopped or interrupted. start interrupts any earlier worker and launches a new
 * thread with the new interval; stop clears mIsRunning and interrupts the sleep so that the loop
 * ends.
 */
package net.dalnovan.vpn_controller;

import net.dalnovan.vpn_controller.process.VpnCliProcess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CliRestartDaemon implements Runnable {
    private static final Log LOG = LogFactory.getLog(CliRestartDaemon.class);
    private static final String THREAD_NAME = CliRestartDaemon.class.getSimpleName();

    private long mRestartIntervalMillis;
    private VpnCliProcess mVpnCliProcess;
    private Thread mWorker;

    private boolean mIsRunning;

    CliRestartDaemon(VpnCliProcess vpnCliProcess) {
        mVpnCliProcess = vpnCliProcess;
    }

    void start(long restartIntervalMillis) {
        // The older worker is interrupted, not joined, so it may still be finishing while the new
        // thread starts.
        if(mWorker != null) {
            mWorker.interrupt();
        }

        mRestartIntervalMillis = restartIntervalMillis;
        mIsRunning = true;
        mWorker = new Thread(this, THREAD_NAME);
        mWorker.start();
    }

    void stop() {
        mIsRunning = false;
        if(mWorker != null) {
            mWorker.interrupt();
        }
    }

    boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void run() {
        while(mIsRunning) {
            try {
                LOG.debug("Will restart VPN CLI process in " + mRestartIntervalMillis + " milliseconds");
                Thread.sleep(mRestartIntervalMillis);
                LOG.debug("Restarting VPN CLI process...");
                mVpnCliProcess.restart();
            } catch (InterruptedException e) {
                // After stop() the flag is already false, so only unexpected interrupts are logged
                // as warnings; in both cases the loop exits.
                if(mIsRunning) {
                    LOG.warn(THREAD_NAME + " interrupted", e);
                }

                mIsRunning = false;
            }
        }

        LOG.debug(THREAD_NAME + " has stopped");
    }
}
