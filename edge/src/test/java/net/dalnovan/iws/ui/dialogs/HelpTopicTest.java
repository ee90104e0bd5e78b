/*
 * Registers what a help dialog needs: system args pointing at a temporary runtime directory,
 * preferences, and a browser service initialized on the FX thread. It then opens the missed-invite
 * help and polls the page until it reports that topic as shown. Shutdown of the browser service
 * sits in finally, so it runs even when an assertion fails.
 */
package net.dalnovan.iws.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.web.WebView;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.jxbrowser.ChromiumBrowserService;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A help button opens the installed help pages in the browser at its topic. */
class HelpTopicTest {

    @TempDir
    Path mDir;

    @Test
    void missedInviteHelpOpensTheHelpIndexAtItsTopic() throws Exception {
        Fx.start();
        ApplicationContext.put(SystemArgs.class,
                SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mDir.toString()}));
        ApplicationContext.put(Preferences.class, new Preferences(PropertiesFactory.create(mDir.toString())));
        ChromiumBrowserService browsers = new ChromiumBrowserService(); // as Application starts it
        Fx.call(() -> {
            browsers.initialize();
            return null;
        });
        // The service goes into ApplicationContext only after initialize has run, so the dialog
        // gets an initialized service.
        ApplicationContext.put(ChromiumBrowserService.class, browsers);
        try {
            Parent help = Fx.call(() -> new HelpDialog(HelpDialogSelector.MISSED_INVITE).getScene());
            // The WebView is found in the dialog's scene root by its type selector.
            WebView page = (WebView) help.lookup("WebView");

            String shown = "";
            // Polls at most 100 times at 100 ms, about ten seconds. Each pass reads through
            // JavaScript the id of the element with classes topic and shown, or an empty string
            // when none is shown yet.
            for (int i = 0; i < 100 && !shown.endsWith("MissedInviteDialog.htm"); i++) {
                Thread.sleep(100);
                shown = Fx.call(() -> String.valueOf(page.getEngine()
                        .executeScript("document.querySelector('.topic.shown') ? document.querySelector('.topic.shown').id : ''")));
            }
            // If the wait runs out, shown keeps its last value, so this assertion reports what the
            // page last showed.
            assertEquals("Resources/UserInterface/Incident/MissedInviteDialog.htm", shown);
            assertEquals("Edge IWS Help", Fx.call(() -> page.getEngine().getTitle()));
        } finally {
            Fx.call(() -> {
                browsers.shutdown();
                return null;
            });
        }
    }
}
