/*
 * Stand-in for org.pjsip.pjsua2.CodecFmtp (PJSIP's SWIG Java binding, whose native library is
 * not served). One codec fmtp name/value pair.
 */
package org.pjsip.pjsua2;

public class CodecFmtp {
    private String mName;
    private String mVal;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getVal() {
        return mVal;
    }

    public void setVal(String val) {
        mVal = val;
    }
}
