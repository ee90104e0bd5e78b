/*
 * Persists the login form's user and VPN settings through the PreferenceManager and starts the
 * background login and password-reset tasks, making sure a VPN client exists first when one is
 * asked for. Both async entry points follow the same order: save the credentials, build a Login,
 * cancel any earlier task of the same kind, then call createClient. A new task starts only if
 * createClient returns true. The single mVpnClient is shared by both task kinds and by the
 * listener and shutdown methods. It is created lazily and is set back to null only when a login
 * asks for no VPN.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import net.dalnovan.commons.Login;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.session.LoginImplBuilder;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.LoginManager;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.extra.LoginComponents;
import net.dalnovan.iws_desktop_context.context.impl.task.LoginListener;
import net.dalnovan.iws_desktop_context.context.impl.task.LoginTask;
import net.dalnovan.iws_desktop_context.context.impl.task.PasswordResetTask;
import net.dalnovan.vpn_controller.VpnClient;
import net.dalnovan.vpn_controller.VpnClientFactory;
import net.dalnovan.vpn_controller.VpnInfoListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helps with the IWServer login process and runs the login specific background tasks.
 *
 */
class LoginManagerImpl implements LoginManager {
    private static final Log LOGGER = LogFactory.getLog(LoginManagerImpl.class);

    /**
     * Preference keys. USERNAME, PASSWORD, SERVERURI and REMEMBER_PW live in the "user" group and
     * the VPN keys in the "vpn" group. getLoginCredentials must read each key from the same group
     * that saveLoginCredentials writes it to.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String SERVERURI = "serveruri";
    private static final String REMEMBER_PW = "remember_pw";
    private static final String VPN_ADDRESS = "vpnaddress";
    private static final String VPN_USER = "vpnuser";
    private static final String VPN_PASSWORD = "vpnpassword";
    private static final String VPN_PERSIST_KEY = "btnSelected";
    private static final String VPN_PATH = "vpn_path";
    private static final String VPN_REMEMBER_PASSWORD = "vpn_remember_password";
    /**
     * Fixed role and runtime type given to every Login this class builds.
     */
    private static final Role ROLE = Role.ANY;
    private static final RuntimeType RUNTIME_TYPE = RuntimeType.JAVA;

    private PreferenceManager mPreferenceManager;
    /**
     * The most recently started tasks, kept so the next call or a cancel can stop them. They are
     * never reset to null, so after a cancel they still point at the stopped task.
     */
    private LoginTask mLoginJob;
    private PasswordResetTask mResetJob;
    /**
     * Shared by login and reset tasks. It stays set after the disconnect in cancelLogin and
     * shutdown, so later calls reuse the same instance.
     */
    private VpnClient mVpnClient;

    /**
     * Creates a LoginManagerImpl with a PreferenceManager
     *
     * @param preferenceManager PreferenceManager instance
     */
    public LoginManagerImpl(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
    }

    /**
      * Toggles the VPN connection and then checks credentials.
      * This method launched a background task which handles communication with the IWServer.
      *
      * @param loginCredentials The login credentials retrieved from a view.
      * @param listener LoginListener for communicating progress on the login call
      */
    @Override
    public void asyncPasswordReset(LoginCredentials loginCredentials,
                                   LoginListener listener) {
        //Persist credentials
        saveLoginCredentials(loginCredentials);

        // Unlike asyncLogin, the reset Login carries no error, session or initial-message
        // listeners. Progress reaches the caller only through the LoginListener handed to the
        // task.
        final Login login= new LoginImplBuilder()
                .setRole(ROLE)
                .setType(RUNTIME_TYPE)
                .createLoginImpl();

        //stop the current running job if it's active
        if (mResetJob != null) {
            // The old task is cancelled before the VPN check. If createClient then fails, the old
            // task is still stopped, no new one replaces it, and mResetJob keeps pointing at the
            // cancelled task.
            mResetJob.cancel();
        }
        //Attempt to create our VPN client
        if (createClient(loginCredentials, listener)) {
            // The task receives mVpnClient as createClient left it, which is null when the
            // credentials ask for no VPN.
            mResetJob = new PasswordResetTask(login, loginCredentials, mVpnClient, listener);
            mResetJob.execute();
        }
    }

    /**
     * Tells PasswordResetTask to close the VPN connection,
     * attempting to close the Login view will cause the VPN client
     * to keep running unless the close connection is invoked from the PasswordResetTask
     */
    @Override
    public void closePasswordReset() {
        if (mResetJob != null) {
            // This is delegated to the task rather than disconnecting mVpnClient here, so it has
            // no effect if no reset was ever started.
            mResetJob.closeVpnConnection();
        }
    }

    /**
      * Toggles the VPN connection and then checks credentials.
      * This method launched a background task which handles communication with the IWServer.
      *
      * @param loginComponents The set of components used to relay information or act on communication
      */

    @Override
    public void asyncLogin(LoginComponents loginComponents, int tryCount) {
        //Persist changes
        saveLoginCredentials(loginComponents.getLoginCredentials());
        // The listeners come from loginComponents so the Login can report API errors, session
        // changes and initial messages straight back to the caller's components.
        final Login login = new LoginImplBuilder()
                .setApiErrorListener(loginComponents.getErrorListener())
                .setRole(ROLE)
                .setSessionListener(loginComponents.getSessionListener())
                .setType(RUNTIME_TYPE)
                .setInitialMessageListeners(loginComponents.getInitialListeners())
                .createLoginImpl();

        //stop the current running job if it's active
        if (mLoginJob != null) {
            mLoginJob.cancel();
        }

        LoginCredentials loginCredentials = loginComponents.getLoginCredentials();
        LoginListener loginListener = loginComponents.getLoginListener();

        //Attempt to create our VPN client
        if (createClient(loginCredentials, loginListener)) {
            // tryCount is passed through unchanged; this class neither counts nor limits retries
            // itself.
            mLoginJob = new LoginTask(login, loginListener, loginCredentials, mVpnClient, tryCount);
            mLoginJob.execute();
        }
    }

    /**
     * tells the LoginTask to cancel and disconnects the VPN client if one exists.
     */
    @Override
    public void cancelLogin() {
        //cancel the running job if it's active
        if (mLoginJob != null) {
            mLoginJob.cancel();
        }

        if (mVpnClient != null) {
            // The client is disconnected but kept, so the next asyncLogin finds mVpnClient
            // non-null and reuses it without validating the path again.
            mVpnClient.disconnect();
        }
    }

    /**
      * Returns the last stored login credentials.  If available,
      * the application will persist through restarts.
      *
      * @return LoginCredentials instance
      */
    @Override
    public LoginCredentials getLoginCredentials() {
        // Built fresh on every call from stored preferences, so it reflects the last save. Each
        // password is whatever saveLoginCredentials left, which is an empty string when
        // remembering was off.
        LoginCredentials loginCredentials = new LoginCredentials();
        loginCredentials.setUser(mPreferenceManager.getPreference("user", USERNAME));
        loginCredentials.setPassword(mPreferenceManager.getPreference("user", PASSWORD));
        loginCredentials.setServerUri(mPreferenceManager.getPreference("user",SERVERURI));
        loginCredentials.setVpnUri(mPreferenceManager.getPreference("vpn", VPN_ADDRESS));
        loginCredentials.setVpnUser(mPreferenceManager.getPreference("vpn", VPN_USER));
        loginCredentials.setVpnPassword(mPreferenceManager.getPreference("vpn", VPN_PASSWORD));
        // The stored string is turned back into a Vpn setting by LoginCredentials.Vpn.getVpn. It
        // was written as getVpn() + "", so the parser and that string form must stay in step.
        loginCredentials.setVpnSetup(LoginCredentials.Vpn.getVpn(mPreferenceManager.getPreference("vpn", VPN_PERSIST_KEY)));
        loginCredentials.setRememberPassword(mPreferenceManager.getPreference("user", REMEMBER_PW));
        loginCredentials.setVpnPath(mPreferenceManager.getPreference("vpn", VPN_PATH));
        loginCredentials.setRememberVpnPassword(mPreferenceManager.getPreference("vpn", VPN_REMEMBER_PASSWORD));

        return loginCredentials;
    }

    /**
      * Saves our login credentials to a properties file. Normal behavior is to
      * autofill data if the view is used next time the application starts.
      *
      * @param loginCredentials Login credentials from our view
      */
    @Override
    public void saveLoginCredentials(LoginCredentials loginCredentials) {
        // This runs at the start of both async methods, so the form is saved even when VPN setup
        // fails and no task starts.
        mPreferenceManager.setPreference("user", USERNAME, loginCredentials.getUser());

        mPreferenceManager.setPreference("user", SERVERURI, loginCredentials.getServerUri());
        boolean rememberPassword = loginCredentials.isRememberPassword();
        // The flag is stored as the text "true" or "false".
        mPreferenceManager.setPreference("user", REMEMBER_PW, Boolean.toString(rememberPassword));
        if (rememberPassword) {
            mPreferenceManager.setPreference("user", PASSWORD, loginCredentials.getPassword());
        } else {
            //Clear the old password
            mPreferenceManager.setPreference("user", PASSWORD, "");
        }
        mPreferenceManager.setPreference("vpn", VPN_ADDRESS, loginCredentials.getVpnUri());
        mPreferenceManager.setPreference("vpn", VPN_USER, loginCredentials.getVpnUser());
        // The VPN password is written here and then rewritten just below according to the remember
        // flag, so the flag decides what remains. With the flag off, the stored value ends as an
        // empty string.
        mPreferenceManager.setPreference("vpn", VPN_PASSWORD, loginCredentials.getVpnPassword());
        // String concatenation stores the Vpn value's string form, or "null" when getVpn() is
        // null; getLoginCredentials reads this back.
        mPreferenceManager.setPreference("vpn", VPN_PERSIST_KEY, loginCredentials.getVpn() + "");
        mPreferenceManager.setPreference("vpn", VPN_PATH, loginCredentials.getVpnPath());
        boolean rememberVpnPassword = loginCredentials.isRememberVpnPassword();
        mPreferenceManager.setPreference("vpn", VPN_REMEMBER_PASSWORD, Boolean.toString(rememberVpnPassword));
        if (rememberVpnPassword) {
            mPreferenceManager.setPreference("vpn", VPN_PASSWORD, loginCredentials.getVpnPassword());
        }
        else {
            //Clear the old password
            mPreferenceManager.setPreference("vpn", VPN_PASSWORD, "");
        }
    }

    /**
      * private method for creating VPN connections. This relies on a command line interface (VpnClient).
      * If no VPN is required, any existing client is disconnected.
      * @param loginCredentials LoginCredentials instance - normally generated from a view
      * @param loginListener LoginListener, used to publish error events back
      * @return True if the 'command line utility' was successfully created
      */
    private boolean createClient(LoginCredentials loginCredentials, LoginListener loginListener) {
        // Returns true when the task may run: either no VPN is wanted or a client now exists. It
        // returns false only when a new client could not be created.
        boolean created = false;
        //If we don't require a VPN connection, tell the client to disconnect and return
        if (LoginCredentials.Vpn.NO_VPN.equals(loginCredentials.getVpn())) {
            //disconnect if the client exists
            created = true;
            if (mVpnClient != null) {
                mVpnClient.disconnect();
                // Dropping the reference means the next VPN login builds a fresh client. Listeners
                // added to the old client are no longer reached through this class.
                mVpnClient = null;
            }
        }
        else {
            //If we have a VPN client, we can return early
            if (mVpnClient == null) {
                //If the VPN path is not already set then use the default VPN path
                if (StringUtils.isBlank(loginCredentials.getVpnPath()))
                {
                    if (VpnClientFactory.validateDefaultPath()) {
                        created = true;
                        mVpnClient = VpnClientFactory.create();
                    }
                }
                else {//Use our manually set path
                    if (VpnClientFactory.validatePath(loginCredentials.getVpnPath())) {
                        created = true;
                        mVpnClient = VpnClientFactory.create(loginCredentials.getVpnPath());
                    }
                }
                //If we weren't able to create a VPN client, then publish an error message
                if (!created) {
                    if (loginListener != null) {
                        loginListener.onLoginFailed(new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_INVALID_EXEC_PATH));
                    }
                }
            }
            else {
                //We have a VPN client already, return true
                created = true;
            }
        }
        return created;
    }

    /**
      * adds the VpnInfoListener.
      * @param listener vpn listener to be notified on VPN events
      */
    @Override
    public void addVpnListener(VpnInfoListener listener) {
        // This does nothing while no client exists, so listeners must be added after a login or
        // reset has created one. They are attached to the client itself and are lost when the
        // NO_VPN branch replaces it with null.
        if (mVpnClient != null) {
            LOGGER.debug("adding vpn listener");
            mVpnClient.addVpnInfoListener(listener);
        }
    }

    /**
      * removes the VpnInfoListener, use with care - as there the VpnClient continues
      * after the login view goes away.
      * @param listener VpnListener to stop communicating with
      */
    @Override
    public void removeVpnListener(VpnInfoListener listener) {
        if (mVpnClient != null) {
            mVpnClient.removeVpnInfoListener(listener);
        }
    }

    /**
     * disconnects the VPN client upon application shutdown.
     */
    @Override
    public void shutdown() {
        // The client is disconnected but not cleared, and a running login or reset task is not
        // cancelled here.
        LOGGER.debug("Login manager is shutting down");
        if (mVpnClient != null) {
            mVpnClient.disconnect();
        }
    }
}
