/*
 * Stand-in for org.pjsip.pjsua2.OnCallMediaTransportStateParam (PJSIP's SWIG Java binding,
 * whose native library is not served). Parameter of Call.onCallMediaTransportState(); 002
 * PjsipCall reads status, state, extended type and ICE operation.
 */
package org.pjsip.pjsua2;

public class OnCallMediaTransportStateParam {
    private int mStatus;
    private int mState;
    private int mExtType;
    private int mIceOp;

    /**
     * Nothing sets these fields, so every getter returns 0 here, whereas the binding's parameter
     * holds the values the callback was given.
     */
    public int getStatus() {
        return mStatus;
    }

    public int getState() {
        return mState;
    }

    public int getExtType() {
        return mExtType;
    }

    public int getIceOp() {
        return mIceOp;
    }
}
