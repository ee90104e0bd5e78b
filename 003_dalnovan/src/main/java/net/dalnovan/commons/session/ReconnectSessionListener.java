/*
 * Turns certain session errors into a reconnect attempt. onError does nothing while a reconnect is
 * already running or the session is stopping or stopped. Otherwise it marks the session
 * RECONNECTING, broadcasts ClientReconnecting, then either reconnects at once or first validates
 * the session over HTTP at the REST URL. reconnectEpsw retries the session reconnect and
 * broadcasts ClientReconnected on success. Every unrecoverable path reports through the session's
 * error controller and then shuts the session down with a matching DisconnectReason.
 */
package net.dalnovan.commons.session;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.http.RestURL;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.client.ClientReconnected;
import net.dalnovan.commons.xml.message.client.ClientReconnecting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReconnectSessionListener {
    private static final Log LOG = LogFactory.getLog(ReconnectSessionListener.class);
    /**
     * Attempt limit shared by the HTTP validation loop (1 s between tries) and reconnectEpsw (at
     * least 5 s per try).
     */
    private static final int RETRY = 20;

    private EPSWSession mEpswSession;
    private RestURL mRestUrl;
    /**
     * Set for the length of one onError reconnect, so another error raised meanwhile does not
     * start a second reconnect.
     */
    private boolean mIsReconnecting;

    ReconnectSessionListener(EPSWSession epswSession, RestURL restUrl) {
        mEpswSession = epswSession;
        mRestUrl = restUrl;
    }

    public void onError(int type, String message, ServiceException serviceException) throws Exception {
        if (
                !mIsReconnecting &&
                !SessionStatus.STOPPED.equals(mEpswSession.getSessionStatus()) &&
                !SessionStatus.STOPPING.equals(mEpswSession.getSessionStatus()) &&
                !SessionStatus.RECONNECTING.equals(mEpswSession.getSessionStatus())
        ) {
            // Only these error types trigger a reconnect
            switch (type) {
                case 6:
                case 9:
                case 7:
                case 11:
                case 14:
                    mIsReconnecting = true;
                    mEpswSession.setStatus(SessionStatus.RECONNECTING);
                    mEpswSession.broadcastMessage(new ClientReconnecting());

                    // Without a connection server there is no session to validate, so the socket
                    // reconnect starts at once.
                    if (!mEpswSession.getInfo().useConnectionServer()) {
                        reconnectEpsw();
                    }
                    else {
                        if (mRestUrl != null && mRestUrl.getUrl() != null) {
                            int count = 0;
                            while (count < RETRY) {
                                try {
                                    // Each try sends the session's user agent and stored cookie,
                                    // and uses the session timeout for both connect and read.
                                    HttpURLConnection con = mRestUrl.getValidateConnection();
                                    con.setRequestProperty("Accept", "application/json");
                                    con.setRequestProperty("X-DalnovanEdge-UserAgent", mEpswSession.getInfo().getUserAgent());

                                    final CookieHandler handler = CookieHandler.getDefault();
                                    final Map<String, List<String>> cookies = handler.get(mRestUrl.getUrl().toURI(), new HashMap<>());
                                    // Only the first Cookie value from the default cookie handler
                                    // is forwarded.
                                    List<String> cookieList = cookies.get("Cookie");
                                    if (cookieList != null && cookieList.size() > 0) {
                                        con.setRequestProperty("Cookie", cookieList.get(0));
                                    }
                                    con.setConnectTimeout(mEpswSession.getInfo().getTimeout());
                                    con.setReadTimeout(mEpswSession.getInfo().getTimeout());
                                    con.connect();
                                    // Any HTTP answer ends the loop. A 200 means the session is
                                    // still valid and the socket is rebuilt; any other status
                                    // shuts down with INVALID_SESSION_RECONNECT.
                                    if (con.getResponseCode() != 200) {
                                        invalidSession();
                                    }
                                    else {
                                        reconnectEpsw();
                                    }
                                    break;
                                } catch (IOException | LoginException | URISyntaxException e) {
                                    // Only failures to complete the request count as retries.
                                    // After the 20th, the session shuts down with
                                    // RECONNECT_TIMEOUT, and the loop then ends after its last 1 s
                                    // sleep.
                                    count++;
                                    if (count >= RETRY) {
                                        invalidCouldNotReachCs();
                                    }
                                    Thread.sleep(1000);
                                }
                            }
                        }
                    }
                    mIsReconnecting = false;
                    break;
                default:
                    break;
            }

        }
    }

    protected void reconnectEpsw() {
        int count = 0;
        boolean success = false;
        // Replaced by each caught ServiceException, so a final failure reports the last error
        // seen.
        ServiceException exception = new ServiceException("Unable to reconnect");
        while (!success && count < RETRY) {
            long start = System.currentTimeMillis();
            try {
                mEpswSession.reconnect();
                success = true;
            } catch (DaoException e) {
                final String message = "Critical Error: Unable to clean database on reconnect";
                mEpswSession.getErrorController().onError(1, message, e);
                mEpswSession.internalShutdown(DisconnectReason.INVALID_DATABASE_STATE, message);
                return;
            } catch (ServiceException e) {
                count++;
                exception = e;
            }

            // Pads each failed attempt to 5 s in total. An attempt that fails after 1200 ms sleeps
            // 3800 ms, and one taking over 5000 ms retries at once, so 20 failures last at least
            // about 100 s.
            final long wait = 5000 - (System.currentTimeMillis() - start);
            if (!success && wait > 0) {
                if (LOG.isDebugEnabled())
                    LOG.debug("Reconnect waiting an additional " + wait + "ms before retrying...");

                try {
                    Thread.sleep(wait);
                } catch (final InterruptedException e) {
                    LOG.error("Interrupted on epsw reconnect", e);
                    return;
                }
            }
        }

        if (success) {
            mEpswSession.broadcastMessage(new ClientReconnected());
        } else {
            final String message = "Socket could not reestablish even with a valid session";
            mEpswSession.getErrorController().onError(1, message, exception);
            mEpswSession.internalShutdown(DisconnectReason.SOCKET_NOT_ESTABLISHED, message);
        }
    }

    /**
     * Both invalid-session paths report error type 12 before shutting down. They differ only in
     * message and DisconnectReason.
     */
    private void invalidSession() {
        final String message = "Session is no longer valid, you will need to relogin!";
        mEpswSession.getErrorController().onError(12, message, new ServiceException(message));
        mEpswSession.internalShutdown(DisconnectReason.INVALID_SESSION_RECONNECT, message);
    }

    private void invalidCouldNotReachCs() {
        final String message = "Could not validate session during retry period, you will need to relogin!";
        mEpswSession.getErrorController().onError(12, message, new ServiceException(message));
        mEpswSession.internalShutdown(DisconnectReason.RECONNECT_TIMEOUT, message);
    }
}
