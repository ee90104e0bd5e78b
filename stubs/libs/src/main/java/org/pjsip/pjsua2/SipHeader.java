/*
 * Stand-in for org.pjsip.pjsua2.SipHeader (PJSIP's SWIG Java binding, whose native library is
 * not served). One extra SIP header (name and value) sent with a call.
 */
package org.pjsip.pjsua2;

public class SipHeader {
    private String mHName;
    private String mHValue;

    public void setHName(String hName) {
        mHName = hName;
    }

    public void setHValue(String hValue) {
        mHValue = hValue;
    }

    public String getHName() {
        return mHName;
    }

    public String getHValue() {
        return mHValue;
    }
}
