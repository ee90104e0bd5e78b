package net.dalnovan.iws.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.events.UpdateUnavailableEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A1 and A5 with -Headless false: no update looper runs, so AppController's SessionState starts no
 * update check and the program comes up to its login window.
 */
class StartWithHeadlessFalseJobTest {

    @Test
    void startsToTheLoginWindowWithoutAnUpdateCheck(@TempDir Path dir) throws Exception {
        // -Headless false as iws.Headless, which AppConfig.parseArgs applies over the command line
        System.setProperty("iws.Headless", "false");
        EdgeIIRun run = EdgeIIRun.start(dir, TestApp.SERVER);

        assertFalse(run.ac.getConfig().isHeadless());
        assertTrue(EdgeIIRun.shows(EdgeIIRun.text("label_login_header")));
        assertTrue(run.events.of(UpdateAvailableEvent.class).isEmpty() && run.events.of(UpdateUnavailableEvent.class).isEmpty());
    }
}
