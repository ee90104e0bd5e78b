/*
 * Stand-in for com.smaxe.uv.client.rtsp.RtspClient (the RTSP client of the smaxe player SDK, which
 * is not served). 003 RtspPlayer and RtpPlayer make one per session: they set configuration
 * values, add a listener (connect, state change, disconnect), connect to and describe an RTSP URL
 * or build a presentation from an SDP, create a play session, and close and release the client.
 *
 * No RTSP server is contacted. connect() checks the URL (rtsp, rtsps or rtspu scheme and a host),
 * describe() gives a one-video-track presentation for it, and the listeners see the state go from
 * disconnected (0) to connected (1) on connect and to closed (2) with onDisconnect on close().
 */
package com.smaxe.uv.client.rtsp;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtspClient {
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CLOSED = 2;

    /**
     * Receives the client's connection events.
     */
    public interface IListener {

        void onConnect();

        void onStateChange(int oldState, int newState);

        void onDisconnect(String reason);
    }

    private final Map<String, Object> mConfiguration = new ConcurrentHashMap<>();
    private final List<IListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<PlaySession> mSessions = new CopyOnWriteArrayList<>();
    private volatile int mState = STATE_DISCONNECTED;
    private volatile URI mUri;

    public Map<String, Object> configuration() {
        return mConfiguration;
    }

    public void addListener(final IListener listener) {
        mListeners.add(listener);
    }

    public static IPresentation createSdpPresentation(final String sdp) throws Exception {
        return Presentation.fromSdp(sdp);
    }

    public UnicastUdpTransport prepareUnicastUdpTransport() throws Exception {
        return UnicastUdpTransport.allocate();
    }

    public void connect(final String url) throws Exception {
        URI uri = parseUrl(url);
        synchronized (this) {
            if (mState != STATE_DISCONNECTED) {
                throw new Exception("connect: client is already connected or closed");
            }
            mUri = uri;
            mState = STATE_CONNECTED;
        }
        for (IListener listener : mListeners) {
            listener.onStateChange(STATE_DISCONNECTED, STATE_CONNECTED);
            listener.onConnect();
        }
    }

    public IPresentation describe(final String url) throws Exception {
        URI uri = parseUrl(url);
        if (!isConnected()) {
            throw new Exception("describe: client is not connected");
        }
        if (!uri.getHost().equalsIgnoreCase(mUri.getHost()) || port(uri) != port(mUri)) {
            throw new Exception("describe: " + url + " is not on the connected server " + mUri.getHost());
        }
        return Presentation.forUrl(url);
    }

    public RtspPlaySession createPlaySession(final IPresentation presentation) {
        RtspPlaySession session = new RtspPlaySession(this, presentation);
        mSessions.add(session);
        return session;
    }

    public RtpPlaySession createRtpPlaySession(final IPresentation presentation) {
        RtpPlaySession session = new RtpPlaySession(presentation);
        mSessions.add(session);
        return session;
    }

    public void close() {
        int oldState;
        synchronized (this) {
            oldState = mState;
            mState = STATE_CLOSED;
        }
        if (oldState != STATE_CLOSED) {
            for (IListener listener : mListeners) {
                listener.onStateChange(oldState, STATE_CLOSED);
                listener.onDisconnect("closed by client");
            }
        }
    }

    /**
     * Tears down the sessions still playing and drops the listeners.
     */
    public void release() {
        close();
        for (PlaySession session : mSessions) {
            session.teardown();
        }
        mSessions.clear();
        mListeners.clear();
    }

    boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    private static URI parseUrl(final String url) throws Exception {
        URI uri = new URI(url == null ? "" : url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!scheme.equals("rtsp") && !scheme.equals("rtsps") && !scheme.equals("rtspu")) {
            throw new Exception("not an RTSP URL: " + url);
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new Exception("RTSP URL has no host: " + url);
        }
        return uri;
    }

    private static int port(final URI uri) {
        if (uri.getPort() >= 0) {
            return uri.getPort();
        }
        return "rtsps".equalsIgnoreCase(uri.getScheme()) ? 322 : 554;
    }
}
