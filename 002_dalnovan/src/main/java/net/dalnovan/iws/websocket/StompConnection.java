/*
 * Runs a STOMP session over SockJS for a device. The constructor derives the endpoint from the
 * registration base URL. connect() builds a fresh client with auth headers and blocks up to one
 * minute for the outcome, and disconnect() stops it. Session callbacks from the
 * StompClientHandler, which is built with this instance as its callback, drive recovery.
 * onSessionError starts a background thread that retries doConnect with a growing delay while a
 * connection is wanted, and onSessionConnected stops that thread and calls the REST entry
 * endpoint. connectRequested is the switch shared by these paths, and the state-changing methods
 * synchronize on the instance.
 */
package net.dalnovan.iws.websocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.ws.FrameListener;
import net.dalnovan.eii.client.ws.IStompClient;
import net.dalnovan.eii.client.ws.StompEvent;
import net.dalnovan.eii.client.ws.StompListener;
import net.dalnovan.eii.client.ws.StompState;
import net.dalnovan.iws.app.ApplicationContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.RestTemplateXhrTransport;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.Transport;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

public class StompConnection implements IStompClient, StompCallback {

    private static final Logger logger = LogManager.getLogger(StompConnection.class);
    /**
     * A single scheduler thread shared by every instance, handed to each SockJsClient for its
     * connect timeouts.
     */
    private static final ThreadPoolTaskScheduler scheduler;

    static {
        scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(1);
        scheduler.initialize();
    }

    private final StompClientHandler subscriptions;
    private final StompListener stompListener;
    private String url;
    /**
     * True from connect() until disconnect(); the reconnect loop runs only while it is set.
     */
    private volatile boolean connectRequested;
    private WebSocketStompClient stompClient;
    private WebSocketConnection webSocket;
    /**
     * The current retry thread, if any; onSessionError starts a new one only when this one is
     * absent or dead.
     */
    private volatile Thread reconnectThread;
    /**
     * Latest credentials passed to doConnect, reused by the reconnect thread for each retry; the
     * constructor's auth supplies only the URL.
     */
    private volatile ClientAuth auth;

    public StompConnection(ClientAuth auth, StompListener stompListener) {

        url = auth.getDeviceRegistration().getBaseUrl();
        if (url.toLowerCase().startsWith("http")) {
            url = "ws" + url.substring(4) + "/ws/stomp";
        } else if (url.toLowerCase().startsWith("ws")) {
            url = url + "/ws/stomp";
        } else {
            throw new IllegalArgumentException("url must start with 'http' or 'ws'.");
        }

        this.subscriptions = new StompClientHandler(this);
        this.stompListener = stompListener;
        connectRequested = false;
    }


    /**
     * Register listener for topic
     *
     * @param topic topic to subscribe to
     * @param listener listener receiving the frames of the topic
     */
    public synchronized void subscribe(String topic, FrameListener listener) {

        subscriptions.subscribeTopic(topic, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void connect(ClientAuth auth) {
        if (logger.isDebugEnabled()) {
            logger.debug("Connect is called for web socket to: " + url);
        }
        // Set before the attempt, so a session error reported during it already finds a connection
        // wanted and starts a retry thread.
        connectRequested = true;
        doConnect(auth);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void disconnect() {
        if (logger.isDebugEnabled()) {
            logger.debug("Disconnect is called for web socket to: " + url);
        }
        // Cleared first, so the reconnect loop ends at its next check.
        connectRequested = false;
        shutdown(true);
    }

    private synchronized void doConnect(ClientAuth auth) {

        subscriptions.setSocketListener(stompListener);
        this.auth = auth;
        // CONNECT
        try {
            boolean connected = attemptConnect();
            if (!connected) {
                logger.warn("[WARN] Unable to connect WS in alloted time");
                // Failure or timeout tears down the client but passes false, so a running retry
                // thread, which may be the caller, is not interrupted.
                shutdown(false);
            }
        } catch (InterruptedException e) {
            // The interruption is logged and not rethrown, so the caller simply carries on.
            logger.warn("Interrupted waiting for WS connect.");
        }
    }

    /**
     * perform connection
     */
    private synchronized boolean attemptConnect() throws InterruptedException {

        // Any previous client is stopped first, so each attempt starts from a new client, socket
        // and pair of transports.
        if (stompClient != null) {
            shutdown(false);
        }

        // Transports in the order SockJS tries them: the OkHttp-backed websocket first, then XHR
        // over a RestTemplate with 10 s connect and read timeouts.
        List<Transport> transports = new ArrayList<>(1);

        webSocket = new WebSocketConnection(0);
        transports.add(new WebSocketTransport(webSocket));

        SimpleClientHttpRequestFactory reqFactory = new SimpleClientHttpRequestFactory();
        reqFactory.setConnectTimeout(10000);// 10s
        reqFactory.setReadTimeout(10000);
        RestTemplate transportTemplate = new RestTemplate(reqFactory);

        transports.add(new RestTemplateXhrTransport(transportTemplate));

        // setup STOMP headers
        StompHeaders headers = new StompHeaders();
        // The STOMP CONNECT frame carries the raw access token, while the HTTP handshake below
        // prefixes it with "Bearer "; both also carry the device UUID and the ID token.
        headers.add("Authorization", auth.getToken().getAccessToken());
        headers.add("X-DEVICE-UUID", auth.getDeviceUuid());
        headers.add("X-EDGE-UNITE", auth.getToken().getIdToken());

        // setup handshake headers
        WebSocketHttpHeaders handshakeHeaders = new WebSocketHttpHeaders();
        handshakeHeaders.add("Authorization", "Bearer "+auth.getToken().getAccessToken());
        handshakeHeaders.add("X-DEVICE-UUID", auth.getDeviceUuid());
        handshakeHeaders.add("X-EDGE-UNITE", auth.getToken().getIdToken());

        SockJsClient sockJsClient = new SockJsClient(transports);
        sockJsClient.setConnectTimeoutScheduler(scheduler);

        stompClient = new WebSocketStompClient(sockJsClient);
        stompClient.setMessageConverter(new StompMessageConverter());

        Boolean connected = null;
        // Hand-off between threads: the completion callback adds exactly one Boolean and this
        // thread waits for it.
        BlockingQueue<Boolean> completion = new LinkedBlockingQueue<>();
        try {
            stompClient.connectAsync(url, handshakeHeaders, headers, subscriptions).whenCompleteAsync((session, throwable) -> {
                // On a 401 the client session is asked to refresh its tokens asynchronously and
                // the outcome is only logged; this attempt still reports failure, since no session
                // was created.
                if (throwable instanceof HttpClientErrorException.Unauthorized) {
                    logger.error("STOMP failed to connect due to 401 - calling refresh");
                    ClientSession sess;
                    ApplicationContext applicationContext;
                    if ((applicationContext = ApplicationContext.getInstance()) != null &&
                            (sess = applicationContext.getClientSession()) != null) {
                        sess.refreshTokensOnSIP401((error, reply) -> {
                            if (error == null) {
                                logger.info("WS 401 - Tokens refreshed");
                            } else {
                                if (logger.isWarnEnabled()) {
                                    logger.warn("WS 401 - Unable to refresh tokens: " + error);
                                }
                            }
                        });
                    }
                } else if (throwable != null) {
                    logger.error("STOMP failed to connect", throwable);
                }
                // True only when a session object arrived, whatever the error branch above did.
                completion.add(session != null);
            });
        } catch (Exception e) {
            logger.error("Exception occurred calling connectAsync", e);
            // A synchronous failure queues false, so the poll below returns at once instead of
            // waiting the full minute.
            completion.add(Boolean.FALSE);
        }

        // Returns null if nothing arrived within one minute, which counts as not connected.
        connected = completion.poll(1, TimeUnit.MINUTES);
        if (connected == null) {
            logger.warn("[WARN] Stomp connect did not return within 1 minute");
        }

        return connected != null && connected;
    }

    /**
     * disconnect
     */
    private synchronized void shutdown(boolean interruptReconnect) {

        // Only disconnect() passes true; internal teardowns leave the retry thread running.
        if (interruptReconnect) {
            if (reconnectThread != null) {
                reconnectThread.interrupt();
                reconnectThread = null;
            }
        }
        if (stompClient != null) {
            stompClient.stop();
        }
        if (webSocket != null) {
            webSocket.stop();
        }
        stompClient = null;
        // The handler is told the connection closed even when no client existed.
        subscriptions.notifyClosed();
    }

    @Override
    public final synchronized void onSessionError(String reason) {

        // reconnect
        logger.debug("session disconnect: {}", reason);
        // Repeated errors while a retry thread is alive are only logged.
        if (connectRequested && (reconnectThread == null || !reconnectThread.isAlive())) {

            reconnectThread = new Thread(() -> {

                String name = Thread.currentThread().getName();
                if (logger.isDebugEnabled()) {
                    logger.debug("Starting disconnect thread " + name);
                }
                // The delay before each attempt grows by 1000 ms up to 30000 ms: 250, 1250, 2250,
                // … 29250, then 30000 from then on.
                long interval = 250;
                while (connectRequested) {

                    try {
                        Thread.sleep(interval);
                        logger.debug("Reconnecting.");
                        doConnect(auth);

                    } catch (Exception e) {
                        // An interrupt that lands in the sleep, from disconnect() or
                        // onSessionConnected(), ends the loop. Other exceptions are posted as
                        // ERROR events and the loop keeps retrying.
                        if (e instanceof InterruptedException) {
                            break;
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("Reconnecting: " + e.getClass().getName());
                        }
                        auth.getEnvironment().postEvent(new StompEvent(StompState.ERROR, "exception", e));
                    }

                    interval = Math.min((interval + 1000), 30000);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Ending disconnect thread " + name);
                }
            }, "wsr" + System.currentTimeMillis());

            reconnectThread.start();
        }
    }

    @Override
    public final synchronized void onSessionConnected(String sessionId) {

        logger.debug("session connect: {}", sessionId);
        // A successful connect stops the retry thread.
        if (reconnectThread != null) {
            logger.debug("WebSocket has reconnected...");
            reconnectThread.interrupt();
            reconnectThread = null;
        }

        // Runs after every successful connect, first or repeated; the REST entry call's result is
        // only logged.
        ApplicationContext ctx = ApplicationContext.getInstance();
        ClientSession session = ctx.getClientSession();

        // call /entry on the REST service after the web socket has connected
        session.getRestService().entry().enter(null, (error, body) -> logger.debug("Called /entry after WS reconnect"));
    }
}
