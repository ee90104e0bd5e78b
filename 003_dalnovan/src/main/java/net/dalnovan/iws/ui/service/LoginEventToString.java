/*
 * Maps each login, VPN and password-reset status to the key of a localized message string, which
 * callers use to look up display text. It is a stateless static helper that writes one debug log
 * line per call before the switch picks the key.
 */
package net.dalnovan.iws.ui.service;

import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides convenience method to convert login events to string property keys.
 *
 */
public final class LoginEventToString {

  private static final Logger LOGGER = LogManager.getLogger(LoginEventToString.class);

  private LoginEventToString() {
  }

  /**
   * Converts a LoginStatus event to a String. Default is also handled.
   *
   * @param statusEvent the login status to convert
   * @return a String property key for the LoginStatus
   */
  public static String toString(final LoginStatusEvent.LoginStatus statusEvent) {
    // The status is logged before the switch, so a null value is still logged and then causes a
    // NullPointerException at the switch, as Java switches on enums do.
    LOGGER.debug("New event: " + statusEvent);

    switch (statusEvent) {
      case EPSW_ERR_GENERAL_ERROR:
        return "edge_login_general_error_message";
      case EPSW_ERR_PROCESS_FAILURE:
        return "edge_login_process_failure";
      case EPSW_ERR_INVALID_CREDS:
        return "edge_login_invalid_creds";
      case EPSW_ERR_INVALID_URL:
        return "edge_login_invalid_url";
      case EPSW_ERR_INVALID_MODE:
        return "edge_login_invalid_mode";
      case EPSW_ERR_UNAUTHORIZED:
        return "edge_login_unauthorized";
      case EPSW_COMPLETE:
        return "login_success";
      case EPSW_CONTACTING_SERVER:
        return "login_contacting_server_message";
      case VPN_ERR_ALREADY_RUNNING:
        return "label_vpn_error_already_running";
      case VPN_ERR_TRY_AGAIN:
        return "label_vpn_error_failed_try_again";
      case VPN_ERR_NOT_AVAILABLE:
        return "label_vpn_error_not_available";
      case VPN_ERR_NO_GATEWAY:
        return "label_vpn_error_no_gateway";
      // Several VPN failures share one key: login failure, general error and unknown all map to
      // label_vpn_error_verify_creds.
      case VPN_ERR_LOGIN_FAILED:
        return "label_vpn_error_verify_creds";
      case VPN_ERR_GENERAL_ERROR:
        return "label_vpn_error_verify_creds";
      case VPN_ERR_INVALID_EXEC_PATH:
        return "label_vpn_no_executable_found";
      case VPN_ERR_NO_IMPL_FOR_OS:
        return "label_vpn_not_supported_on_os";
      // A CLI that never started and a connection timeout both map to the loading-timeout key.
      case VPN_ERR_CLI_NOT_STARTED:
        return "label_vpn_loading_timeout";
      case VPN_ERR_CONNECTION_TIMEOUT:
        return "label_vpn_loading_timeout";
      case VPN_ERR_UNKNOWN:
        return "label_vpn_error_verify_creds";
      case VPN_STARTING:
        return "login_vpn_starting_message";
      case VPN_CONNECTED:
        return "label_vpn_connected";
      case VPN_UPDATE_DOWNLOADING:
        return "label_vpn_update_downloading";
      case VPN_UPDATE_INSTALLING_EXITING:
        return "label_vpn_update";
      case VPN_CONNECTING:
        return "label_vpn_connecting";
      case VPN_ERR_AUTH_TIMEOUT:
        return "label_vpn_connection_auth_timeout";
      case VPN_ERR_NETWORK_ERROR:
        return "label_vpn_network_error";
      // A password reset with an invalid URL reuses the login invalid-URL key.
      case PW_RST_ERR_INVALID_URL:
        return "edge_login_invalid_url";
      case PW_RST_ERR_INVALID_USER:
        return "edge_pw_reset_no_user";
      case PW_RST_ERR_SERVER_NOT_CONFIGURED:
        return "edge_pw_reset_not_config";
      case PW_RST_ERR_INVALID_EMAIL:
        return "edge_pw_reset_invalid_email";
      case PW_RST_SUCCESS:
        return "edge_pw_reset_success";
      // Parse errors and general errors during a password reset share the general reset error key.
      case PW_RST_ERR_PARSE_ERROR:
        return "edge_pw_reset_general_error";
      case PW_RST_ERR_GENERAL_ERROR:
        return "edge_pw_reset_general_error";
      // Any status without its own case falls back to the general login error key, which
      // EPSW_ERR_GENERAL_ERROR also uses.
      default:
        return "edge_login_general_error_message";
    }
  }
}
