package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.ws.StompEvent;

/**
 * Timestamps are epoch millis from System.currentTimeMillis, with 0 meaning the event never
 * happened.
 */
public class WebSocketEvent {
    private final StompEvent mStompEvent;
    private final long mLastConnected;
    private final long mLastDisconnected;
    private final int mConsecutiveErrors;

    public WebSocketEvent(StompEvent stompEvent, long lastConnected, long lastDisconnected, int consecutiveErrors) {
        mStompEvent = stompEvent;
        mLastConnected = lastConnected;
        mLastDisconnected = lastDisconnected;
        mConsecutiveErrors = consecutiveErrors;
    }

    public StompEvent getStompEvent() {
        return mStompEvent;
    }

    public int getConsecutiveErrors() {
        return mConsecutiveErrors;
    }

    /**
     * Returns the amount of time that the socket has been disconnected, in millis.
     * Returns 0 if the socket has never been disconnected; if it has reconnected since,
     * returns the length of the last disconnection.
     */
    public long getDisconnectedSpan() {
        if(mLastDisconnected == 0) return 0;
        // Still disconnected, so the outage runs up to now.
        if(mLastDisconnected > mLastConnected) {
            return System.currentTimeMillis() - mLastDisconnected;
        } else {
            // Example: disconnected at 2000, reconnected at 5000 gives a 3000 ms outage.
            return mLastConnected - mLastDisconnected;
        }
    }

    /**
     * Returns {@link #getDisconnectedSpan()} in whole seconds.
     */
    public long getDisconnectedSpanSeconds() {
        // Integer division truncates, so 2999 ms reports as 2.
        return getDisconnectedSpan() / 1000;
    }
}
