/*
 * Requests a password reset on a background thread after bringing up a VPN when the credentials
 * ask for one. The VPN login here always uses reset-specific settings rather than the user's VPN
 * credentials. The reset result reaches the listener as an update on success, or as a failure
 * event mapped from the exception type. closeVpnConnection is separate and lets the owner drop the
 * VPN afterwards.
 */
package net.dalnovan.iws_desktop_context.context.impl.task;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.dalnovan.commons.Login;
import net.dalnovan.commons.session.PasswordResetException;
import net.dalnovan.commons.util.HashChecksum;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.vpn_controller.VpnClient;
import net.dalnovan.vpn_controller.VpnConnectionSettings;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see AsyncTask
 */
public class PasswordResetTask extends AsyncTask {
    private static final Log LOGGER = LogFactory.getLog(PasswordResetTask.class);
    private final Login mLogin;
    private final LoginCredentials mLoginCredentials;
    private final VpnClient mVpnClient;
    private final LoginListener mListener;

    /**
     * Takes no retry count, so a reset is attempted once per execute.
     */
    public PasswordResetTask(Login login, LoginCredentials loginCredentials, VpnClient vpnClient, LoginListener loginListener) {
        super("PasswordReset");
        mLogin = login;
        mLoginCredentials = loginCredentials;
        mVpnClient = vpnClient;
        mListener = loginListener;
    }

    @Override
    public void run() {
        //setup connection details:
        VpnConnectionSettings settings = createVpnClientSettings();
        VpnWrapper vpnWrapper = new VpnWrapper(mVpnClient, mLoginCredentials, settings, mListener);
        //actually login to VPN:
        if (!vpnWrapper.login()) {
            // Without a VPN connection no reset request is sent.
            return;
        }

        // Runs only after the VPN is connected or was not needed.
        resetPassword();
    }

    protected void resetPassword() {
        LOGGER.debug("Password reset command");
        try {
            mLogin.sendPasswordReset(mLoginCredentials.getUser(), mLoginCredentials.getServerUri());
            // Success is signalled through onLoginUpdate with PW_RST_SUCCESS, not onLoginSuccess,
            // since no session is produced.
            notifyListenerUpdate(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_SUCCESS));

        } catch (PasswordResetException e) {
            // Type codes 0 to 5 map to specific reset errors; any other code is logged and
            // reported as a general reset error.
            switch (e.getType()) {
                case 0:
                    notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_GENERAL_ERROR));
                    break;
                case 1:
                    notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_INVALID_URL));
                    break;
                case 2:
                    notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_INVALID_USER));
                    break;
                case 3:
                    notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_SERVER_NOT_CONFIGURED));
                    break;
                case 4:
                    notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_PARSE_ERROR));
                    break;
                case 5:
                    notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_INVALID_EMAIL));
                    break;
               default:
                    LOGGER.error("Unsupported error type on Password reset " +  e.getType());
                   notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.PW_RST_ERR_GENERAL_ERROR));
            }
        }
    }


    /**
     * Both notifiers ignore a null listener, so the task can run without anyone observing it.
     */
    private void notifiyListenerError(LoginStatusEvent loginStatusEvent) {
        //TODO: have notify listener status and errors be in their own task /etc to make handling generic
        if(mListener != null && loginStatusEvent != null) {
            mListener.onLoginFailed(loginStatusEvent);
        }
    }

    private void notifyListenerUpdate(LoginStatusEvent loginStatusEvent) {
        //TODO: have notify listener status and errors be in their own task /etc to make handling generic
        if(mListener != null && loginStatusEvent != null) {
            mListener.onLoginUpdate(loginStatusEvent);
        }
    }


    /**
     * Disconnects the VPN client passed in, and does nothing when it is null.
     */
    public void closeVpnConnection() {
        if (mVpnClient != null) {
            mVpnClient.disconnect();
        }
    }

    /**
     * Builds settings for every VPN mode: the username is user@serverUri/resetpassword and the
     * password is the MD5 checksum of that username, so no user password is needed.
     */
    protected VpnConnectionSettings createVpnClientSettings() {
        //the reset VPN login uses the user, EPSW uri and reset path, with its hash as password
        String vpnUser = mLoginCredentials.getUser() +"@" + mLoginCredentials.getServerUri() + "/resetpassword";
        String hashedPass;
        try {
            hashedPass = HashChecksum.toString(vpnUser, "MD5");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            LOGGER.error("Unable to hash password");
            // If hashing fails, the error is only logged and the VPN login continues with an empty
            // password.
            hashedPass = "";
        }
        VpnConnectionSettings settings = new VpnConnectionSettings.Builder().setPassword(hashedPass)
                .setUsername(vpnUser)
                .setUrl(mLoginCredentials.getVpnUri())
                .create();
        return settings;
    }
}
