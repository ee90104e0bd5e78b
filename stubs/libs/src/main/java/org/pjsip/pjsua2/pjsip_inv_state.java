/*
 * Stand-in for org.pjsip.pjsua2.pjsip_inv_state (PJSIP's SWIG Java binding, whose native
 * library is not served). INVITE session states reported by CallInfo.getState(); 002
 * PjsipCall/PjsipCallManager switch on them.
 */
package org.pjsip.pjsua2;

public final class pjsip_inv_state {
    public static final int PJSIP_INV_STATE_NULL = 0;
    public static final int PJSIP_INV_STATE_CALLING = 1;
    public static final int PJSIP_INV_STATE_INCOMING = 2;
    public static final int PJSIP_INV_STATE_EARLY = 3;
    public static final int PJSIP_INV_STATE_CONNECTING = 4;
    public static final int PJSIP_INV_STATE_CONFIRMED = 5;
    public static final int PJSIP_INV_STATE_DISCONNECTED = 6;

    private pjsip_inv_state() {
    }
}
