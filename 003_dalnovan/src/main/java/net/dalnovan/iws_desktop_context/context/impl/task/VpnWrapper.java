/*
 * Starts the VPN client when the credentials require one and blocks the calling task until the
 * outcome is known. login registers this object as the client's info listener, sends the connect
 * request, and waits on a blocking queue that the callbacks fill: CONNECTED, PERFORMING_UPDATE, or
 * DISCONNECTED after any error. Status changes and errors are also translated into
 * LoginStatusEvents for the task's LoginListener. Each task run builds a new wrapper, so its queue
 * starts empty.
 */
package net.dalnovan.iws_desktop_context.context.impl.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.vpn_controller.VpnClient;
import net.dalnovan.vpn_controller.VpnConnectionSettings;
import net.dalnovan.vpn_controller.VpnError;
import net.dalnovan.vpn_controller.VpnInfoListener;
import net.dalnovan.vpn_controller.VpnStatus;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class VpnWrapper implements VpnInfoListener {
    private static final Log LOGGER = LogFactory.getLog(VpnWrapper.class);


    private final VpnClient mVpnClient;
    private final LoginCredentials mLoginCredentials;
    /**
     * Hands the deciding VPN status from the listener callbacks to the thread blocked in login;
     * only the first queued value is ever taken.
     */
    private final BlockingQueue<VpnStatus> mVpnStatusQueue;
    /**
     * Used only when a VPN is started here; it can be null for modes where the task builds no
     * settings.
     */
    private final VpnConnectionSettings mConnectionSettings;
    private final LoginListener mListener;


    VpnWrapper(VpnClient vpnClient, LoginCredentials loginCredentials, VpnConnectionSettings vpnConnectionSettings, LoginListener listener) {
        mVpnClient = vpnClient;
        mLoginCredentials = loginCredentials;
        mVpnStatusQueue = new LinkedBlockingQueue<>();
        mConnectionSettings = vpnConnectionSettings;
        mListener = listener;
    }

    public boolean login() {
        boolean success = false;

        // A VPN is started only when a mode other than NO_VPN is set, a client exists, and it
        // reports DISCONNECTED; in any other status, such as already connected, the step counts as
        // success.
        if (!LoginCredentials.Vpn.NO_VPN.equals(mLoginCredentials.getVpn()) && mLoginCredentials.getVpn() != null
                && mVpnClient != null
                && mVpnClient.getStatus() == VpnStatus.DISCONNECTED) {
            LOGGER.debug("VPN client login expected. Starting vpn.");
            // The listener is registered before connect is called, so a status sent during connect
            // still reaches the queue.
            loginVpn();
            //VPN was not connected, wait for resolution:
            VpnStatus status;
            try {
              // Waits with no timeout until a callback queues a status; a client that never
              // reports CONNECTED, PERFORMING_UPDATE or an error leaves the task blocked here.
              status = mVpnStatusQueue.take();
            } catch(InterruptedException er) {
                LOGGER.debug("Interrupted waiting for VPN to connect");
                // An interrupt from the task's cancel ends the wait as a failure without sending
                // any event.
                return false;
            }
            mVpnClient.removeVpnInfoListener(this);
            // Only CONNECTED counts; PERFORMING_UPDATE, or the DISCONNECTED queued by onVpnError,
            // makes login return false.
            if (status != null && VpnStatus.CONNECTED.equals(status)) {
                LOGGER.debug("VPN is connected!");
                success = true;
            } else {
                LOGGER.error("VPN failed to connect!");
            }
        } else {
            LOGGER.debug("NO VPN client expected");
            //we have vpn connection, or should not
            success = true;
        }
        return success;
    }

    /**
     * Sends VPN_STARTING before connecting so the listener sees the step begin.
     */
    private void loginVpn() {
        if (mVpnClient != null) {
            LOGGER.debug("Logging into AnyConnect VPN");
            mVpnClient.addVpnInfoListener(this);
            notifyListenerUpdate(new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_STARTING));
            mVpnClient.connect(mConnectionSettings);
        } else {
            notifyListenerError(new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_NO_IMPL_FOR_OS));
        }
    }

    private void notifyListenerError(LoginStatusEvent loginStatusEvent) {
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



    @Override
    public void onVpnStatusChange(VpnStatus vpnStatus) {
        LOGGER.debug("VPN status changed: " + vpnStatus);

        LoginStatusEvent statusEvent = null;
        // Only CONNECTED and PERFORMING_UPDATE end the wait in login. CONNECTING and
        // DOWNLOADING_UPDATE just forward progress, and other statuses leave the event null, which
        // notifyListenerUpdate drops. For example, CONNECTING then CONNECTED sends two updates and
        // login returns true.
        switch (vpnStatus) {
            case CONNECTED: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_CONNECTED);
                mVpnStatusQueue.add(vpnStatus);
                break;
            }
            case CONNECTING: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_CONNECTING);
                break;
            }
            case DOWNLOADING_UPDATE: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_UPDATE_DOWNLOADING);
                break;
            }
            case PERFORMING_UPDATE: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_UPDATE_INSTALLING_EXITING);
                // An update install ends the wait as a failure, since login accepts only
                // CONNECTED.
                mVpnStatusQueue.add(vpnStatus);
                break;
            }
            default:
                break;
        }
        notifyListenerUpdate(statusEvent);
    }

    @Override
    public void onVpnError(VpnError vpnError) {
        LOGGER.debug("notifying of VPN error " + vpnError);

        LoginStatusEvent statusEvent;
        // Each known error maps to a matching VPN_ERR status; unlisted values become
        // VPN_ERR_UNKNOWN.
        switch (vpnError) {
            case VPN_ALREADY_RUNNING: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_ALREADY_RUNNING);
                break;
            }
            case VPN_FAILED_TRY_AGAIN: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_TRY_AGAIN);
                break;
            }
            case VPN_NOT_AVAILABLE: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_NOT_AVAILABLE);
                break;
            }
            case VPN_NO_GATEWAY: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_NO_GATEWAY);
                break;
            }
            case VPN_LOGIN_FAILED: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_LOGIN_FAILED);
                break;
            }
            case GENERAL_ERROR: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_GENERAL_ERROR);
                break;
            }
            case VPN_CLI_NOT_STARTED: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_CLI_NOT_STARTED);
                break;
            }
            case VPN_CONNECTION_TIMEOUT: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_CONNECTION_TIMEOUT);
                break;
            }
            case VPN_NETWORK_ERROR: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_NETWORK_ERROR);
                break;
            }
            case VPN_AUTHENTICATION_TIMEOUT: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_AUTH_TIMEOUT);
                break;
            }
            default: {
                statusEvent = new LoginStatusEvent(LoginStatusEvent.LoginStatus.VPN_ERR_UNKNOWN);
            }
        }

        // Every error queues DISCONNECTED so a blocked login returns false; the queue is filled
        // before the failure event is sent.
        mVpnStatusQueue.add(VpnStatus.DISCONNECTED);
        notifyListenerError(statusEvent);
    }
}
