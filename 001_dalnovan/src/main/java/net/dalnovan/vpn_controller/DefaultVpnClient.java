/*
 * Drives an external VPN command-line process and turns its callbacks into status and error
 * notifications for registered listeners. connect starts the process and a CliRestartDaemon. It
 * clears any existing connection by queueing a disconnect command and waiting on mShutdownLatch.
 * It then queues a connect command and blocks on mStartupLatch until onConnected, onLoginFailed or
 * onError counts it down, or until the timeout passes. The process calls back into this object as
 * its VpnCliApiListener, and those callbacks update mCurrentVpnStatus through notifyStatus.
 * mPauseNotifications is set during the cleanup phase of connect, so listeners do not see the
 * states it causes, and errors raised then are dropped too.
 */
package net.dalnovan.vpn_controller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dalnovan.vpn_controller.commands.CommandFactory;
import net.dalnovan.vpn_controller.process.VpnCliApiListener;
import net.dalnovan.vpn_controller.process.VpnCliProcess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DefaultVpnClient implements VpnCliApiListener, VpnClient {
    private static final long DISCONNECT_WAIT_MILLIS = 5000L;
    private static final long STARTUP_WAIT_MILLIS = 30000L;
    /**
     * Equals 10,800,000 ms, the period at which the daemon restarts the CLI process until it is
     * stopped.
     */
    private static final long CLI_RESTART_MILLIS = 3 * 60 * 60 * 1000L; // 3 hours

    private static final Log LOG = LogFactory.getLog(DefaultVpnClient.class);

    /**
     * Every access (add, remove and both notify methods) is synchronized on this object, so
     * iteration does not overlap a change.
     */
    private final List<VpnInfoListener> mListeners;

    /**
     * Volatile because connect and disconnect read it without the lock that notifyStatus holds
     * while writing it.
     */
    private volatile VpnStatus mCurrentVpnStatus = VpnStatus.DISCONNECTED;
    private volatile boolean mPauseNotifications;

    private VpnCliProcess mVpnCliProcess;
    private CliRestartDaemon mCliRestartDaemon;
    private CountDownLatch mShutdownLatch;
    private CountDownLatch mStartupLatch;

    private VpnConnectionSettings mSettings;

    DefaultVpnClient(VpnCliProcess vpnCliProcess) {
        mVpnCliProcess = vpnCliProcess;
        mListeners = new ArrayList<VpnInfoListener>();
        // Count zero, so the first connect's await on it returns at once.
        mShutdownLatch = new CountDownLatch(0);
        mCliRestartDaemon = new CliRestartDaemon(mVpnCliProcess);
    }

    /** {@inheritDoc} */
    @Override
    public void connect(VpnConnectionSettings vpnConnectionSettings) {
        connect(vpnConnectionSettings, STARTUP_WAIT_MILLIS);
    }

    @Override
    public void connect(VpnConnectionSettings vpnConnectionSettings, long timeoutMillis) {
        try {
            pauseNotifications(true); // so we don't notify disconnect events while trying to start

            // startup latch is released on vpn connect or error
            mStartupLatch = new CountDownLatch(1);
            // The process gets this object as its listener, so its events come back through the
            // on* methods below.
            if (!mVpnCliProcess.isAlive()) {
                mVpnCliProcess.start(this);
            }

            if (!mCliRestartDaemon.isRunning()) {
                mCliRestartDaemon.start(CLI_RESTART_MILLIS);
            }

            // Waits for a disconnect begun by an earlier waitForDisconnect; a timeout only logs,
            // and the status check below decides what happens next.
            if (!mShutdownLatch.await(DISCONNECT_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
                LOG.warn("Failed to wait for VPN disconnect while starting a new connection");
            }

            // While notifications are paused, notifyStatus still stores each status, so this check
            // reads the real state even though listeners heard nothing.
            if (!VpnStatus.DISCONNECTED.equals(mCurrentVpnStatus)) {
                LOG.debug("VPN not disconnected on initial login, status is " + mCurrentVpnStatus + ". Disconnecting...");
                waitForDisconnect();
            }

            pauseNotifications(false);

            if (mVpnCliProcess.isAlive()) {
                if (VpnStatus.DISCONNECTED.equals(mCurrentVpnStatus)) {
                    LOG.debug("Connecting...");
                    // Stored before the connect command so that onLoginRequested can answer the
                    // credential prompt with it.
                    mSettings = vpnConnectionSettings;

                    mVpnCliProcess.queueCommand(CommandFactory.connectCommand(mSettings));

                    if (!mStartupLatch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        LOG.warn("Hit timeout waiting for VPN to connect");

                        // Stopping the process abandons the attempt; the timeout reaches listeners
                        // because notifications are no longer paused.
                        mVpnCliProcess.stop();
                        notifyError(VpnError.VPN_CONNECTION_TIMEOUT);
                    } // otherwise error/connect events are received by the API
                } else {
                    LOG.error("VPN is not disconnected. VPN status is: " + mCurrentVpnStatus);
                    notifyError(VpnError.VPN_CONNECTION_TIMEOUT);
                }
            } else {
                LOG.error("VPN CLI process failed to start");
                notifyError(VpnError.VPN_CLI_NOT_STARTED);
            }

        } catch (InterruptedException e) {
            // Unpausing first lets the GENERAL_ERROR notification through and keeps later events
            // visible.
            pauseNotifications(false);
            notifyError(VpnError.GENERAL_ERROR);
            LOG.error("Interrupted waiting for startup", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect() {
        try {
            if (!VpnStatus.DISCONNECTED.equals(mCurrentVpnStatus)) {
                LOG.debug("Disconnecting...");

                waitForDisconnect();
            }

            // The disconnect command is sent while the process still runs, and the daemon is
            // stopped afterwards so it stops scheduling restarts.
            if (mVpnCliProcess.isAlive()) {
                mVpnCliProcess.stop();
            }

            if (mCliRestartDaemon.isRunning()) {
                mCliRestartDaemon.stop();
            }

        } catch (InterruptedException e) {
            LOG.error("Interrupted waiting for shutdown", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized VpnStatus getStatus() {
        return mCurrentVpnStatus;
    }

    /** {@inheritDoc} */
    @Override
    public String getExecutablePath() {
        return mVpnCliProcess.getExecutablePath();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void addVpnInfoListener(VpnInfoListener vpnInfoListener) {
        if (vpnInfoListener != null) {
            mListeners.add(vpnInfoListener);
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void removeVpnInfoListener(VpnInfoListener vpnInfoListener) {
        if (vpnInfoListener != null) {
            mListeners.remove(vpnInfoListener);
        }
    }

    /**
     * Replaces mShutdownLatch before queueing the command, so even a quick disconnect event finds
     * the new latch to count down; after 5000 ms the wait gives up and only logs.
     */
    private void waitForDisconnect() throws InterruptedException {
        // shutdown latch gets decremented on VPN disconnect event
        mShutdownLatch = new CountDownLatch(1); 
        mVpnCliProcess.queueCommand(CommandFactory.disconnectCommand());

        if (!mShutdownLatch.await(DISCONNECT_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
            LOG.warn("Hit time limit waiting for disconnect");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onVersionAnnounced(String version) {
        LOG.debug("VPN version is: " + version);
    }

    /** {@inheritDoc} */
    @Override
    public void onLoginRequested() {
        // mSettings stays null until connect reaches its connect step, so a prompt before that is
        // skipped.
        if (mSettings != null) {
            LOG.debug("Login Requested called: passing username and password");
            mVpnCliProcess.queueCommand(CommandFactory.userPassCommand(mSettings));
        } else {
            LOG.warn("Login Requested with null VPN Settings! Skipping command...");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onConnected() {
        notifyStatus(VpnStatus.CONNECTED);
        countDownStartup();
    }

    /** {@inheritDoc} */
    @Override
    public void onConnecting() {
        notifyStatus(VpnStatus.CONNECTING);
    }

    /** {@inheritDoc} */
    @Override
    public void onDisconnected() {
        // The guard makes disconnect events with no waiter, or repeated ones, pass without effect.
        if (mShutdownLatch != null && mShutdownLatch.getCount() > 0) {
            mShutdownLatch.countDown();
        }

        notifyStatus(VpnStatus.DISCONNECTED);
    }

    /** {@inheritDoc} */
    @Override
    public void onReconnecting() {
        notifyStatus(VpnStatus.RECONNECTING);
    }

    /** {@inheritDoc} */
    @Override
    public void onDownloadingUpdate() {
        notifyStatus(VpnStatus.DOWNLOADING_UPDATE);
    }

    /** {@inheritDoc} */
    @Override
    public void onPerformingUpdate() {
        notifyStatus(VpnStatus.PERFORMING_UPDATE);
    }

    /** {@inheritDoc} */
    @Override
    public void onQuit() {
        // nothing to do
    }

    /** {@inheritDoc} */
    @Override
    public void onQuitUnexpectedly() {
        LOG.warn("VPN Process terminated unexpectedly! Restarting...");

        mVpnCliProcess.restart();
    }

    /** {@inheritDoc} */
    @Override
    public void onLoginFailed() {
        // Counting down the startup latch lets a blocked connect return now instead of at its
        // timeout.
        mVpnCliProcess.stop();
        notifyError(VpnError.VPN_LOGIN_FAILED);

        countDownStartup();
    }

    /** {@inheritDoc} */
    @Override
    public void onError(VpnError vpnError) {
        mVpnCliProcess.stop();
        notifyError(vpnError);

        countDownStartup();
    }

    /**
     * The null check covers events that arrive before the first connect has created the latch.
     */
    private void countDownStartup() {
        if (mStartupLatch != null && mStartupLatch.getCount() > 0) {
            mStartupLatch.countDown();
        }
    }

    private void pauseNotifications(boolean pause) {
        mPauseNotifications = pause;
    }

    private synchronized void notifyStatus(VpnStatus status) {
        VpnStatus previous = mCurrentVpnStatus;
        mCurrentVpnStatus = status;

        // Only a real change is reported: CONNECTING followed by CONNECTING notifies once. An
        // exception from one listener is caught, so the remaining listeners are still told.
        if (!mPauseNotifications && !previous.equals(status)) {
            for (VpnInfoListener listener : mListeners) {
                try {
                    listener.onVpnStatusChange(status);
                } catch (Exception e) {
                    LOG.error("Error on notifying status", e);
                }
            }
        }
    }

    private synchronized void notifyError(VpnError error) {
        // Errors raised while paused are not queued for later; they are lost.
        if (!mPauseNotifications) {
            for (VpnInfoListener listener : mListeners) {
                try {
                    listener.onVpnError(error);
                } catch (Exception e) {
                    LOG.error("Error on notifying error", e);
                }
            }
        }
    }
}
