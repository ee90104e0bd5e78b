/*
 * Declares the asynchronous login and password-reset flows, login cancellation, stored
 * credentials, and VPN info listeners.
 */
package net.dalnovan.iws_desktop_context.context;

import net.dalnovan.iws_desktop_context.context.extra.LoginComponents;
import net.dalnovan.iws_desktop_context.context.impl.task.LoginListener;
import net.dalnovan.vpn_controller.VpnInfoListener;

public interface LoginManager {

    /**
     * The method is void, so the reset's outcome comes back through the passed LoginListener
     * rather than a return value.
     */
    void asyncPasswordReset(LoginCredentials credentials, LoginListener l);
    void closePasswordReset();

    void asyncLogin(LoginComponents component);
    void cancelLogin();
    LoginCredentials getLoginCredentials();
    void saveLoginCredentials(LoginCredentials credentials);
    void addVpnListener(VpnInfoListener vpnListener);
    void removeVpnListener(VpnInfoListener vpnListener);

    void shutdown();

}
