/*
 * Stand-in for org.pjsip.pjsua2.OnCallReplacedParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onCallReplaced(); callers read none of its fields.
 */
package org.pjsip.pjsua2;

public class OnCallReplacedParam {
}
