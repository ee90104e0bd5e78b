/*
 * Stand-in for org.pjsip.pjsua2.SrtpCrypto (PJSIP's SWIG Java binding, whose native library is
 * not served). One SRTP crypto suite.
 */
package org.pjsip.pjsua2;

public class SrtpCrypto {
    private String mName;

    public void setName(String name) {
        mName = name;
    }
}
