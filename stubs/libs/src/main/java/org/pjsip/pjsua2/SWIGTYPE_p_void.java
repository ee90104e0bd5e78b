/*
 * Stand-in for org.pjsip.pjsua2.SWIGTYPE_p_void (PJSIP's SWIG Java binding, whose native
 * library is not served). Opaque user data pointer stored on a call
 * (Call.setUserData/getUserData).
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_void {
}
