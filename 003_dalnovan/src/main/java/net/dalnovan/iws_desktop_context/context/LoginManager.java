package net.dalnovan.iws_desktop_context.context;

import net.dalnovan.iws_desktop_context.context.extra.LoginComponents;
import net.dalnovan.iws_desktop_context.context.impl.task.LoginListener;
import net.dalnovan.vpn_controller.VpnInfoListener;

/**
 * Authenticates and establishes connection with the iWS server.
 */
public interface LoginManager {

    /**
     * Returns nothing, so the outcome of the reset can reach the caller only through the listener.
     */
    void asyncPasswordReset(LoginCredentials credentials, LoginListener listener);

    void closePasswordReset();

    /**
     * Performs iWS authentication and initiates connection creation.
     */
    void asyncLogin(LoginComponents loginComponents, int mode);

    void cancelLogin();

    /**
     * Retrieves a {@link LoginCredentials} object containing the user's login credentials.
     * @return user's logging in credentials.
     */
    LoginCredentials getLoginCredentials();

    /**
     * Saves login credentials
     * @param credentials to be saved
     */
    void saveLoginCredentials(LoginCredentials credentials);

    /**
     * Registers a listener for VPN information. Pair each add with removeVpnListener.
     */
    void addVpnListener(VpnInfoListener l);

    void removeVpnListener(VpnInfoListener l);

    /**
     * Shuts down the login manager.
     */
    void shutdown();

}
