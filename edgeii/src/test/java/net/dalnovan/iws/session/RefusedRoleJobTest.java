package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A user without ROLE_WORLD_PARTICIPANT is refused with the authorization message. */
class RefusedRoleJobTest {

    @Test
    void userWithoutWorldRoleIsRefused(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("dave", "dave123");

            EdgeIIRun.press(EdgeIIRun.text("edge_login_authorization"), EdgeIIRun.text("button_ok_label"));
            EdgeIIRun.await(() -> EdgeIIRun.signInPage() == null && EdgeIIRun.shows(EdgeIIRun.text("button_login")), 10);
            // The refusal comes before login completes, so no LoginEvent was posted and no session
            // is active.
            assertTrue(run.events.of(LoginEvent.class).isEmpty());
            assertNull(run.ac.getActiveClientSession());
        }
    }
}
