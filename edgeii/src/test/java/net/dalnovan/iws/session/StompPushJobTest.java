/*
 * Signs carol in and waits up to 30 seconds for a WebSocketEvent whose STOMP state is OPENED. It
 * then pushes a PRESENCE update that must arrive as a PushNotificationEvent.
 */
package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.WebSocketEvent;
import net.dalnovan.eii.client.ws.StompState;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** After sign-in the session connects STOMP over SockJS and receives the user's pushes. */
class StompPushJobTest {

    @Test
    void signedInSessionConnectsAndReceivesPushes(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("carol", "carol123");
            EdgeIIRun.await(() -> run.events.of(WebSocketEvent.class).stream()
                    .anyMatch(e -> e.getStompEvent().getStompState() == StompState.OPENED), 30);

            run.awaitPushDelivered(() -> {
                server.push(StandInServer.CAROL, "PRESENCE", "UPDATE");
                return null;
            });
            // Index 0: the PRESENCE update must be the first push notification the run received,
            // with its category read as PushCategory.PRESENCE.
            assertEquals(PushCategory.PRESENCE, run.events.of(PushNotificationEvent.class).get(0).getPushNotification().getCategory());
        }
    }
}
