/*
 * Error conditions passed to VpnInfoListener.onVpnError, some of them raised by DefaultVpnClient
 * itself.
 */
package net.dalnovan.vpn_controller;

/** VPN Error conditions */
public enum VpnError {
    VPN_ALREADY_RUNNING,
    VPN_NOT_AVAILABLE,
    VPN_FAILED_TRY_AGAIN,
    VPN_NO_GATEWAY,
    VPN_LOGIN_FAILED,
    GENERAL_ERROR,
    VPN_AUTHENTICATION_TIMEOUT,
    VPN_CLI_NOT_STARTED,
    VPN_CONNECTION_TIMEOUT,
    VPN_NETWORK_ERROR;
}
