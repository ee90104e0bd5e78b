/*
 * Callbacks for events a CLI process reports: its announced version, login requests and failures,
 * connection state changes, update downloads and installs, normal or unexpected quits, and errors.
 */
package net.dalnovan.vpn_controller.process;

import net.dalnovan.vpn_controller.VpnError;

public interface VpnCliApiListener {
    
    void onVersionAnnounced(String version);

    void onLoginRequested();
    
    void onConnected();
    
    void onConnecting();

    void onDisconnected();

    void onReconnecting();

    void onDownloadingUpdate();
    
    void onPerformingUpdate();
    
    void onQuit();

    void onLoginFailed();
    
    void onQuitUnexpectedly();

    void onError(VpnError err);


}
