/*
 * Stand-in for org.pjsip.pjsua2.OnCallTransferRequestParam (PJSIP's SWIG Java binding, whose
 * native library is not served). Parameter of Call.onCallTransferRequest(); callers read none
 * of its fields.
 */
package org.pjsip.pjsua2;

public class OnCallTransferRequestParam {
}
