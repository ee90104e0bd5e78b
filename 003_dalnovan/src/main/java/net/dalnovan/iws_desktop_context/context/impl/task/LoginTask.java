/*
 * Logs in on a background thread. It first brings up the VPN through VpnWrapper when the
 * credentials ask for one, then tries the EPSW connection up to mTryCount times. Progress and
 * results go to the LoginListener, and success carries the EPSession. The VPN settings are built
 * from the credentials before the wrapper is made, and a failed or interrupted VPN step ends the
 * run before any EPSW attempt. Every failed attempt is mapped to a status event, and only the last
 * one is reported once the attempts are used up.
 */
package net.dalnovan.iws_desktop_context.context.impl.task;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.Login;
import net.dalnovan.commons.session.LoginErrorResponse;
import net.dalnovan.commons.session.LoginException;
import net.dalnovan.commons.util.HashChecksum;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.vpn_controller.VpnClient;
import net.dalnovan.vpn_controller.VpnConnectionSettings;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginTask extends AsyncTask {
    private static final Log LOGGER = LogFactory.getLog(LoginTask.class);

    private final Login mLogin;
    private final LoginListener mListener;
    private final LoginCredentials mCredentials;
    private final VpnClient mVpnClient;
    /**
     * Number of EPSW connect attempts; with zero or less, no attempt is made and a general error
     * is reported.
     */
    private final int mTryCount;

    public LoginTask(Login login, LoginListener listener, LoginCredentials credentials, VpnClient vpnClient, int tryCount) {
        super("LoginJob");
        mLogin = login;

        mCredentials = credentials;
        mListener = listener;
        mVpnClient = vpnClient;
        mTryCount = tryCount;
    }

    @Override
    public void run() {
        //setup connection details:
        VpnConnectionSettings settings = createVpnClientSettings();
        VpnWrapper vpnWrapper = new VpnWrapper(mVpnClient, mCredentials, settings, mListener);
        //actually login to VPN:
        if (!vpnWrapper.login()) {
            // VpnWrapper has already sent any VPN error event, so returning here adds no failure
            // report of its own.
            return;
        }

        //connect to EPSW:

        LoginStatusEvent errorEvent = null;
        int currentTryCount = 0;
        boolean success = false;

        // Retries on every LoginException, whatever its type; with mTryCount 3 and three failures,
        // the loop makes three one-second sleeps, one after each failure, then exits with success
        // still false.
        while (currentTryCount < mTryCount) {
            LOGGER.debug("Login Try: "+(currentTryCount + 1) + " of " + mTryCount);
           try {
               connectToEpsw();
               success = true;
               //success: break out of loop
               break;
           } catch (LoginException e) {
               // Overwritten on each failure, so only the last attempt's event is kept; it can be
               // null for type 13 when a VPN is in use.
               errorEvent = checkEpswErrorShouldRetry(e);
               //sleep, try again if possible:

               try {
                   Thread.sleep(1000);
                   currentTryCount++;
               } catch (InterruptedException er) {
                   // An interrupt from cancel or a new execute stops retrying; the last error
                   // event is still reported below.
                   break;
               }
           }

        }
        if(!success) {
            // A null event means no attempt ran or the last one gave type 13 with a VPN; both fall
            // back to a general error.
            if(errorEvent != null) {
                notifiyListenerError(errorEvent);
            } else {
                notifiyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR));
            }
        }
    }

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
     * Gives the connected session to the listener; unlike the other notifiers, it does not drop a
     * null argument.
     */
    private void notifyListenerSuccess(EPSession loginStatusEvent) {
        //TODO: have notify listener status and errors be in their own task /etc to make handling generic
        if(mListener != null ) {
            mListener.onLoginSuccess(loginStatusEvent);
        }
    }


    /**
     * Sends a contacting-server update, connects with the user, password and server URI, then
     * reports the session before the completion update; a LoginException skips both success calls.
     */
    private void connectToEpsw() throws LoginException{
        LOGGER.debug("Attempting to login to EPSW");

        notifyListenerUpdate(new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_CONTACTING_SERVER));
        EPSession loginStatusEvent = mLogin.connect(mCredentials.getUser(), mCredentials.getPassword(), mCredentials.getServerUri());
        LOGGER.debug("Successfully connected to EPSW");
        notifyListenerSuccess(loginStatusEvent);
        notifyListenerUpdate(new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_COMPLETE));
    }


    /**
     * Logs the failure and any server error response, then maps the exception's type code to a
     * listener event; it does not itself decide whether to retry.
     */
    private LoginStatusEvent checkEpswErrorShouldRetry(LoginException loginException) {
        LoginStatusEvent statusEvent = null;
        LOGGER.error("Failed to login due to " + "LoginException, type: " + loginException.getType(), loginException);

        LoginErrorResponse loginErrorResponse = loginException.getServerError();
        if (loginErrorResponse != null) {
            LOGGER.debug("LoginException contains an error response of type: " + loginErrorResponse.getCode() + ", with message: " +
                    loginErrorResponse.getMessage());
        }
        // Codes outside the listed cases fall to default and become a general error, so the result
        // is non-null except for code 13.
        switch (loginException.getType()) {
            case 0: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
                break;
            }
            case 1: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_URL);
                break;
            }
            case 4: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_UNAUTHORIZED);
                break;
            }
            case 9: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_CREDS);
                break;
            }
            case 10: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_MODE);
                break;
            }
            case 11: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_PROCESS_FAILURE);
                break;
            }
            case 13: {
                // With a VPN configured, code 13 yields no event, which leaves the fallback in run
                // to report a general error if it was the last failure.
                if (mCredentials.getVpn() == LoginCredentials.Vpn.NO_VPN) {
                    statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
                }

                break;
            }
            default: {
                //unknown, assume general error
                LOGGER.error("Unknown LoginException type: " + loginException.getType() + " using EPSW_GENERAL_ERROR");
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
            }
        }
        return statusEvent;
    }

    /**
     * Settings are built only for the two auto-login modes; every other value, including null,
     * returns null.
     */
    protected VpnConnectionSettings createVpnClientSettings() {
        VpnConnectionSettings settings = null;
        //Vpn take care clients can use login credentials for the VPN.
        //auto login VPN uses a hashed set of credentials and the EPSW uri
        if(LoginCredentials.Vpn.AUTO_LOGIN_VPN.equals(mCredentials.getVpn())) {
            String hashedPass;
            try {
                // For AUTO_LOGIN_VPN the VPN password is the MD5 checksum of the account password,
                // and the username is user@serverUri.
                hashedPass = HashChecksum.toString(mCredentials.getPassword(), "MD5");
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                LOGGER.error("Unable to hash password");
                // Hashing failures are only logged; the VPN login still goes ahead with an empty
                // password.
                hashedPass = "";
            }
            settings = new VpnConnectionSettings.Builder().setPassword(hashedPass)
                    .setUsername(mCredentials.getUser() +"@" + mCredentials.getServerUri())
                    .setUrl(mCredentials.getVpnUri())
                    .create();
        } else if(LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(mCredentials.getVpn())) {
            //The user selected VPN as auto login with creds
            settings = new VpnConnectionSettings.Builder().setPassword(mCredentials.getVpnPassword())
                    .setUsername(mCredentials.getVpnUser())
                    .setUrl(mCredentials.getVpnUri())
                    .create();
        }
        return settings;
    }

}
