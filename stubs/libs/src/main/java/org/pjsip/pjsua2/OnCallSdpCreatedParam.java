/*
 * Stand-in for org.pjsip.pjsua2.OnCallSdpCreatedParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onCallSdpCreated(); 002 PjsipCall logs its SDP.
 */
package org.pjsip.pjsua2;

public class OnCallSdpCreatedParam {
    private final SdpSession mSdp = new SdpSession();

    public SdpSession getSdp() {
        return mSdp;
    }
}
