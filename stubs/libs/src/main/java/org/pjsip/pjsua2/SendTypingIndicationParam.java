/*
 * Stand-in for org.pjsip.pjsua2.SendTypingIndicationParam (PJSIP's SWIG Java binding, whose
 * native library is not served). Parameter of Call.sendTypingIndication(); callers set none of
 * its fields.
 */
package org.pjsip.pjsua2;

public class SendTypingIndicationParam {
}
