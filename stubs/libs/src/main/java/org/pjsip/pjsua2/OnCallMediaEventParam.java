/*
 * Stand-in for org.pjsip.pjsua2.OnCallMediaEventParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onCallMediaEvent(); 002 PjsipCall reads the event.
 */
package org.pjsip.pjsua2;

/**
 * Has no media index, which the binding's parameter also carries next to the event.
 */
public class OnCallMediaEventParam {
    private final MediaEvent mEv = new MediaEvent();

    public MediaEvent getEv() {
        return mEv;
    }
}
