/*
 * Stand-in for org.pjsip.pjsua2.OnInstantMessageParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Account/Call.onInstantMessage(); callers read none of
 * its fields.
 */
package org.pjsip.pjsua2;

public class OnInstantMessageParam {
}
