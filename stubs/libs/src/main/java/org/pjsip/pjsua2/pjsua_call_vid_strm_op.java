/*
 * Stand-in for org.pjsip.pjsua2.pjsua_call_vid_strm_op (PJSIP's SWIG Java binding, whose native
 * library is not served). Operations of Call.vidSetStream().
 */
package org.pjsip.pjsua2;

/**
 * PJSUA_CALL_VID_STRM_ADD, which is 1 in PJSIP, is missing here, which leaves the gap after NO_OP.
 */
public final class pjsua_call_vid_strm_op {
    public static final int PJSUA_CALL_VID_STRM_NO_OP = 0;
    public static final int PJSUA_CALL_VID_STRM_REMOVE = 2;
    public static final int PJSUA_CALL_VID_STRM_CHANGE_DIR = 3;
    public static final int PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV = 4;
    public static final int PJSUA_CALL_VID_STRM_START_TRANSMIT = 5;
    public static final int PJSUA_CALL_VID_STRM_STOP_TRANSMIT = 6;
    public static final int PJSUA_CALL_VID_STRM_SEND_KEYFRAME = 7;

    private pjsua_call_vid_strm_op() {
    }
}
