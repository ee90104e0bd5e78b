/*
 * Signs carol in, chooses the logout menu item by its localized title and confirms the dialog. It
 * then waits for LogoutEvent2 and for the login window's sign-in page to return. Afterwards no
 * session may be active.
 */
package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.dalnovan.eii.client.SaveStateUtils;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Action ▸ Log out, confirmed, ends the session and brings back the login window. */
class LogoutJobTest {

    @Test
    void logoutFromTheMenuReturnsToTheLoginWindow(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("carol", "carol123");
            run.awaitEvent(LoginEvent.class);
            EdgeIIRun.await(() -> LoginJobTest.mainWindow(run), 30);

            run.menu(EdgeIIRun.text("title_logout"));
            EdgeIIRun.press(EdgeIIRun.text("label_logout_edge_app"), EdgeIIRun.text("button_ok_label"));
            run.awaitEvent(LogoutEvent2.class);
            // the login window opens its sign-in page again by itself (its browser writes to the base folder)
            EdgeIIRun.await(() -> !LoginJobTest.mainWindow(run) && EdgeIIRun.shows(EdgeIIRun.text("label_login_header"))
                    && EdgeIIRun.signInPage() != null, 30);
            assertNull(run.ac.getActiveClientSession());
            // Logging out also removes the client auth saved for this server's URL.
            assertNull(SaveStateUtils.loadClientAuth(new AppEnvironment(run.ac, null), server.url));
        }
    }
}
