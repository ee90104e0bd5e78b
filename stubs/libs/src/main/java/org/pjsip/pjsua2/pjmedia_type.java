/*
 * Stand-in for org.pjsip.pjsua2.pjmedia_type (PJSIP's SWIG Java binding, whose native library
 * is not served). Media types of CallMediaInfo.getType().
 */
package org.pjsip.pjsua2;

/**
 * PJSIP also defines PJMEDIA_TYPE_NONE (0), APPLICATION and UNKNOWN, which this stub lacks.
 */
public final class pjmedia_type {
    public static final int PJMEDIA_TYPE_AUDIO = 1;
    public static final int PJMEDIA_TYPE_VIDEO = 2;

    private pjmedia_type() {
    }
}
