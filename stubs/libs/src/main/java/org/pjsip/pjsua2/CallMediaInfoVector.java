/*
 * Stand-in for org.pjsip.pjsua2.CallMediaInfoVector (PJSIP's SWIG Java binding, whose native
 * library is not served). The media list of a CallInfo.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
