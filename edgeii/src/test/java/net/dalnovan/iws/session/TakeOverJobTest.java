package net.dalnovan.iws.session;

import java.nio.file.Path;

import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** World entry answers 409 while the user is on another device; confirming takes over. */
class TakeOverJobTest {

    @Test
    void confirmingTheExistingSessionDialogTakesOver(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            server.enterFromOtherDevice("bob");
            run.signIn("bob", "bob123");

            EdgeIIRun.press(EdgeIIRun.text("message_existing_session"), EdgeIIRun.text("button_ok_label"));
            run.awaitEvent(LoginEvent.class);
            EdgeIIRun.await(() -> LoginJobTest.mainWindow(run), 30);
        }
    }
}
