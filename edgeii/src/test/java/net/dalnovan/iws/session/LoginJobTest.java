package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javafx.scene.web.WebView;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.SaveStateUtils;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With a saved login the login window opens the sign-in page of the stand-in server
 * itself, BrowserBridge fills it in, and after "Sign in" the web view hands the redirect to
 * LoginHelper (code + PKCE token exchange, world entry); the main window replaces the login window.
 */
class LoginJobTest {

    @Test
    void savedUserSignsInThroughTheLoginWebView(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url, "alice", "alice123");
            EdgeIIRun.await(() -> EdgeIIRun.signInPage() != null, 30);
            // field returns null until the page and its inputs exist, so these waits poll instead
            // of failing.
            EdgeIIRun.await(() -> "alice".equals(field("username")) && "alice123".equals(field("password")), 10);

            run.signIn("alice", "alice123");
            run.awaitEvent(LoginEvent.class);
            EdgeIIRun.await(() -> mainWindow(run), 30);

            ClientSession session = run.ac.getActiveClientSession();
            assertTrue(session.isAppActive());
            assertEquals(StandInServer.ALICE, session.getClientAuth().getToken().getIdTokenDecoded().getWorldUuid());
            assertNotNull(SaveStateUtils.loadClientAuth(new AppEnvironment(run.ac, null), server.url));
            assertNotNull(SaveStateUtils.loadDeviceRegistration(new AppEnvironment(run.ac, null), server.url).getCodeVerifier());
        }
    }

    private static Object field(String id) {
        try {
            WebView page = EdgeIIRun.signInPage();
            return Fx.call(() -> page.getEngine().executeScript("document.getElementById('" + id + "').value"));
        } catch (Exception e) {
            return null;
        }
    }

    static boolean mainWindow(EdgeIIRun run) {
        try {
            return run.mainWindowShows();
        } catch (Exception e) {
            // A window that is missing or does not answer counts as not shown, so awaits keep
            // polling.
            return false;
        }
    }
}
