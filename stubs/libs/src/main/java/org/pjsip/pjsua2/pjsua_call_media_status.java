/*
 * Stand-in for org.pjsip.pjsua2.pjsua_call_media_status (PJSIP's SWIG Java binding, whose
 * native library is not served). Status of one call media (CallMediaInfo.getStatus()).
 */
package org.pjsip.pjsua2;

/**
 * PJSIP's PJSUA_CALL_MEDIA_ERROR (4) has no constant in this stub.
 */
public final class pjsua_call_media_status {
    public static final int PJSUA_CALL_MEDIA_NONE = 0;
    public static final int PJSUA_CALL_MEDIA_ACTIVE = 1;
    public static final int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;
    public static final int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;

    private pjsua_call_media_status() {
    }
}
