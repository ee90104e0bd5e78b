/*
 * Runs two end-to-end sign-in checks against a StandInServer that each test starts. The first
 * starts the program with saved credentials, polls the sign-in page in the login web view until
 * its username and password fields hold them, signs in, and waits for LoginEvent and then the main
 * window. It then checks the active session, the world uuid from the decoded id_token, and the
 * client auth and device registration saved under the server URL. The second attaches a log4j
 * WriterAppender to the app logger of a signed-in session and checks that an AppLogger line starts
 * with the user id. The helpers field and mainWindow turn any exception into null or false so they
 * can be polled.
 */
package net.dalnovan.iws.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Path;

import javafx.scene.web.WebView;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.SaveStateUtils;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.iws.eventlog.AppLogger;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.StandInServer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With a saved login the login window opens the sign-in page of the stand-in server
 * itself, BrowserBridge fills it in, and after "Sign in" the web view hands the redirect to
 * LoginHelper (code + PKCE token exchange, world entry); the main window replaces the login window.
 * Once signed in, the program's app log lines name the user.
 */
class LoginJobTest {

    @Test
    void savedUserSignsInThroughTheLoginWebView(@TempDir Path dir) throws Exception {
        // Try-with-resources closes the server even when a wait or an assertion fails part way.
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url, "alice", "alice123");
            // The page and its field values are polled because the fields are filled in after the
            // page has loaded, not when the window opens.
            EdgeIIRun.await(() -> EdgeIIRun.signInPage() != null, 30);
            EdgeIIRun.await(() -> "alice".equals(field("username")) && "alice123".equals(field("password")), 10);

            run.signIn("alice", "alice123");
            run.awaitEvent(LoginEvent.class);
            EdgeIIRun.await(() -> mainWindow(run), 30);

            ClientSession session = run.ac.getActiveClientSession();
            assertTrue(session.isAppActive());
            assertEquals(StandInServer.ALICE, session.getClientAuth().getToken().getIdTokenDecoded().getWorldUuid());
            // A new AppEnvironment over the running program's controller reads the saved state
            // back from disk under the server URL; a saved device registration still has the code
            // verifier used for the PKCE exchange.
            assertNotNull(SaveStateUtils.loadClientAuth(new AppEnvironment(run.ac, null), server.url));
            assertNotNull(SaveStateUtils.loadDeviceRegistration(new AppEnvironment(run.ac, null), server.url).getCodeVerifier());
        }
    }

    @Test
    void appLogLinesNameTheSignedInUser(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII alice = SignedInEdgeII.as("alice", dir)) {
            StringWriter out = new StringWriter();
            // The pattern "%m%n" writes only the message and a line break, so after trim the whole
            // output can be compared with one expected line.
            WriterAppender appender = WriterAppender.createAppender(
                    PatternLayout.newBuilder().withPattern("%m%n").build(), null, out, "app", false, true);
            appender.start();
            // With additivity true the lines still reach the parent loggers' appenders as well as
            // this one.
            LoggerConfig logger = new LoggerConfig("net.dalnovan.iws.app", Level.INFO, true);
            logger.addAppender(appender, null, null);
            LoggerContext ctx = LoggerContext.getContext(false);
            // The logger is added to the running configuration, and updateLoggers makes loggers
            // that were already created pick up the new config.
            ctx.getConfiguration().addLogger("net.dalnovan.iws.app", logger);
            ctx.updateLoggers();

            // Logging the single word Exiting makes the expected output exactly the user prefix
            // plus that word.
            AppLogger.getInstance().log("Exiting");
            // the stand-in's id_token carries the user's identity as its uid claim
            assertEquals("userid:" + StandInServer.ALICE + " Exiting", out.toString().trim());
        }
    }

    /**
     * Reads the element's value by script on the FX thread; until the page exists or has that
     * element, the lookup or script fails and null is returned, so the polling caller keeps
     * waiting.
     */
    private static Object field(String id) {
        try {
            WebView page = EdgeIIRun.signInPage();
            return Fx.call(() -> page.getEngine().executeScript("document.getElementById('" + id + "').value"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false instead of throwing while the main window cannot be checked yet, so it can be
     * used as a polling condition.
     */
    static boolean mainWindow(EdgeIIRun run) {
        try {
            return run.mainWindowShows();
        } catch (Exception e) {
            return false;
        }
    }
}
