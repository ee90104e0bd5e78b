/*
 * Starts the program in process with iws.Headless set to false and checks that it reaches the
 * login window without any update event being posted. It then signs in and dismisses the location
 * sharing prompt. Next it opens the update channel dialog with Ctrl+Shift+U and closes it with OK.
 * Last, a close request on the main window must bring up the quit dialog.
 */
package net.dalnovan.iws.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.events.UpdateUnavailableEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With -Headless false: no update looper runs, so AppController's SessionState starts no
 * update check and the program comes up to its login window. Signed in, the channel shortcut's OK
 * closes its dialog and closing the main window asks to quit, without asking the update manager.
 */
class StartWithHeadlessFalseJobTest {

    @Test
    void startsToTheLoginWindowWithoutAnUpdateCheck(@TempDir Path dir) throws Exception {
        // -Headless false as iws.Headless, which AppConfig.parseArgs applies over the command line
        System.setProperty("iws.Headless", "false");
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);

            assertFalse(run.ac.getConfig().isHeadless());
            assertTrue(EdgeIIRun.shows(EdgeIIRun.text("label_login_header")));
            // Neither an available nor an unavailable update event was recorded, so no update
            // check has reported anything.
            assertTrue(run.events.of(UpdateAvailableEvent.class).isEmpty() && run.events.of(UpdateUnavailableEvent.class).isEmpty());

            run.signIn("alice", "alice123");
            // The location sharing dialog shown after sign-in is answered "Not now" before the
            // shortcut is sent to the main stage.
            EdgeIIRun.press(EdgeIIRun.text("title_location_sharing"), EdgeIIRun.text("button_not_now"));
            Stage main = Fx.call(() -> AppController.getInstance().getMainStage());
            // The KeyEvent arguments give a release of U with Shift and Control down and Alt and
            // Meta up.
            Fx.run(() -> main.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.U, true, true, false, false)));
            EdgeIIRun.press(EdgeIIRun.text("title_update_channel"), EdgeIIRun.text("button_ok_label"));
            EdgeIIRun.await(() -> !EdgeIIRun.shows(EdgeIIRun.text("title_update_channel")), 10);

            // A close request goes through the stage's close handler; the quit dialog appearing
            // shows that the handler asks first instead of closing.
            Fx.run(() -> main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST)));
            EdgeIIRun.await(() -> EdgeIIRun.shows(EdgeIIRun.text("title_quit")), 10);
        }
    }
}
