/*
 * Loads the main menu bar with -emslink set, finds Endpoint management under the second menu and
 * fires it. The test runs only where the desktop cannot browse. It then polls the showing windows
 * for a label containing the link, which it takes as the alert, and hides every window at the end.
 */
package net.dalnovan.iws.ui.controllers;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Desktop;
import java.nio.file.Path;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Window;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * -emslink adds Configuration > Endpoint management, which hands the link to the desktop's
 * browser, or says it cannot open it where the desktop has none (as on this host).
 */
class EmsLinkMenuTest {

    /**
     * Only the text of this link matters, because the test looks for it in an alert label.
     */
    private static final String LINK = "http://127.0.0.1:1/ems";

    @TempDir
    Path mRuntimeDir;

    @Test
    void endpointManagementItemOpensTheLinkOrSaysItCannot() throws Exception {
        Fx.start();
        try (StandInLogin login = StandInLogin.as("alice", "alice123", mRuntimeDir)) {
            SystemArgs args = SystemArgs.parseSystemArguments(
                    new String[] {"-runtimedir", mRuntimeDir.toString(), "-emslink", LINK});
            // Both objects are placed in ApplicationContext before the FXML is loaded, so they are
            // present when the menu is built.
            ApplicationContext.put(SystemArgs.class, args);
            ApplicationContext.put(RuntimeManager.class, new RuntimeManagerImpl(args));
            // the main window's menu bar, as ws_main.fxml includes it after login
            MenuBar menus = Fx.call(() -> FXMLLoader.load(getClass().getResource("/layout/classic/view/menu_main.fxml")));
            MenuItem ems = Fx.call(() -> menus.getMenus().get(1).getItems().stream()
                    .filter(i -> "Endpoint management".equals(i.getText())).findFirst().orElseThrow());

            // The assumption comes after the item lookup, so a missing menu item still fails on
            // every host.
            assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE),
                    "a browser would open the link");
            Fx.call(() -> {
                ems.fire();
                return null;
            });
            boolean alert = false;
            // Polls up to 50 times at 100 ms, about 5 s, looking up .label nodes in every showing
            // window's scene.
            for (int i = 0; i < 50 && !alert; i++) {
                Thread.sleep(100);
                alert = Fx.call(() -> Window.getWindows().stream().filter(Window::isShowing)
                        .flatMap(w -> w.getScene().getRoot().lookupAll(".label").stream())
                        .map(Node.class::cast).anyMatch(n -> n instanceof Labeled
                                && ((Labeled) n).getText() != null && ((Labeled) n).getText().contains(LINK)));
            }
            assertTrue(alert, "no 'unable to open' alert for " + LINK);
            Fx.call(() -> {
                // toList copies the showing windows first, because hiding a window changes the
                // list being streamed.
                Window.getWindows().stream().filter(Window::isShowing).toList().forEach(Window::hide);
                return null;
            });
        }
    }
}
