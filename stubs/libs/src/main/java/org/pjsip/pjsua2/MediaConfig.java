/*
 * Stand-in for org.pjsip.pjsua2.MediaConfig (PJSIP's SWIG Java binding, whose native library is
 * not served). Media settings inside EpConfig (002 PjsipMediaConfig sets the echo canceller
 * options).
 */
package org.pjsip.pjsua2;

public class MediaConfig {
    private long mEcOptions;

    public void setEcOptions(long ecOptions) {
        // Stored but never read, unlike the native echo canceller settings.
        mEcOptions = ecOptions;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
