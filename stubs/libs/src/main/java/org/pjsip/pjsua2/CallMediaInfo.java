/*
 * Stand-in for org.pjsip.pjsua2.CallMediaInfo (PJSIP's SWIG Java binding, whose native library
 * is not served). One media line of a call, as listed in CallInfo.getMedia(): type, status and
 * the incoming video window.
 */
package org.pjsip.pjsua2;

/**
 * Lacks the binding's media index, direction and audio conference slot fields.
 */
public class CallMediaInfo {
    private final int mType;
    private final int mStatus;
    private final int mVideoIncomingWindowId;

    CallMediaInfo(int type, int status, int videoIncomingWindowId) {
        mType = type;
        mStatus = status;
        mVideoIncomingWindowId = videoIncomingWindowId;
    }

    public int getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getVideoIncomingWindowId() {
        return mVideoIncomingWindowId;
    }
}
