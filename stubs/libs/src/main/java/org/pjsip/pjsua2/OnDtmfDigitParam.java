/*
 * Stand-in for org.pjsip.pjsua2.OnDtmfDigitParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onDtmfDigit(); callers read none of its fields.
 */
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
}
