/*
 * Checks the clock menu built from its FXML view. With the JVM default zone forced to New York,
 * the first radio item (local) starts selected; firing the second one saves GMT in the settings,
 * and the menu text is polled until it ends in " GMT". The JVM default zone is restored in finally
 * so later tests in the same JVM see the zone they started with.
 */
package net.dalnovan.iws.ui.element.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.RadioMenuItem;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The clock menu shows the time in the zone picked from it, and the pick is saved. */
class TimeDisplayTest {

    @TempDir
    Path base;

    @Test
    void pickingGmtShowsGmtTimeAndSavesTheZone() throws Exception {
        TimeZone jvmZone = TimeZone.getDefault();
        // A fixed default zone that is not GMT makes the local and GMT texts differ, so the wait
        // below can only end on the GMT text.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ApplicationContext ac = TestApp.start(base);
            Fx.start();
            Menu clock = Fx.call(() -> ((MenuBar) FXMLLoader.load(getClass().getResource("/layout/main/time_display.fxml")))
                    .getMenus().get(0));
            RadioMenuItem local = (RadioMenuItem) clock.getItems().get(0);
            RadioMenuItem gmt = (RadioMenuItem) clock.getItems().get(1);
            assertTrue(Fx.call(local::isSelected));

            Fx.run(gmt::fire);
            assertEquals("GMT", ac.getSettings().getTimeZone().getID());
            String text = "";
            // Reads the menu text through Fx.call every 50 ms for up to ten seconds, until it
            // carries the GMT suffix.
            for (long end = System.currentTimeMillis() + 10_000; !text.endsWith(" GMT") && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                text = Fx.call(clock::getText);
            }
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String now = format.format(new Date());
            // Both the current minute and the previous one are accepted, so a rollover between the
            // menu update and this check still passes, e.g. 12:59 shown while the clock now reads
            // 13:00.
            String before = format.format(new Date(System.currentTimeMillis() - 60_000));
            assertTrue(text.equals(now + " GMT") || text.equals(before + " GMT"), text);
        } finally {
            TimeZone.setDefault(jvmZone);
        }
    }
}
