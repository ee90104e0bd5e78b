/*
 * Stand-in for org.pjsip.pjsua2.AccountMediaConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). Media settings of an account (SRTP, RTCP mux, media transport, IPv6
 * use), set by 002 PjsipAccountMediaConfig/PjsipContext and 003 PjSipClient.
 */
package org.pjsip.pjsua2;

/**
 * Only setters exist, so nothing reads the stored values and none of these settings has any
 * effect; the SWIG class also has a matching getter for each setting.
 */
public class AccountMediaConfig {
    private int mSrtpUse;
    private int mSrtpSecureSignaling;
    private boolean mRtcpMuxEnabled;
    private SrtpOpt mSrtpOpt = new SrtpOpt();
    private TransportConfig mTransportConfig = new TransportConfig();
    private boolean mUseLoopMedTp;
    private boolean mEnableLoopback;
    private int mIpv6Use;

    public void setSrtpUse(int srtpUse) {
        mSrtpUse = srtpUse;
    }

    public void setSrtpSecureSignaling(int srtpSecureSignaling) {
        mSrtpSecureSignaling = srtpSecureSignaling;
    }

    public void setRtcpMuxEnabled(boolean rtcpMuxEnabled) {
        mRtcpMuxEnabled = rtcpMuxEnabled;
    }

    public void setSrtpOpt(SrtpOpt srtpOpt) {
        mSrtpOpt = srtpOpt;
    }

    public void setTransportConfig(TransportConfig transportConfig) {
        mTransportConfig = transportConfig;
    }

    public void setUseLoopMedTp(boolean useLoopMedTp) {
        mUseLoopMedTp = useLoopMedTp;
    }

    public void setEnableLoopback(boolean enableLoopback) {
        mEnableLoopback = enableLoopback;
    }

    public void setIpv6Use(int ipv6Use) {
        mIpv6Use = ipv6Use;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
