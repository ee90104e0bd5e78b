/*
 * Stand-in for org.pjsip.pjsua2.StringVector (PJSIP's SWIG Java binding, whose native library
 * is not served). List of strings; 002 PjsipEpConfig fills one with STUN servers.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
