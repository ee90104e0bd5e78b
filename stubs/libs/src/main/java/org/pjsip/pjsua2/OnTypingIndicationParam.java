/*
 * Stand-in for org.pjsip.pjsua2.OnTypingIndicationParam (PJSIP's SWIG Java binding, whose
 * native library is not served). Parameter of Call.onTypingIndication(); callers read none of
 * its fields.
 */
package org.pjsip.pjsua2;

public class OnTypingIndicationParam {
}
