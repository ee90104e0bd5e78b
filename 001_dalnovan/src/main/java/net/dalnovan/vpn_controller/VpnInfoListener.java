package net.dalnovan.vpn_controller;

/**
 * Observer interface to receive VPN status updates
 */
public interface VpnInfoListener {
    /**
     * {@link VpnStatus}
     * @param vpnStatus connection status state
     */
    void onVpnStatusChange(VpnStatus vpnStatus);

    /**
     * {@link VpnError}
     * @param vpnError error condition from VPN
     */
    void onVpnError(VpnError vpnError);
}
