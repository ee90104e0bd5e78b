/*
 * Stand-in for org.pjsip.pjsua2.CallSendDtmfParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.sendDtmf(); callers set none of its fields.
 */
package org.pjsip.pjsua2;

/**
 * Empty, unlike the binding's class with digits, method and duration.
 */
public class CallSendDtmfParam {
}
