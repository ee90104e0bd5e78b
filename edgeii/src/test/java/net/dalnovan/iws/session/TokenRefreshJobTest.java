package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.event.login.ClientAuthUpdatedEvent;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A REST call answered 401 refreshes the tokens once and is retried with the new one. */
class TokenRefreshJobTest {

    @Test
    void revokedAccessTokenIsRefreshedOnTheNextCall(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("bob", "bob123");
            run.awaitEvent(LoginEvent.class);
            ClientSession session = run.ac.getActiveClientSession();
            String before = session.getClientAuth().getToken().getAccessToken();
            int updates = run.events.of(ClientAuthUpdatedEvent.class).size();

            server.revokeAccess("bob");
            CompletableFuture<Error> call = new CompletableFuture<>();
            // The callback completes the future with the call's error, which is null when the call
            // succeeded.
            session.getRestService().presence().getContexts((error, contexts) -> call.complete(error));

            // A null error within 30 seconds means the call succeeded even though the revoked
            // token was refused.
            assertNull(call.get(30, TimeUnit.SECONDS));
            assertTrue(run.events.of(ClientAuthUpdatedEvent.class).size() > updates);
            // More auth updates and a different access token show the refresh replaced the revoked
            // token.
            assertNotEquals(before, session.getClientAuth().getToken().getAccessToken());
        }
    }
}
