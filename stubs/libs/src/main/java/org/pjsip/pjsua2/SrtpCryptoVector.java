/*
 * Stand-in for org.pjsip.pjsua2.SrtpCryptoVector (PJSIP's SWIG Java binding, whose native
 * library is not served). List of SRTP crypto suites (002 PjsipAccountMediaConfig).
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SrtpCryptoVector extends ArrayList<SrtpCrypto> {
}
