/*
 * Stand-in for org.pjsip.pjsua2.OnCallStateParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onCallState(); callers read the state through
 * Call.getInfo(), so it carries no fields.
 */
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
