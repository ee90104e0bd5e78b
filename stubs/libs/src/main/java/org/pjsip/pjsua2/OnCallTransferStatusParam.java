/*
 * Stand-in for org.pjsip.pjsua2.OnCallTransferStatusParam (PJSIP's SWIG Java binding, whose
 * native library is not served). Parameter of Call.onCallTransferStatus(); callers read none of
 * its fields.
 */
package org.pjsip.pjsua2;

public class OnCallTransferStatusParam {
}
