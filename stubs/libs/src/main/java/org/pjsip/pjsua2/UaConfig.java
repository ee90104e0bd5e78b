/*
 * Stand-in for org.pjsip.pjsua2.UaConfig (PJSIP's SWIG Java binding, whose native library is
 * not served). User agent settings inside EpConfig, filled by 002 PjsipEpConfig.
 */
package org.pjsip.pjsua2;

public class UaConfig {
    private String mUserAgent = "";
    private long mMaxCalls = 4;
    private StringVector mStunServer = new StringVector();
    private boolean mStunTryIpv6;
    private boolean mStunIgnoreFailure = true;

    String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setMaxCalls(long maxCalls) {
        mMaxCalls = maxCalls;
    }

    public void setStunServer(StringVector stunServer) {
        // Keeps the caller's vector itself, where the binding copies it in, so later changes to it
        // show through.
        mStunServer = stunServer;
    }

    public void setStunTryIpv6(boolean stunTryIpv6) {
        mStunTryIpv6 = stunTryIpv6;
    }

    public void setStunIgnoreFailure(boolean stunIgnoreFailure) {
        mStunIgnoreFailure = stunIgnoreFailure;
    }
}
