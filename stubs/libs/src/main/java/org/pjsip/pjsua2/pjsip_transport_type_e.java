/*
 * Stand-in for org.pjsip.pjsua2.pjsip_transport_type_e (PJSIP's SWIG Java binding, whose native
 * library is not served). SIP transport types for Endpoint.transportCreate(); 002 passes 3 for
 * TLS, 003 passes UDP.
 */
package org.pjsip.pjsua2;

/**
 * This stub lacks PJSIP's UNSPECIFIED (0), its IPv6 variants and its other transport types.
 */
public final class pjsip_transport_type_e {
    public static final int PJSIP_TRANSPORT_UDP = 1;
    public static final int PJSIP_TRANSPORT_TCP = 2;
    public static final int PJSIP_TRANSPORT_TLS = 3;

    private pjsip_transport_type_e() {
    }
}
