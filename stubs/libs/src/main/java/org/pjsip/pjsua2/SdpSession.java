/*
 * Stand-in for org.pjsip.pjsua2.SdpSession (PJSIP's SWIG Java binding, whose native library is
 * not served). An SDP session as text (OnCallSdpCreatedParam.getSdp()).
 */
package org.pjsip.pjsua2;

public class SdpSession {
    private final String mWholeSdp = "";

    /**
     * Gives the same fixed text for every session here, whereas the binding returns the SDP text
     * of the session.
     */
    public String getWholeSdp() {
        return mWholeSdp;
    }
}
