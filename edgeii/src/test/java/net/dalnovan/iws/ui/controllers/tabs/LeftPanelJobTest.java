/*
 * Checks the left panel and its detachable tabs. The first test loads left.fxml within a signed-in
 * session and finds its eight tabs, the seven #pin toggles in their contents, and the collapse
 * button, which is identified by the URL of its image. Firing collapse twice must flip the pane's
 * empty state and then restore it. Firing one pin must turn the panel's auto-hide setting on for
 * every pin, and firing another must turn it off for all. The second test shows a bare
 * DetachableTabPane with one draggable tab and fires synthetic mouse events at the tab's bar
 * button.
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

import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.components.detachabletab.TabBarButton;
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
            // The layout is loaded on the FX thread while the signed-in session in the try header
            // is open.
            DetachableTabPane pane = Fx.call(() -> FXMLLoader.load(getClass().getResource("/layout/main/left.fxml")));
            List<DetachableTab> tabs = pane.getTabs();
            assertEquals(8, tabs.size());
            // Tabs with no content, and contents with no #pin node, are filtered out; eight tabs
            // give seven pins, so exactly one tab has no pin.
            List<ToggleButton> pins = Fx.call(() -> tabs.stream().map(DetachableTab::getContent).filter(Objects::nonNull)
                    .map(c -> (ToggleButton) c.lookup("#pin")).filter(Objects::nonNull).collect(Collectors.toList()));
            assertEquals(7, pins.size());

            // lookupAll(".button") matches by style class, so the results are narrowed to Buttons
            // and the collapse button is picked by its ImageView graphic whose URL ends with the
            // collapse image path.
            Button collapse = Fx.call(() -> pane.lookupAll(".button").stream().filter(Button.class::isInstance)
                    .map(Button.class::cast).filter(b -> b.getGraphic() instanceof ImageView
                            && ((ImageView) b.getGraphic()).getImage().getUrl().endsWith("/left_tabs/collapse.png"))
                    .findFirst().orElseThrow());
            // For a panel that starts open, empty is false and open is true; the first fire must
            // make empty true (equal to open) and the second must make it false again.
            boolean open = !pane.emptyProperty().get();
            Fx.run(collapse::fire);
            assertEquals(open, pane.emptyProperty().get());
            Fx.run(collapse::fire);
            assertEquals(!open, pane.emptyProperty().get());

            // The second argument of isAutoHideEnabled is its default; the setting changes as soon
            // as fire returns, while the other pins follow later, which is why the test waits with
            // until.
            Fx.run(() -> pins.get(0).fire());
            assertTrue(app.ac.getSettings().isAutoHideEnabled(LeftController.PANEL_KEY, false));
            until(() -> pins.stream().allMatch(ToggleButton::isSelected));
            // Firing a different pin, the sixth, turns the shared setting off again, which shows
            // that any tab's pin controls all of them.
            Fx.run(() -> pins.get(5).fire());
            assertFalse(app.ac.getSettings().isAutoHideEnabled(LeftController.PANEL_KEY, false));
            until(() -> pins.stream().noneMatch(ToggleButton::isSelected));
        }
    }

    /**
     * A drag of a tab that ends within the leeway, then a move of a few pixels from another point
     * of the tab: the second gesture measures from its own start, so the tab stays in its bar.
     */
    @Test
    void aShortDragAfterAnEarlierGestureKeepsTheTab() throws Exception {
        // The tab is set up before being added to a pane on a shown stage, so its bar button
        // exists and can receive the events.
        Fx.start();
        DetachableTab tab = new DetachableTab();
        tab.setImage(new ImageView(), new ImageView());
        tab.setContent(new Pane());
        tab.setDraggable(true);
        Stage stage = Fx.call(() -> {
            DetachableTabPane pane = new DetachableTabPane();
            pane.getTabs().add(tab);
            Stage s = new Stage();
            s.setScene(new Scene(pane, 300, 200));
            s.show();
            return s;
        });
        TabBarButton button = tab.buttonProperty().get();
        try {
            Fx.run(() -> {
                // The first gesture drags at x 10 and is released at 15; the second drags at 60
                // and then at 64. Measured from its own start the move is 4 pixels, whereas
                // measured from the first gesture's 10 it would be 54.
                button.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 10));
                button.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, 15));
                button.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 60));
                button.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 64));
            });
            // The button stays visible while the tab is still in its bar, so being visible here
            // means the short drag did not detach the tab.
            assertTrue(Fx.call(button::isVisible));
        } finally {
            Fx.run(() -> {
                // The closing release ends the second gesture, so the pane is not left in the
                // middle of a drag when the stage is hidden.
                button.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, 64));
                stage.hide();
            });
        }
    }

    /**
     * screenX is used for both the scene x and the screen x, with y fixed at 10; the primary
     * button is marked as held only for drag events, and the event has a click count of 1 and no
     * pick result.
     */
    private static MouseEvent mouse(EventType<MouseEvent> type, double screenX) {
        return new MouseEvent(type, screenX, 10, screenX, 10, MouseButton.PRIMARY, 1, false, false, false, false,
                type == MouseEvent.MOUSE_DRAGGED, false, false, false, false, false, null);
    }
}
