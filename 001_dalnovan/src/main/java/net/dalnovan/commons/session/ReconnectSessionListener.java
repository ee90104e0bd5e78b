/*
 * Reacts to session error callbacks by trying to reconnect. Error codes 6, 7, 9, 11 and 14 start
 * an attempt only while no attempt is running and the session is not stopped, stopping or already
 * reconnecting. The attempt marks the session RECONNECTING and broadcasts ClientReconnecting.
 * Without a connection server it reconnects the socket directly. Otherwise it first checks the
 * login session against the REST validate URL, then reconnects the socket if the session is valid
 * and shuts the session down if it is not. reconnectEpsw ends either by broadcasting
 * ClientReconnected or by shutting down with a specific DisconnectReason.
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
     * Caps both loops: validation tries one second apart, so about 20 seconds, and socket
     * reconnect tries with no delay between them.
     */
    private static final int RETRY = 20;

    private EPSWSession mEpswSession;
    private RestURL mRestUrl;
    /**
     * True while onError runs an attempt, so errors that arrive during it are ignored.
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
                        !SessionStatus.RECONNECTING.equals(mEpswSession.getSessionStatus()) &&
                        (
                                6 == type ||
                                        9 == type ||
                                        7 == type ||
                                        11 == type ||
                                        14 == type
                        )
        ) {
            mIsReconnecting = true;
            mEpswSession.setStatus(SessionStatus.RECONNECTING);
            mEpswSession.broadcastMessage(new ClientReconnecting());

            // Without a connection server there is no login session to validate, so the socket is
            // reconnected directly.
            if (!mEpswSession.getInfo().useConnectionServer()) {
                reconnectEpsw();
            } else if (mRestUrl != null && mRestUrl.getUrl() != null) {
                int count = 0;
                while (count < RETRY) {
                    try {
                        HttpURLConnection con = mRestUrl.getValidateConnection();
                        con.setRequestProperty("Accept", "application/json");
                        con.setRequestProperty("X-DalnovanEdge-UserAgent", mEpswSession.getInfo().getUserAgent());
                        // The default handler is the cookie manager LoginImpl installed at connect
                        // time; only the first Cookie header value is sent.
                        CookieHandler handler = CookieHandler.getDefault();
                        Map<String, List<String>> cookies = handler.get(mRestUrl.getUrl().toURI(), new HashMap<String, List<String>>());
                        List<String> cookieList = cookies.get("Cookie");
                        if (cookieList != null && cookieList.size() > 0) {
                            con.setRequestProperty("Cookie", cookieList.get(0));
                        }
                        // The session's timeout is applied to both connecting and reading.
                        con.setConnectTimeout(mEpswSession.getInfo().getTimeout());
                        con.setReadTimeout(mEpswSession.getInfo().getTimeout());
                        con.connect();
                        // Any answer other than 200 counts as a rejected session and ends the
                        // session with no retry; only exceptions lead to another try.
                        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            invalidSession();
                        } else {
                            reconnectEpsw();
                        }
                        // Any HTTP answer ends the loop, whatever the outcome.
                        break;
                    } catch (IOException | LoginException | URISyntaxException ignore) {
                        count = count + 1;
                        // Session could not be verified; retry once per second up to RETRY times,
                        // then close the session with a retry timeout reason
                        if (count >= RETRY) {
                            invalidCouldNotReachCs();
                        }
                        // On the 20th failure the session is shut down first, then this sleep
                        // still runs once before the loop condition ends the loop.
                        Thread.sleep(1000);
                    }
                }
            }
            // Cleared whatever the outcome; the session status has already been moved on by the
            // reconnect or the shutdown.
            mIsReconnecting = false;
        }
    }

    /**
     * Calls reconnect up to RETRY times back to back. A DaoException stops at once with
     * INVALID_DATABASE_STATE, and the last ServiceException is what gets reported if every try
     * fails.
     */
    protected void reconnectEpsw() {
        int count = 0;
        boolean success = false;
        // Overwritten by each failure; this default would be reported only if the loop body never
        // ran.
        ServiceException exception = new ServiceException("Unable to reconnect");
        while (!success && count < RETRY) {
            try {
                mEpswSession.reconnect();
                success = true;
            } catch (DaoException e) {
                String message = "Critical Error: Unable to clean database on reconnect";
                mEpswSession.getErrorController().onError(1, message, e);
                mEpswSession.internalShutdown(DisconnectReason.INVALID_DATABASE_STATE, message);
                return;
            } catch (ServiceException e) {
                count = count + 1;
                exception = e;
            }
        }

        if (!success) {
            String message = "Socket could not reestablish even with a valid session";
            mEpswSession.getErrorController().onError(1, message, exception);
            mEpswSession.internalShutdown(DisconnectReason.SOCKET_NOT_ESTABLISHED, message);
        } else {
            mEpswSession.broadcastMessage(new ClientReconnected());
        }
    }

    /**
     * Both shutdown helpers report error code 12, but the DisconnectReason tells a rejected
     * session apart from a connection server that could not be reached.
     */
    private void invalidSession() {
        String message = "Session is no longer valid, you will need to relogin!";
        mEpswSession.getErrorController().onError(12, message, new ServiceException(message));
        mEpswSession.internalShutdown(DisconnectReason.INVALID_SESSION_RECONNECT, message);
    }

    private void invalidCouldNotReachCs() {
        String message = "Could not validate session during retry period, you will need to relogin!";
        mEpswSession.getErrorController().onError(12, message, new ServiceException(message));
        mEpswSession.internalShutdown(DisconnectReason.RECONNECT_TIMEOUT, message);
    }
}
