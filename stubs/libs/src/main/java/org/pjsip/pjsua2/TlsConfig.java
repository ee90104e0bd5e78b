/*
 * Stand-in for org.pjsip.pjsua2.TlsConfig (PJSIP's SWIG Java binding, whose native library is
 * not served). TLS settings of a transport (certificate files); Endpoint.transportCreate checks
 * that the named files exist.
 */
package org.pjsip.pjsua2;

public class TlsConfig {
    private String mCaListFile;
    private String mCertFile;
    private String mPrivKeyFile;

    /**
     * These getters are package-private here, while the binding's getters are public.
     */
    String getCaListFile() {
        return mCaListFile;
    }

    public void setCaListFile(String caListFile) {
        mCaListFile = caListFile;
    }

    String getCertFile() {
        return mCertFile;
    }

    public void setCertFile(String certFile) {
        mCertFile = certFile;
    }

    String getPrivKeyFile() {
        return mPrivKeyFile;
    }

    public void setPrivKeyFile(String privKeyFile) {
        mPrivKeyFile = privKeyFile;
    }
}
