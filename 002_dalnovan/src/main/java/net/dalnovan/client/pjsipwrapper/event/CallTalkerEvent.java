/*
 * Records that a talker on a call started or stopped transmitting, keyed by URI and RTP SSRC, and
 * stamps when the event object was created.
 */
package net.dalnovan.client.pjsipwrapper.event;

public class CallTalkerEvent implements EventSip {

    private final String mUri;
    private final Long mSsrc;
    private final boolean mTransmitting;
    private final long mCreateTime;

    public CallTalkerEvent(String uri, Long ssrc, boolean transmitting) {
        mUri = uri;
        mSsrc = ssrc;
        mTransmitting = transmitting;
        // Milliseconds from System.currentTimeMillis, taken when the event is built.
        mCreateTime = System.currentTimeMillis();
    }

    public String getUri() {
        return mUri;
    }

    public Long getSsrc() {
        return mSsrc;
    }
    public boolean isTransmitting() {
        return mTransmitting;
    }
    public long getCreateTime() {
        return mCreateTime;
    }
}
