/*
 * Reports a change in a call's status, keyed by remote URI, optionally with a message and the last
 * SIP status code. All fields are final and set in the full constructor, which the short
 * constructor delegates to.
 */
package net.dalnovan.client.pjsipwrapper.event;

import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;

public class CallStatusEvent implements EventSip {

    private final CallStatus mStatus;
    private final String mRemoteUri;
    private final String mMessage;
    private final int mSipCode;

    /**
     * With this form the message is null and the SIP code is 0, so a code of 0 means none was
     * supplied.
     */
    public CallStatusEvent(String remoteUri, CallStatus status) {
        this(remoteUri, status, null, 0);
    }

    public CallStatusEvent(String remoteUri, CallStatus status, String message, int lastSipCode) {

        mRemoteUri = remoteUri;
        mStatus = status;
        mMessage = message;
        mSipCode = lastSipCode;
    }

    public CallStatus getStatus() {
        return mStatus;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getSipCode() {
        return mSipCode;
    }
}
