/*
 * Stand-in for org.pjsip.pjsua2.SipTxOption (PJSIP's SWIG Java binding, whose native library is
 * not served). Extra headers for an outgoing SIP request (part of CallOpParam).
 */
package org.pjsip.pjsua2;

public class SipTxOption {
    private SipHeaderVector mHeaders = new SipHeaderVector();

    public void setHeaders(SipHeaderVector headers) {
        // Keeps the caller's vector itself, where the binding copies it in, so later changes to
        // the passed vector show through here.
        mHeaders = headers;
    }

    public SipHeaderVector getHeaders() {
        return mHeaders;
    }
}
