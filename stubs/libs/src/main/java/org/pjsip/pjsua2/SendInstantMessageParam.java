/*
 * Stand-in for org.pjsip.pjsua2.SendInstantMessageParam (PJSIP's SWIG Java binding, whose
 * native library is not served). Parameter of Call.sendInstantMessage(); callers set none of
 * its fields.
 */
package org.pjsip.pjsua2;

public class SendInstantMessageParam {
}
