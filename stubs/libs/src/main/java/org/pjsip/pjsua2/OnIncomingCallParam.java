/*
 * Stand-in for org.pjsip.pjsua2.OnIncomingCallParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Account.onIncomingCall(); callers read none of its
 * fields.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
}
