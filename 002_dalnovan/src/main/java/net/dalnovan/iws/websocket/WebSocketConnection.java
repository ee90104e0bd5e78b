/*
 * Adapts OkHttp's WebSocket to Spring's WebSocketClient and WebSocketSession, so SockJS's
 * WebSocketTransport can run STOMP over an OkHttp socket. execute() stores the Spring handler,
 * opens the socket on a separate thread and returns a WebSocketConnectFuture. OkHttp's listener
 * callbacks then forward open, message, closing and failure events to that handler and settle the
 * pending futures. Outgoing frames go out through sendMessage on the same socket. Many session
 * accessors only log and return null, zero, false or an empty map.
 */
package net.dalnovan.iws.websocket;

import java.net.InetSocketAddress;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.http.wrapper.HttpClientFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.PongMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketExtension;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.WebSocketClient;

class WebSocketConnection extends WebSocketListener implements WebSocketSession, WebSocketClient {

    private static final Logger logger = LogManager.getLogger(WebSocketConnection.class);

    /**
     * Built from the shared base client with newBuilder, which keeps its connection pool and
     * dispatcher, and adds 10 s connect, read and write timeouts.
     */
    private final OkHttpClient client;
    private final int pingInterval;
    /**
     * Null until the connect thread started in execute() assigns it; stop() skips the close while
     * it is still null.
     */
    private WebSocket socket;
    private WebSocketHandler handler;
    private URI uri;
    private WebSocketHttpHeaders handshakeHeaders;
    /**
     * Futures of pending connects. Open notifies them without removing them, while closing or
     * failure notifies them and then clears the set.
     */
    private final Set<WebSocketConnectFuture> futures = new HashSet<>();

    /**
     * @param pingMillis currently ignored; a ping interval of 10000 ms is used
     */
    public WebSocketConnection(int pingMillis) {

        pingInterval = 0;
        client = HttpClientFactory.getBaseClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .pingInterval(pingInterval > 0 ? pingInterval : 10000,
                        TimeUnit.MILLISECONDS)
                .build();
    }

    public final void stop() {
        logger.debug("Stopping web socket.");
        if (socket != null) {
            // Close code 1000 is the normal-closure code of the WebSocket protocol, so the peer
            // sees an orderly shutdown.
            socket.close(1000, "user shutdown");
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {

        try {
            // The handler gets the session before waiters are released; if the handler throws, the
            // futures are not notified and the error is only logged.
            handler.afterConnectionEstablished(this);
            for (WebSocketConnectFuture future : futures) {
                future.onSocketOpened();
            }
        } catch (Exception e) {
            logger.error("Unable to call afterConnectionEstablish", e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {

        try {
            handler.handleMessage(this, new TextMessage(text));
        } catch (Exception e) {
            logger.error("Unable to handleMessage", e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {

        try {
            // The payload is wrapped through asByteBuffer rather than copied into a byte array by
            // this code.
            handler.handleMessage(this, new BinaryMessage(bytes.asByteBuffer()));
        } catch (Exception e) {
            logger.error("Unable to handleMessage", e);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {

        // The futures are copied and the set cleared before anyone is notified, so the set is
        // already empty while the copy is iterated.
        WebSocketHandler toNotify = handler;
        List<WebSocketConnectFuture> toNotifyFutures = new ArrayList<>(futures);
        futures.clear();

        // The peer's close is answered with 1000, and the handler always receives GOING_AWAY
        // whatever code the peer sent.
        webSocket.close(1000, null);
        for (WebSocketConnectFuture future : toNotifyFutures) {
            future.onSocketClosing();
        }
        try {
            toNotify.afterConnectionClosed(this, CloseStatus.GOING_AWAY);
        } catch (Exception e) {
            logger.error("Unable to notify onClosing", e);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {

        try {
            // The finally block ensures the socket is cancelled and every pending future fails
            // with the same throwable, even when the handler throws.
            handler.handleTransportError(this, t);
        } catch (Exception e) {
            logger.error("Unable to notify of onFailure", e);
        } finally {
            webSocket.cancel();
            for (WebSocketConnectFuture future : futures) {
                future.onConnectFailed(t);
            }
            futures.clear();
        }
    }

    @Override
    public CompletableFuture<WebSocketSession> execute(WebSocketHandler webSocketHandler, String s, Object... objects) {
        // DEPRECATED METHOD
        logger.warn("WS Deprecated method called: execute() 1");

        // Only the header-and-URI variant below opens a connection; this one returns null.
        return null;
    }

    @Override
    public CompletableFuture<WebSocketSession> execute(WebSocketHandler webSocketHandler, WebSocketHttpHeaders webSocketHttpHeaders, URI uri) {

        handler = webSocketHandler;
        handshakeHeaders = webSocketHttpHeaders;
        this.uri = uri;

        Request.Builder request = new Request.Builder().url(uri.toString());
        for (Map.Entry<String, List<String>> entry : webSocketHttpHeaders.entrySet()) {
            // Only the first value of each header name is sent; a header holding two values sends
            // just the first.
            request.addHeader(entry.getKey(), entry.getValue().get(0));
        }


        WebSocketConnectFuture future = new WebSocketConnectFuture(this);
        futures.add(future);

        // avoid calling from inside calling thread
        new Thread(() -> socket = client.newWebSocket(request.build(), WebSocketConnection.this),
                "OkHttpConnectThead").start();

        return future;
    }

    @Override
    public String getId() {
        // Placeholder accessor: it logs and returns null, as do the other unimplemented getters
        // that follow with null, 0, false or an empty map.
        logger.info("getId() is unimplemented");
        return null;
    }

    @Override
    public URI getUri() {

        return uri;
    }

    @Override
    public HttpHeaders getHandshakeHeaders() {
        return handshakeHeaders;
    }

    @Override
    public Map<String, Object> getAttributes() {
        logger.info("getAttributes() is unimplemented");
        return new HashMap<>();
    }

    @Override
    public Principal getPrincipal() {
        logger.info("getPrincipal() is unimplemented");
        return null;
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        logger.info("getLocalAddress() is unimplemented");
        return null;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        logger.info("getRemoteAddress() is unimplemented");
        return null;
    }

    @Override
    public String getAcceptedProtocol() {
        logger.info("getAcceptedProtocol() is unimplemented");
        return null;
    }

    @Override
    public int getTextMessageSizeLimit() {
        logger.info("getTextMessageSizeLimit() is unimplemented");
        return 0;
    }

    @Override
    public void setTextMessageSizeLimit(int textMessageSizeLimit) {
        logger.info("setTextMessageSizeLimit() is unimplemented");
    }

    @Override
    public int getBinaryMessageSizeLimit() {
        logger.info("getBinaryMessageSizeLimit() is unimplemented");
        return 0;
    }

    @Override
    public void setBinaryMessageSizeLimit(int binaryMessageSizeLimit) {
        logger.info("setBinaryMessageSizeLimit() is unimplemented");
    }

    @Override
    public List<WebSocketExtension> getExtensions() {
        logger.info("getExtensions() is unimplemented");
        return null;
    }

    @Override
    public void sendMessage(WebSocketMessage<?> webSocketMessage) {
        // Text payloads go out as text frames, binary and pong payloads as binary frames, and any
        // other message type is dropped silently.
        if (webSocketMessage instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) webSocketMessage;
            socket.send(textMessage.getPayload());
        } else if (webSocketMessage instanceof BinaryMessage) {
            BinaryMessage binaryMessage = (BinaryMessage) webSocketMessage;
            socket.send(ByteString.of(binaryMessage.getPayload()));
        } else if (webSocketMessage instanceof PongMessage) {
            PongMessage pongMessage = (PongMessage) webSocketMessage;
            socket.send(ByteString.of(pongMessage.getPayload()));
        }
    }

    @Override
    public boolean isOpen() {
        logger.info("isOpen() is unimplemented");
        // Always reports closed, whatever the socket's real state.
        return false;
    }

    @Override
    public void close() {
        // cancel drops the connection at once without a close handshake, unlike stop(); the
        // CloseStatus overload ignores its argument in the same way.
        socket.cancel();
    }

    @Override
    public void close(CloseStatus closeStatus) {
        socket.cancel();
    }
}
