/*
 * Stand-in for org.pjsip.pjsua2.OnCallMediaStateParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Call.onCallMediaState(); callers read the media through
 * Call.getInfo(), so it carries no fields.
 */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
