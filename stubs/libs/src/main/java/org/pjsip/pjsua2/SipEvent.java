/*
 * Stand-in for org.pjsip.pjsua2.SipEvent (PJSIP's SWIG Java binding, whose native library is
 * not served). A SIP event; 002 PjsipCall logs its type.
 */
package org.pjsip.pjsua2;

public class SipEvent {
    private int mType;

    /**
     * Nothing sets the type, so it is always 0 here, unlike the binding's event.
     */
    public int getType() {
        return mType;
    }
}
