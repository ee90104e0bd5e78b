/*
 * Stand-in for org.pjsip.pjsua2.CallOpParam (PJSIP's SWIG Java binding, whose native library is
 * not served). Parameters of call operations (makeCall, hangup, setHold, reinvite): the call
 * setting and the extra headers to send. 002 PjsipCallManager and 003 PjSipClient build it with
 * new CallOpParam(true).
 */
package org.pjsip.pjsua2;

/**
 * Lacks the binding's statusCode, reason, options and sdp fields.
 */
public class CallOpParam {
    private final CallSetting mOpt;
    private SipTxOption mTxOption = new SipTxOption();

    public CallOpParam() {
        this(false);
    }

    /**
     * @param useDefaultCallSetting true to start from the default call setting (one audio media)
     */
    public CallOpParam(boolean useDefaultCallSetting) {
        mOpt = new CallSetting(useDefaultCallSetting);
    }

    public CallSetting getOpt() {
        return mOpt;
    }

    public void setTxOption(SipTxOption txOption) {
        mTxOption = txOption;
    }

    public SipTxOption getTxOption() {
        return mTxOption;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
