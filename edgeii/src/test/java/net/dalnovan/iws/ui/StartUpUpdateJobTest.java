/*
 * Runs the in-process startup update path against StandInServer serving HTTPS with a keystore the
 * test trusts. The update repository URL is pointed at that server, and the update check that
 * AppController's session starts is awaited. The first window shown must then be the mandatory
 * update prompt. Pressing Update must download the file into the data folder's .updates and end on
 * the success dialog, with no progress window left open. Finally the downloaded file's SHA-256 is
 * computed and compared with the hash the UpdateCandidate carries.
 */
package net.dalnovan.iws.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import javafx.application.Platform;
import javafx.stage.Window;

import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInServer;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check AppController starts (SessionState → UpdateEventHandler) finds the
 * stand-in's update in its https update.json; the blocking prompt comes before login, "Update"
 * downloads it (TaskDirectDownload, hash checked) into the data folder's .updates and the
 * success dialog offers the restart.
 */
class StartUpUpdateJobTest {

    @Test
    void updateFoundAtStartIsDownloadedAndMatchesItsHash(@TempDir Path dir) throws Exception {
        // A free port picked by the system, handed to the server as its HTTPS port.
        int httpsPort;
        try (ServerSocket free = new ServerSocket(0)) {
            httpsPort = free.getLocalPort();
        }
        Path tls = dir.resolve("tls.p12");
        try (StandInServer server = StandInServer.start("--https-port=" + httpsPort, "--tls-keystore=" + tls)) {
            server.awaitReady();
            // Trusting the server's keystore lets the HTTPS fetch of update.json succeed.
            StandInServer.trust(tls);
            Fx.start();
            ApplicationContext ac = TestApp.start(dir.resolve("base"), "-ServerUrl", server.url);
            // The repository URL is set before the login engine and AppController are started
            // below.
            ac.getSettings().setString("update.config", "update.repo.url", "https://127.0.0.1:" + httpsPort + "/update.json");

            // As MainApp.init and start: login engine, AppController, wait for the check, first window.
            ac.getBrowserEngine().createLoginEngine();
            // Waiting for the check before the first window is shown makes the update prompt, not
            // the login window, the one that appears.
            AppController.getInstance().getSessionState().awaitUpdateCheck();
            Platform.runLater(() -> AppController.getInstance().showNextWindow());
            // Waits up to 30 seconds for a window showing the update-available title.
            EdgeIIRun.await(() -> EdgeIIRun.shows(EdgeIIRun.text("title_update_available")), 30);
            // 0.0.0.0 is not listed in update.json, so it counts as expired and the update is required
            assertTrue(EdgeIIRun.shows(EdgeIIRun.text("label_update_mandatory")));
            assertTrue(EdgeIIRun.shows("9.9.9.9"));

            EdgeIIRun.press(EdgeIIRun.text("title_update_available"), EdgeIIRun.text("button_update"));
            EdgeIIRun.await(() -> EdgeIIRun.shows(EdgeIIRun.text("title_update_success")), 30);
            // the progress dialog the download opened is closed again
            assertFalse(Fx.call(() -> Window.getWindows().stream()
                    .anyMatch(w -> w.isShowing() && !w.getScene().getRoot().lookupAll(".progress-bar").isEmpty())));

            UpdateCandidate downloaded = ac.getUpdateManager().getDownloadCandidate();
            Path file = Path.of(downloaded.getFileLocation());
            assertEquals(Path.of(ac.getConfig().getDataDir(), ".updates", "EdgeII-update-9.9.9.9.txt"), file);
            // HexFormat.of writes lowercase hex, so the equality holds only if the candidate's
            // hash is in lowercase too.
            String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
            assertEquals(downloaded.getHash(), sha256);
        }
    }
}
