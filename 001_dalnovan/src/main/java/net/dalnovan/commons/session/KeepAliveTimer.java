package net.dalnovan.commons.session;

/**
 * Control mechanism for keep alive.
 */
public interface KeepAliveTimer {

    /**
     * Gets how long to wait from the current time (t), to resend a keep
     * alive request if data have not been received from the EPSW.
     *
     * @return The time to sleep in ms;
     */
    public long sleepTime();

    /**
     *  Checks the time elapsed since the last message was received.
     */
    public void checkTime();

    /**
     * Stops the keep alive.
     */
    public void stop();

    /**
     * The time in nanoseconds representing we got a message here.
     *
     * @return The current timestamp in nanoseconds
     */
    public long currentStartTime();

    /**
     * Flag to indicate whether keep alive is running
     * @return True if it is running.
     */
    public boolean isRunning();
}
