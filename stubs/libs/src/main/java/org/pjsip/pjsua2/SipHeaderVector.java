/*
 * Stand-in for org.pjsip.pjsua2.SipHeaderVector (PJSIP's SWIG Java binding, whose native
 * library is not served). List of extra SIP headers sent with a call (002 PjsipHeaderVector).
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SipHeaderVector extends ArrayList<SipHeader> {

    /**
     * Frees the native vector in the real binding; here it just drops the entries.
     */
    public synchronized void delete() {
        clear();
    }
}
