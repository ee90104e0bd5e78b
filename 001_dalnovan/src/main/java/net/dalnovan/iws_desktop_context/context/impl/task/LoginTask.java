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

/**
 * Prepares and executes the login to the EPSW as well as login to any required
 * VPN connection (if specified by the {@link net.dalnovan.iws_desktop_context.context.LoginCredentials.Vpn}
 * property in the {@link LoginCredentials}.
 */
public class LoginTask extends AsyncTask {

  private static final Log LOGGER = LogFactory.getLog(LoginTask.class);

  private Login mLogin;
  private LoginListener mListener;
  private LoginCredentials mCredentials;
  private VpnClient mVpnClient;

  /**
   * Prepares the EPSW login task.
   *
   * @param login Provides EPSW login services.
   * @param listener Receives callback status events as the progression of the login completes.
   * @param credentials Login specific credentials.
   * @param vpnClient Provides the ability to login to VPN.
   */
  public LoginTask(final Login login, final LoginListener listener,
          final LoginCredentials credentials, final VpnClient vpnClient) {
    super("LoginJob");
    this.mLogin = login;
    this.mCredentials = credentials;
    this.mListener = listener;
    this.mVpnClient = vpnClient;
  }

  /**
   * The main execution work.  Attempts a VPN login followed by an EPSW login.
   */
  @Override
  public void run() {

    // Prepare the settings for VPN
    VpnConnectionSettings settings = this.createVpnClientSettings();
    VpnWrapper vpnWrapper = new VpnWrapper(this.mVpnClient, this.mCredentials, settings, this.mListener);

    // Login to the VPN
    // If VPN fails, the invoker of the login task will be notified via a callback.
    boolean ok = vpnWrapper.login();

    // Only attempt EPSW login, if the VPN login was successful
    if (!ok) {
      // The caller was already notified of failures within VpnWrapper
      return;
    }

    // If the login to the VPN was successful, attempt the login a limited number of times.
    int loginTry = 0;
    boolean loggedIn = false;
    // Cleared once a specific failure event has been sent, so the listener gets exactly one
    // failure event per run. An interrupted wait leaves it set, so an interrupt is reported as a
    // general error.
    boolean notifiyError = true;
    // At most 10 attempts. Each retriable failure, including the last, is followed by a one-second
    // pause, so exhausting the retries waits about ten seconds plus connection time.
    while (loginTry < 10) {
      LOGGER.debug("Login Try: " + loginTry);
      try {
        this.connectToEpsw();
        // If we got here, were successfully logged in, so break out of the retry loop
        loggedIn = true;
        break;
      } catch (LoginException le) {
        // Only type 13 with a VPN yields null here; every other type, including unknown ones, ends
        // the loop on the first failure.
        LoginStatusEvent loginStatus = this.checkEpswErrorShouldRetry(le);
        if (loginStatus != null) {
          // Inform the listener of the error, and break out of the retry loop
          this.notifiyListenerError(loginStatus);
          notifiyError = false;
          break;
        } else {
          try {
            // We are trying again, so wait for a bit and let's try again.
            Thread.sleep(1000);
          } catch (InterruptedException ie) {
            // Interrupted while waiting, so stop retrying
            break;
          }
        }
        // Reached only after a retriable failure and an uninterrupted sleep, since every other
        // path breaks first.
        loginTry++;
      }
    }
    // Reached with both flags in this state only after the retries run out or the wait is
    // interrupted.
    if (!loggedIn && notifiyError) {
      LoginStatusEvent e = new LoginStatusEvent(
          LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
      this.notifiyListenerError(e);
    }
  }

  /**
   * Helper method to notify the listener of an error.
   *
   * @param e The status event to pass to the listener.
   */
  private void notifiyListenerError(final LoginStatusEvent e) {
    // A missing listener or a null event is silently dropped.
    if (this.mListener != null && e != null) {
      this.mListener.onLoginFailed(e);
    }
  }

  /**
   * Helper method to notify the listener of an update in progress.
   *
   * @param e The status event to pass to the listener.
   */
  private void notifyListenerUpdate(final LoginStatusEvent e) {
    if (this.mListener != null && e != null) {
      this.mListener.onLoginUpdate(e);
    }
  }

  /**
   * Helper method to notify the listener of a successful EPSW login.
   *
   * @param epsession The EPSession returned from the {@link Login} service.
   */
  private void notifyListenerSuccess(final EPSession epsession) {
    // There is no null check on the session, so whatever the Login service returns is passed
    // through.
    if (this.mListener != null) {
      this.mListener.onLoginSuccess(epsession);
    }
  }

  /**
   * Performs the actual EPSW login.
   *
   * @throws LoginException If the EPSW login fails.
   */
  private void connectToEpsw() throws LoginException {
    LOGGER.debug("Attempting to login to EPSW");
    this.notifyListenerUpdate(
        new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_CONTACTING_SERVER));
    EPSession epSession = this.mLogin.connect(this.mCredentials.getUser(),
        this.mCredentials.getPassword(),
        this.mCredentials.getServerUri());
    LOGGER.debug("Successfully connected to EPSW");
    // Success is delivered before the EPSW_COMPLETE update, so listeners see the session before
    // the final progress event.
    this.notifyListenerSuccess(epSession);
    this.notifyListenerUpdate(new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_COMPLETE));
  }

  /**
   * Translates the {@link LoginException} into a {@link LoginStatusEvent} to be reported to any
   * {@link LoginListener}s.
   *
   * @param le The {@link LoginException} to be translated.
   *
   * @return The {@link LoginStatusEvent} to be released to any {@link LoginListener}, or null if
   * the login should be retried.
   */
  private LoginStatusEvent checkEpswErrorShouldRetry(final LoginException le) {
    LoginStatusEvent retVal = null; // null means retry

    LOGGER.error("Failed to login due to LoginException, type: " + le.getType(), le);

    // if we have a server error, report it
    LoginErrorResponse lerr = le.getServerError();
    if (lerr != null) {
      LOGGER.debug("LoginException contains an error response of type: " + lerr.getCode()
          + ", with message: " + lerr.getMessage());
    }

    // based on the LoginException type, return the appropriate login status event
    switch (le.getType()) {
      case 0:
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
        break;
      case 1:
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_URL);
        break;
      case 4:
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_UNAUTHORIZED);
        break;
      case 9:
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_CREDS);
        break;
      case 10:
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_MODE);
        break;
      case 11:
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_PROCESS_FAILURE);
        break;
      case 13:
        // Only reported without a VPN; with a VPN the login is retried
        if (this.mCredentials.getVpn() == LoginCredentials.Vpn.NO_VPN) {
          retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
        }
        break;
      default:
        // Return a general error by default
        LOGGER.error("Unknown LoginException type: " + le.getType() + " using EPSW_GENERAL_ERROR");
        retVal = new LoginStatusEvent(LoginStatusEvent.LoginStatus.EPSW_ERR_GENERAL_ERROR);
        break;
    }

    return retVal;
  }

  /**
   * Prepares the configuration required for connecting to a VPN.
   *
   * @return Either a configured instance of {@link VpnConnectionSettings} or null if no settings
   * should be provided to the client.
   */
  protected VpnConnectionSettings createVpnClientSettings() {
    // Stays null for NO_VPN or any mode other than the two auto-login ones, and VpnWrapper is then
    // given null settings.
    VpnConnectionSettings settings = null;
    // Calling equals on the constant avoids a NullPointerException when the credentials have no
    // VPN mode.
    if (LoginCredentials.Vpn.AUTO_LOGIN_VPN.equals(this.mCredentials.getVpn())) {
      // Prepare the password as an MD5
      String hashedPass = "";
      // If hashing fails, the error is only logged and the settings are still built with this
      // empty string as the password.
      try {
        hashedPass = HashChecksum.toString(this.mCredentials.getPassword(), "MD5");
      } catch (UnsupportedEncodingException | NoSuchAlgorithmException nsae) {
        LOGGER.error("Unable to hash password");
      }

      // In this mode the VPN reuses the EPSW login. The username is the EPSW user joined to the
      // server URI with "@", and the password is the MD5 hash of the EPSW password.
      settings = new VpnConnectionSettings.Builder()
          .setPassword(hashedPass)
          .setUsername(this.mCredentials.getUser() + "@" + this.mCredentials.getServerUri())
          .setUrl(this.mCredentials.getVpnUri())
          .create();
    } else if (LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(this.mCredentials.getVpn())) {
      settings = new VpnConnectionSettings.Builder()
          .setPassword(this.mCredentials.getVpnPassword())
          .setUsername(this.mCredentials.getVpnUser())
          .setUrl(this.mCredentials.getVpnUri())
          .create();

    }
    return settings;
  }

}
