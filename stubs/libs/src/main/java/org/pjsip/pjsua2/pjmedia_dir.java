/*
 * Stand-in for org.pjsip.pjsua2.pjmedia_dir (PJSIP's SWIG Java binding, whose native library is
 * not served). Media directions; callers use ENCODING for the outgoing video stream
 * (VideoDevice reads 1 as capture, 2 as render).
 */
package org.pjsip.pjsua2;

/**
 * Unlike PJSIP's enum, this stub has no PJMEDIA_DIR_NONE (0) and none of the CAPTURE, PLAYBACK or
 * RENDER aliases.
 */
public final class pjmedia_dir {
    public static final int PJMEDIA_DIR_ENCODING = 1;
    public static final int PJMEDIA_DIR_DECODING = 2;
    public static final int PJMEDIA_DIR_ENCODING_DECODING = 3;

    private pjmedia_dir() {
    }
}
