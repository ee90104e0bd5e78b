package net.dalnovan.iws.session;

import java.nio.file.Path;

import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A pushed IDENTITY/UNPUBLISH for the signed-in user shows the notice, then logs out. */
class ForcedLogoutJobTest {

    @Test
    void unpublishPushLogsTheUserOut(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("alice", "alice123");
            run.awaitEvent(LoginEvent.class);
            // A PRESENCE push is delivered first so the UNPUBLISH is sent only once pushes are
            // known to arrive.
            run.awaitPushDelivered(() -> {
                server.push(StandInServer.ALICE, "PRESENCE", "UPDATE");
                return null;
            });

            server.push(StandInServer.ALICE, "IDENTITY", "UNPUBLISH");
            // Messages and buttons are found by their localized texts, looked up by key.
            EdgeIIRun.press(EdgeIIRun.text("message_current_user_unpublished"), EdgeIIRun.text("button_ok_label"));
            run.awaitEvent(LogoutEvent2.class);
            // the login window opens its sign-in page again by itself (its browser writes to the base folder)
            EdgeIIRun.await(() -> !LoginJobTest.mainWindow(run) && EdgeIIRun.shows(EdgeIIRun.text("label_login_header"))
                    && EdgeIIRun.signInPage() != null, 30);
        }
    }
}
