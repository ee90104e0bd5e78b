package net.dalnovan.commons.session;

import java.util.concurrent.TimeUnit;

import net.dalnovan.commons.EndpointSessionData;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.KeepAliveRequest;
import net.dalnovan.commons.xml.message.KeepAliveResponse;

/**
 * Each message passed to onMessage resets the clock. A KeepAliveThread polls checkTime about every
 * 500 ms to detect silence and answer with KeepAliveRequest retries.
 */
class KeepAliveListener  implements XmlMessageEventListener, net.dalnovan.commons.session.KeepAliveTimer {

    private EPSWSession mSession;
    private long mStartTime;
    private long mSleepTime;
    private double mWaitTime;
    private Thread mRunner;
    private KeepAliveThread mKeepAliveThread;
    /**
     * Retries left before timeout. Restored to 3 on every message received.
     */
    private int mRetryTimes = 3;
    /**
     * Set once retries run out. After that, a ClientReconnecting message does not call stop again.
     */
    private boolean mKeepAliveTimeout = false;

    KeepAliveListener(EPSWSession session) {
        mSession = session;
        // The clock starts at construction, so the first check measures from now.
        mStartTime = System.nanoTime();
        startTimer();
    }

    protected void startTimer() {
        if (mSession != null) {
            String waitTime = mSession.getSessionData().getKeepAliveWait();
            String timeOut = mSession.getSessionData().getKeepAliveTimeout();
            // A thread starts only if the server supplied both values. Otherwise isRunning stays
            // false, and each KeepAliveRequest tries startTimer again.
            if (waitTime != null && timeOut != null) {
                mKeepAliveThread = new KeepAliveThread(this);
                mRunner = new Thread(mKeepAliveThread, "KeepAliveThread");
                mRunner.start();
            }
        }
    }

    @Override
    public MessageFilter filter() {
        return null;
    }

    @Override
    public void onMessage(XmlEventMessage message) {

        // The clock and retries reset before the null checks, so any message counts as contact,
        // even one without a type.
        mStartTime = System.nanoTime();
        // Reset the retry time
        mRetryTimes = 3;


        try {
            if (mSession == null || message == null || message.getMessage() == null || message.getMessage().getMessageType() == null) {
                return;
            }

            switch (message.getMessage().getMessageType()) {
                case KeepAliveRequest:
                    mSession.getApiConnection().sendMessage(mSession.getMarshaller().marshall(new KeepAliveResponse()));
                    // Restarts polling that stopped after a timeout or a reconnect.
                    if (isRunning() == false) {
                        // restart it
                        startTimer();
                    }
                    break;
                case PRODUCED_ClientReconnecting:
                    // On reconnect, stop polling unless the timeout already stopped it.
                    if (!mKeepAliveTimeout) { stop();}
            }

        } catch (Exception er) {
            ServiceException serviceExp = new ServiceException(er);
            mSession.getErrorController().onError(
                    10,
                    "An error occured sending keep alive response to EPSW!",
                    serviceExp);
        }
    }

    @Override
    public long sleepTime() {
        if ( mSession != null) {
            EndpointSessionData data = mSession.getSessionData();
            // Computed once and cached. The timeout is in seconds, e.g. "15" gives 15000 ms. Zero
            // or negative falls back to 60000 ms. Non-numeric text throws NumberFormatException.
            if (mSleepTime <= 0L && data != null) {
                long time = Long.parseLong(data.getKeepAliveTimeout());
                if (time > 0L) {
                    mSleepTime = TimeUnit.SECONDS.toMillis(time);
                } else {
                    mSleepTime = TimeUnit.SECONDS.toMillis(60L);
                }
            }
        }

        return mSleepTime;
    }

    /**
     * Checks the time elapsed if it has not received any message from the Server.
     */
    @Override
    public void checkTime() {

        // Nanoseconds per second, to compare the elapsed time with mWaitTime in seconds.
        final double lNanoConstant = 1000000000.0;

        // If we have a session, then check this or otherwise forget it.
        if ( mSession != null) {
            // Grab our session data
            EndpointSessionData data = mSession.getSessionData();
            // Have our wait time been initialize?
            if (mWaitTime <= 0.0 && data != null && data.getKeepAliveWait() != null) {
                // No so let us get the keep alive time from the server.
                long time = Long.parseLong(data.getKeepAliveWait());
                // Did we get a valid time
                if (time > 0L) {
                    // No problem.
                    mWaitTime = time;
                } else {
                    // Hmm, so there was a problem, so assuming the keep alive time is 30 seconds.
                    mWaitTime = 30.0;
                }
            }

            long nanoTime = System.nanoTime() - currentStartTime();
            // e.g. 45,000,000,000 ns since the last message gives 45.0 s.
            double time = nanoTime / lNanoConstant;

            // If the waiting time elapsed without a message,
            // the client sends a keep alive request to check the connection
            if (time >= mWaitTime){

                // Retries remain, so check the EPSW connection again
                if (mRetryTimes > 0) {
                    try {
                        mSession.getApiConnection().sendMessage(mSession.getMarshaller().marshall(new KeepAliveRequest()));
                        // Sleeping a full timeout gives the reply time to arrive and reset the
                        // retries. With wait 30 and timeout 15, silence is declared after about 30
                        // + 3 × 15 = 75 s.
                        Thread.sleep(sleepTime());
                    } catch (Exception me) {
                        if (mSession.getErrorController() != null)
                        mSession.getErrorController().onError(
                                10,
                                "An error occured sending keep alive to EPSW!",
                                new ServiceException(me));
                    }
                    // Counts down even when the send failed.
                    mRetryTimes = mRetryTimes - 1;
                } else {
                    mKeepAliveTimeout = true;
                    mSession.getErrorController().onError(
                            11,
                            "Reached limit to contact successfully the EPSW!",
                            new ServiceException("EPSW Timeout!"));
                    // After type 11 is reported, polling ends. Only a later KeepAliveRequest
                    // restarts it.
                    stop();
                }
            }
        } else {
            // With no session there is nothing to check.
            stop();
        }
    }

    /**
     * Stops keep alive.
     */
    @Override
    public void stop() {
        shutdown("called");
    }

    /**
     * Shutdown keep alive and dispose it.
     * @param logoutReason reason to logout
     */
    @Override
    public void shutdown(String logoutReason) {

        if (mKeepAliveThread != null) {
            mKeepAliveThread.stop();
        }

        if (mRunner != null) {
            // Interrupting cuts short a sleep in progress, so the loop can end without waiting out
            // the sleep.
            mRunner.interrupt();
        }

    }

    @Override
    public long currentStartTime() {
        return mStartTime;
    }

    @Override
    public boolean isRunning() {
        // False until a thread has been created.
        boolean isRunning = false;

        if(mKeepAliveThread != null) {
            isRunning = !mKeepAliveThread.isStop();
        }

        return isRunning;
    }
}
