/*
 * Event reporting one LoginStatus value, tagged EventType.LoginStatusEvent. The enum mixes
 * progress states and error states from three groups marked by the EPSW_, VPN_ and PW_RST_
 * prefixes, so a listener reads the single value to tell progress from failure.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

public class LoginStatusEvent implements Event {
    private final LoginStatus mStatus;

    public LoginStatusEvent(final LoginStatus status) {
        mStatus = status;
    }

    public LoginStatus getLoginStatus() {
        return mStatus;
    }

    @Override
    public EventType getEventType() {
        return EventType.LoginStatusEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginStatusEvent that = (LoginStatusEvent) o;
        // Statuses are enum constants, so == gives an exact, null-safe comparison.
        return mStatus == that.mStatus;
    }

    @Override
    public int hashCode() {
        // Objects.hash yields 31 plus the constant's hash, or 31 when the status is null.
        return Objects.hash(mStatus);
    }

    /**
     * Within each prefix, names containing ERR mark failures, and the rest, such as EPSW_COMPLETE,
     * VPN_CONNECTED and PW_RST_SUCCESS, mark progress or success. Nothing in this class depends on
     * the order of the constants.
     */
    public enum LoginStatus {
        EPSW_ERR_GENERAL_ERROR,
        EPSW_ERR_PROCESS_FAILURE,
        EPSW_ERR_INVALID_CREDS,
        EPSW_ERR_INVALID_URL,
        EPSW_ERR_INVALID_MODE,
        EPSW_ERR_UNAUTHORIZED,
        EPSW_CONTACTING_SERVER,
        EPSW_COMPLETE,
        VPN_ERR_ALREADY_RUNNING,
        VPN_ERR_NOT_AVAILABLE,
        VPN_ERR_TRY_AGAIN,
        VPN_ERR_NO_GATEWAY,
        VPN_ERR_LOGIN_FAILED,
        VPN_ERR_GENERAL_ERROR,
        VPN_ERR_AUTH_TIMEOUT,
        VPN_ERR_UNKNOWN,
        VPN_ERR_INVALID_EXEC_PATH,
        VPN_ERR_NO_IMPL_FOR_OS,
        VPN_ERR_CLI_NOT_STARTED,
        VPN_ERR_CONNECTION_TIMEOUT,
        VPN_ERR_NETWORK_ERROR,
        VPN_STARTING,
        VPN_CONNECTING,
        VPN_CONNECTED,
        VPN_UPDATE_DOWNLOADING,
        VPN_UPDATE_INSTALLING_EXITING,
        PW_RST_ERR_GENERAL_ERROR,
        PW_RST_ERR_INVALID_URL,
        PW_RST_ERR_INVALID_USER,
        PW_RST_ERR_SERVER_NOT_CONFIGURED,
        PW_RST_ERR_PARSE_ERROR,
        PW_RST_ERR_INVALID_EMAIL,
        PW_RST_SUCCESS
    }
}
