/*
 * Stand-in for org.pjsip.pjsua2.pjsua_call_flag (PJSIP's SWIG Java binding, whose native
 * library is not served). Call setting flags that 002 PjsipCallManager sets and clears in
 * CallSetting.
 */
package org.pjsip.pjsua2;

/**
 * This stub holds only two of PJSIP's bit flags, so UPDATE_CONTACT (2) and the higher flags are
 * missing.
 */
public final class pjsua_call_flag {
    public static final int PJSUA_CALL_UNHOLD = 1;
    public static final int PJSUA_CALL_INCLUDE_DISABLED_MEDIA = 4;

    private pjsua_call_flag() {
    }
}
