/*
 * Stand-in for org.pjsip.pjsua2.pjmedia_event_type (PJSIP's SWIG Java binding, whose native
 * library is not served). Media event types; 002 PjsipCall tests OnCallMediaEventParam events
 * against FMT_CHANGED (a four-character code, low byte first).
 */
package org.pjsip.pjsua2;

/**
 * Only FMT_CHANGED is defined here, while PJSIP's enum also holds NONE and many other event codes.
 */
public final class pjmedia_event_type {
    public static final int PJMEDIA_EVENT_FMT_CHANGED = ('F' | ('M' << 8) | ('C' << 16) | ('H' << 24));

    private pjmedia_event_type() {
    }
}
