/*
 * Tests the push channel and the web socket connect future. The first test signs a user in, waits
 * in the recorded WebSocketEvents for a STOMP state of OPENED, has the server push a PRESENCE
 * update to that user, and checks the category of the first PushNotificationEvent. The second
 * creates WebSocketConnection through its non-public int constructor and calls execute against two
 * local ports. One port accepts the connection and never answers; the other has just been closed,
 * so nothing listens on it.
 */
package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.WebSocketEvent;
import net.dalnovan.eii.client.ws.StompState;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.WebSocketClient;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

/**
 * After sign-in the session connects STOMP over SockJS and receives the user's pushes. The connect
 * future that the OkHttp web socket adapter hands SockJS throws from get when the connect times out
 * or fails.
 */
class StompPushJobTest {

    @Test
    void signedInSessionConnectsAndReceivesPushes(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("carol", "carol123");
            // Several WebSocketEvents may come before the connection opens, so the test looks for
            // any recorded event with OPENED, not just the latest one.
            EdgeIIRun.await(() -> run.events.of(WebSocketEvent.class).stream()
                    .anyMatch(e -> e.getStompEvent().getStompState() == StompState.OPENED), 30);

            // The push is passed to awaitPushDelivered as a task and returns null, since it has no
            // result.
            run.awaitPushDelivered(() -> {
                server.push(StandInServer.CAROL, "PRESENCE", "UPDATE");
                return null;
            });
            assertEquals(PushCategory.PRESENCE, run.events.of(PushNotificationEvent.class).get(0).getPushNotification().getCategory());
        }
    }

    @Test
    void webSocketConnectThatTimesOutOrFailsThrowsFromGet() throws Exception {
        Constructor<?> connection = Class.forName("net.dalnovan.iws.websocket.WebSocketConnection").getDeclaredConstructor(int.class);
        connection.setAccessible(true);
        // A ServerSocket on port 0 binds a free port; the system completes TCP connects into its
        // backlog without any accept call, so the handshake request is never answered.
        try (ServerSocket silent = new ServerSocket(0)) {
            // the server takes the connection and never answers the handshake
            Future<?> pending = ((WebSocketClient) connection.newInstance(0)).execute(new AbstractWebSocketHandler() { },
                    new WebSocketHttpHeaders(), URI.create("ws://127.0.0.1:" + silent.getLocalPort() + "/ws/stomp"));
            // A 200 ms timed get on the future that never completes must throw TimeoutException
            // rather than return or block.
            assertThrows(TimeoutException.class, () -> pending.get(200, TimeUnit.MILLISECONDS));
        }
        // Binding a free port and closing it straight away leaves a port with no listener, so a
        // connect there is refused.
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        Future<?> refused = ((WebSocketClient) connection.newInstance(0)).execute(new AbstractWebSocketHandler() { },
                new WebSocketHttpHeaders(), URI.create("ws://127.0.0.1:" + closed + "/ws/stomp"));
        // Both the timed get and the untimed get report the refusal as an ExecutionException
        // caused by ConnectException; the untimed call also shows that a future that has failed
        // returns at once instead of blocking.
        assertInstanceOf(ConnectException.class, assertThrows(ExecutionException.class, () -> refused.get(10, TimeUnit.SECONDS)).getCause());
        assertInstanceOf(ConnectException.class, assertThrows(ExecutionException.class, refused::get).getCause());
    }
}
