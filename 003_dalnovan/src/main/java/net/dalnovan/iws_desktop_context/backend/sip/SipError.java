/*
 * Names SIP failure kinds; it has one value, for an audio library that did not load.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

public enum SipError {
    AUDIO_LIBRARY_NOT_LOADED,
    ;
}
