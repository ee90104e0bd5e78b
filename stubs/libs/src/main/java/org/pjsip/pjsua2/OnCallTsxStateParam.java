/*
 * Stand-in for org.pjsip.pjsua2.OnCallTsxStateParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onCallTsxState(); 002 PjsipCall logs its event
 * type.
 */
package org.pjsip.pjsua2;

public class OnCallTsxStateParam {
    private final SipEvent mE = new SipEvent();

    public SipEvent getE() {
        return mE;
    }
}
