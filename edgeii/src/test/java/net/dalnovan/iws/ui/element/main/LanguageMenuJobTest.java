package net.dalnovan.iws.ui.element.main;

import static net.dalnovan.testsupport.EdgeIIRun.await;
import static net.dalnovan.testsupport.EdgeIIRun.shows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edge II starts in the language the last shutdown saved (Portuguese here), and Configuration ▸
 * Languages switches the main window's menus and an open dialog (About) at once, to English and back.
 */
class LanguageMenuJobTest {

    @Test
    void savedPortugueseAppliesAtStartAndTheMenuSwitchesTextsAtOnce(@TempDir Path dir) throws Exception {
        // as ApplicationContext.shutdown saves it (PreferenceStore2.setLocale)
        Files.createDirectories(dir.resolve(".properties"));
        // The language and country keys together select pt_BR; the file must exist before start,
        // which reads it from the run directory.
        Files.writeString(dir.resolve(".properties").resolve("application.ui.properties"),
                "localization.lang=pt\nlocalization.country=BR\n");
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            EdgeIIRun run = EdgeIIRun.start(dir, server.url, "alice", "alice123");
            // The Portuguese sign-in label on the login window shows that the saved locale took
            // effect at start.
            assertTrue(shows("Entrar"));
            run.signIn("alice", "alice123");
            // "Sobre" is About; the pick is retried because the menus fill in after sign-in, and
            // the dialog it opens stays up for the checks that follow.
            await(() -> fired(run, "Sobre"), 30);
            String version = run.ac.getVersion();
            await(() -> shows("Versão do software: " + version), 20);
            assertTrue(shows("Ajuda"));

            // the Configuration menu is built once SIP is up
            await(() -> fired(run, "Inglês"), 30);
            // No wait is needed here: the switch must already have relabelled the open dialog and
            // the menus.
            assertTrue(shows("Software version: " + version));
            assertTrue(shows("Help"));

            run.menu("Portuguese");
            assertTrue(shows("Versão do software: " + version));
            assertTrue(shows("Ajuda"));
        }
    }

    /** Fires the menu item with this text once the main window's menus hold it. */
    private static boolean fired(EdgeIIRun run, String item) {
        // Any exception from run.menu, such as an item not yet present, counts as not fired, so
        // await keeps polling until its limit.
        try {
            run.menu(item);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
