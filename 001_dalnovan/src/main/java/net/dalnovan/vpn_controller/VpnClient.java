package net.dalnovan.vpn_controller;

/**
 * Interface to external VPN client functionality
 */
public interface VpnClient {

    /**
     * Connects to the VPN account specified in the settings<br/>
     * <br/>
     * An internal timeout value will be used when waiting for connect<br/>
     * <br/>
     * <b>This method will block</b> until VpnInfoListener.onVpnStatusChange() or VpnInfoListener.onVpnError()
     * is called, or this method hits the wait timeout.<br/>
     *
     * @param vpnSettings the VPN account connection settings
     */
    void connect(VpnConnectionSettings vpnSettings);

    /**
     * Connects to the VPN account specified in the settings<br/>
     * <br/>
     * <b>This method will block</b> until VpnInfoListener.onVpnStatusChange() or VpnInfoListener.onVpnError()
     * is called, or this method hits the specified wait timeout.
     *
     * @param vpnSettings the VPN account connection settings
     * @param timeoutMillis the maximum time to wait for VPN connect on startup
     */
    void connect(VpnConnectionSettings vpnSettings, long timeoutMillis);

    /**
     * Disconnects the VPN client<br/>
     * <br/>
     * <b>This method will block</b> until the VPN is disconnected or a wait limit is hit
     */
    void disconnect();

    /**
     * @return the current VPN status
     */
    VpnStatus getStatus();

    /**
     * @return the path to the VPN CLI executable
     */
    String getExecutablePath();

    /**
     * Adds a listener for VPN information
     *
     * @param infoListener the callback listener implementation
     */
    void addVpnInfoListener(VpnInfoListener infoListener);

    /**
     * Removes a listener for VPN information
     *
     * @param infoListener the callback listener instance
     */
    void removeVpnInfoListener(VpnInfoListener infoListener);
}
