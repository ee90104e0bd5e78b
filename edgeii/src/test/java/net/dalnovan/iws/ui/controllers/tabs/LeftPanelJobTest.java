/*
 * Loads left.fxml on the FX thread inside a signed-in session and checks its eight tabs, seven of
 * which carry a pin toggle. The collapse button is found by its collapse.png graphic; firing it
 * twice must flip the pane's empty property and then flip it back. Firing one pin turns the
 * panel's auto-hide setting on and selects every pin. Firing another pin turns the setting off and
 * clears every pin, which shows that all pins share one setting.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.SignedInEdgeII;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The left panel (LeftController from left.fxml): its collapse button, and the pin of each
 * tab's header (LeftHamburgerTreeHeaderController), which switches the panel's auto-hide setting
 * for all tabs at once.
 */
class LeftPanelJobTest {

    @Test
    void collapseAndPinTheLeftPanel(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            DetachableTabPane pane = Fx.call(() -> FXMLLoader.load(getClass().getResource("/layout/main/left.fxml")));
            List<DetachableTab> tabs = pane.getTabs();
            // Eight tabs but seven pins: one tab has either no content or no #pin node in it.
            assertEquals(8, tabs.size());
            // Lookups run inside Fx.call so the scene graph is read on the FX thread.
            List<ToggleButton> pins = Fx.call(() -> tabs.stream().map(DetachableTab::getContent).filter(Objects::nonNull)
                    .map(c -> (ToggleButton) c.lookup("#pin")).filter(Objects::nonNull).collect(Collectors.toList()));
            assertEquals(7, pins.size());

            Button collapse = Fx.call(() -> pane.lookupAll(".button").stream().filter(Button.class::isInstance)
                    .map(Button.class::cast).filter(b -> b.getGraphic() instanceof ImageView
                            && ((ImageView) b.getGraphic()).getImage().getUrl().endsWith("/left_tabs/collapse.png"))
                    .findFirst().orElseThrow());
            // A non-empty pane counts as open; this is the state before the first fire.
            boolean open = !pane.emptyProperty().get();
            Fx.run(collapse::fire);
            // One fire flips the state: for example, open true (not empty) becomes empty true.
            assertEquals(open, pane.emptyProperty().get());
            Fx.run(collapse::fire);
            assertEquals(!open, pane.emptyProperty().get());

            Fx.run(() -> pins.get(0).fire());
            // PANEL_KEY names the shared setting, and false is the default when it is unset.
            assertTrue(app.ac.getSettings().isAutoHideEnabled(LeftController.PANEL_KEY, false));
            // The other pins follow the setting asynchronously, hence until rather than a direct
            // assert.
            until(() -> pins.stream().allMatch(ToggleButton::isSelected));
            // A different pin, index 5, turns the setting off, so the setting is one for all tabs,
            // not per tab.
            Fx.run(() -> pins.get(5).fire());
            assertFalse(app.ac.getSettings().isAutoHideEnabled(LeftController.PANEL_KEY, false));
            until(() -> pins.stream().noneMatch(ToggleButton::isSelected));
        }
    }
}
