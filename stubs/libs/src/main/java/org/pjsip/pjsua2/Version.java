/*
 * Stand-in for org.pjsip.pjsua2.Version (PJSIP's SWIG Java binding, whose native library is not
 * served). Library version returned by Endpoint.libVersion(); 002 puts getFull() into its user
 * agent.
 */
package org.pjsip.pjsua2;

/**
 * Holds only the full version text; the binding's Version also gives the major, minor, rev and
 * suffix parts.
 */
public class Version {
    private final String mFull;

    Version(String full) {
        mFull = full;
    }

    public String getFull() {
        return mFull;
    }
}
