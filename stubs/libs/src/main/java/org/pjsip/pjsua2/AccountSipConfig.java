/*
 * Stand-in for org.pjsip.pjsua2.AccountSipConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). SIP settings of an account (002 sets the IPv6 use).
 */
package org.pjsip.pjsua2;

/**
 * Only a set-only IPv6 use here; PJSUA2's class also holds proxy and contact settings.
 */
public class AccountSipConfig {
    private int mIpv6Use;

    public void setIpv6Use(int ipv6Use) {
        mIpv6Use = ipv6Use;
    }
}
