/*
 * Stand-in for org.pjsip.pjsua2.CallInfo (PJSIP's SWIG Java binding, whose native library is
 * not served). Snapshot of a call returned by Call.getInfo(): ids, remote URI, invite state,
 * last status and media.
 */
package org.pjsip.pjsua2;

/**
 * Holds only these fields, while the binding's CallInfo also carries the account id, role, local
 * URI, contacts and call durations.
 */
public class CallInfo {
    private final int mId;
    private final String mCallIdString;
    private final String mRemoteUri;
    private final int mState;
    private final String mStateText;
    private final int mLastStatusCode;
    private final String mLastReason;
    private final CallMediaInfoVector mMedia;

    CallInfo(int id, String callIdString, String remoteUri, int state, String stateText, int lastStatusCode,
             String lastReason, CallMediaInfoVector media) {
        mId = id;
        mCallIdString = callIdString;
        mRemoteUri = remoteUri;
        mState = state;
        mStateText = stateText;
        mLastStatusCode = lastStatusCode;
        mLastReason = lastReason;
        mMedia = media;
    }

    public int getId() {
        return mId;
    }

    public String getCallIdString() {
        return mCallIdString;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public int getState() {
        return mState;
    }

    public String getStateText() {
        return mStateText;
    }

    public int getLastStatusCode() {
        return mLastStatusCode;
    }

    public String getLastReason() {
        return mLastReason;
    }

    public CallMediaInfoVector getMedia() {
        return mMedia;
    }
}
