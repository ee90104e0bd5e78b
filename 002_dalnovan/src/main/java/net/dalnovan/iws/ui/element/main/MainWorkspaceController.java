/*
 * Loads the main workspace layout and manages the split between the left tab pane and the main tab
 * pane. The left side collapses when its tab pane is empty and expands when it holds tabs. While
 * collapsed, mCollapsed is set and reported through preventSavingChanges. A thin top border on the
 * content area takes the active tab's color. Connection state events arrive through the
 * application context and add or remove a reconnecting overlay on the stack pane, with UI work
 * queued through FxUtils.runLater.
 */
package net.dalnovan.iws.ui.element.main;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.connection.ConnectionState;
import net.dalnovan.iws.connection.ConnectionStateEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.preferences.SplitPaneHolder;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.controllers.tabs.LeftController;
import net.dalnovan.iws.ui.dialogs.ReconnectingDialogController;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class MainWorkspaceController implements SplitPaneHolder, DisposableController {

    private static final Logger LOGGER = LogManager.getLogger(MainWorkspaceController.class);

    private Pair2<Node, ReconnectingDialogController> mReconnectingWidget;
    private volatile boolean mCollapsed = false;
    private PreferenceStore mPreferences;

    @FXML private SplitPane            splitPane;
    @FXML private StackPane            mainWorkspaceStackPane;
    @FXML private LeftController leftControllerController;
    @FXML private DetachableTabPane    mainTabPane;
    @FXML private AnchorPane           tabContentAnchorPane;

    public static Pair2<Parent, MainWorkspaceController> create() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(MainWorkspaceController.class.getResource("/layout/main/ws_main.fxml"));
        Parent parent = fxmlLoader.load();
        MainWorkspaceController controller = fxmlLoader.getController();
        return new Pair2<>(parent, controller);
    }

    @FXML
    private void initialize() {
        ApplicationContext context = ApplicationContext.getInstance();
        mPreferences = context.getSettings();
        mPreferences.addListener(this);
        context.register(this);

        // Queued rather than set inline, so the content pane is handed to the tab pane after
        // initialize returns.
        FxUtils.runLater(() -> mainTabPane.displayNodeProperty().setValue(tabContentAnchorPane));
        mainTabPane.activeTabColorProperty().addListener((observable, oldValue, newValue) -> refreshBorderColor());
        // Keeps the collapse state in step with the left pane: losing its last tab collapses it,
        // and gaining a tab expands it again.
        leftControllerController.getDetachableTabPane().emptyProperty().addListener((observable, oldValue, newValue) -> onCollapseButtonPress(newValue));
        // The listener fires only on changes, so this one-off call applies the starting state,
        // e.g. collapsing at once when the left pane opens with no tabs.
        FxUtils.runLater(() -> onCollapseButtonPress(leftControllerController.getDetachableTabPane().emptyProperty().getValue()));
        // Pins the left collapse state for as long as a divider is held by the mouse, and unpins
        // it on release.
        FxUtils.runLater(() -> splitPane.lookupAll(".split-pane-divider").forEach(node -> {
            node.setOnMousePressed(event -> leftControllerController.getCollapseState().setPinned(true));
            node.setOnMouseReleased(event -> leftControllerController.getCollapseState().setPinned(false));
        }));
    }

    @Override
    public String getUniqueSplitPaneName() {
        // Fixed name that identifies this split pane to the preference store.
        return "main.workspace.splitpane";
    }

    @Override
    public SplitPane getSplitPane() {
        return splitPane;
    }

    @Override
    public boolean preventSavingChanges() {
        return mCollapsed;
    }

    @Override
    public void dispose() {
        ApplicationContext.getInstance().unregister(this);
    }

    @Subscribe
    public void onShowConnectionStateEvent(ConnectionStateEvent event) {
        ConnectionState state;
        // CONNECTED removes the overlay. Any other state shows it only while a client session
        // exists, so nothing appears when getClientSession returns null.
        if ((state = event.getState()) == ConnectionState.CONNECTED) {
            FxUtils.runLater(this::closeReconnectingOverlay);
        } else if (ApplicationContext.getInstance().getClientSession() != null) {
            FxUtils.runLater(this::showReconnectingOverlay);
        }
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        ApplicationContext.getInstance().unregister(this);
    }

    private void showReconnectingOverlay() {
        // Repeated non-connected events add no second overlay while one is already showing.
        if (mReconnectingWidget == null) {
            LOGGER.debug("Showing reconnecting overlay");
            try {
                mReconnectingWidget = ReconnectingDialogController.create();
                mainWorkspaceStackPane.getChildren().add(mReconnectingWidget.getFirst());
            } catch (IOException e) {
                // The field stays null on failure, so the next non-connected event tries to load
                // the overlay again.
                LOGGER.error("Failed to load reconnecting spinner", e);
            }
        }
    }

    private void closeReconnectingOverlay() {
        if (mReconnectingWidget != null) {
            LOGGER.debug("Hiding reconnecting overlay");
            mainWorkspaceStackPane.getChildren().remove(mReconnectingWidget.getFirst());
            // The dialog controller is shut down before the reference is dropped, so a later show
            // builds a fresh one.
            mReconnectingWidget.getSecond().shutdown();
            mReconnectingWidget = null;
        }
    }

    private void refreshBorderColor() {
        Color activeTabColor;
        if ((activeTabColor = mainTabPane.getActiveTabColor()) == null) {
            // A null color clears the inline style, leaving no border.
            tabContentAnchorPane.setStyle(null);
        } else {
            // Border widths run top, right, bottom, left, so only a one-pixel top edge is drawn.
            tabContentAnchorPane.setStyle("-fx-border-color: " + ColorStyles.toHex(activeTabColor) + "; -fx-border-width: 1 0 0 0;");
        }
    }

    private void onCollapseButtonPress(boolean collapsed) {
        LOGGER.info("Collapsing/Expanding endpoint tab");
        // Collapse
        if (collapsed) {
            mCollapsed = true;
            // Mouse-transparent dividers cannot be dragged, so the empty left pane cannot be
            // reopened by hand while position 0 hides it.
            splitPane.lookupAll(".split-pane-divider").forEach(node -> node.setMouseTransparent(true));
            splitPane.setDividerPosition(0, 0.00D);
        }
        // Expand
        else {
            splitPane.lookupAll(".split-pane-divider").forEach(node -> node.setMouseTransparent(false));
            // The default width is applied only when coming out of the collapsed state. An expand
            // without a prior collapse keeps the current position.
            if (mCollapsed) {
                splitPane.setDividerPosition(0, getPreferredSplitPaneWidth());
            }
            // Restores the saved divider positions, if any, over the default width.
            mPreferences.restoreDividerPositions(this);
            // Cleared only after the restore, so preventSavingChanges still reports collapsed
            // while the restored positions are applied.
            mCollapsed = false;
        }
    }

    private double getPreferredSplitPaneWidth() {
        // Turns 380 pixels into a divider fraction of the pane's current width, e.g. a 1900-pixel
        // pane gives 380 / 1900 = 0.2.
        return 380.00D / splitPane.getWidth();
    }

}
