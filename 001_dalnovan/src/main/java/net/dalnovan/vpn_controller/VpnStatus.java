/*
 * States that DefaultVpnClient stores and reports to listeners on each change.
 */
package net.dalnovan.vpn_controller;

/**
 * {@link VpnClient} status representation
 */
public enum VpnStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    RECONNECTING,
    DOWNLOADING_UPDATE,
    PERFORMING_UPDATE;
}
