/*
 * Stand-in for org.pjsip.pjsua2.TransportConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). Settings of a SIP transport: bound address, port and TLS settings.
 */
package org.pjsip.pjsua2;

public class TransportConfig {
    private String mBoundAddress;
    private long mPort;
    private TlsConfig mTlsConfig = new TlsConfig();

    String getBoundAddress() {
        return mBoundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    long getPort() {
        return mPort;
    }

    public void setPort(long port) {
        mPort = port;
    }

    TlsConfig getTlsConfig() {
        return mTlsConfig;
    }

    public void setTlsConfig(TlsConfig tlsConfig) {
        // Keeps the caller's TlsConfig itself, where the binding copies it in, so later changes to
        // it show through here.
        mTlsConfig = tlsConfig;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
