/*
 * Stand-in for org.pjsip.pjsua2.EpConfig (PJSIP's SWIG Java binding, whose native library is
 * not served). Endpoint configuration passed to Endpoint.libInit(): user agent, media and log
 * settings.
 */
package org.pjsip.pjsua2;

public class EpConfig {
    private final UaConfig mUaConfig = new UaConfig();
    private MediaConfig mMedConfig = new MediaConfig();
    private LogConfig mLogConfig = new LogConfig();

    public UaConfig getUaConfig() {
        return mUaConfig;
    }

    public void setMedConfig(MediaConfig medConfig) {
        mMedConfig = medConfig;
    }

    LogConfig getLogConfig() {
        return mLogConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        mLogConfig = logConfig;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
