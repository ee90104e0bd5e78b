/*
 * Controls the main workspace: a split pane with a left tab area and a main tab pane, plus a stack
 * pane that can be covered by a reconnecting overlay. At FXML initialization it restores divider
 * state through Preferences, registers with the EdgeContext for session events, and wires the left
 * tab pane's empty property to collapse or expand the left side. The collapse flag mCollapsed is
 * shared between the collapse logic and preventSavingChanges. Session status events show or remove
 * a grey overlay and a ReconnectingDialog, and a logout event unregisters the listener.
 */
package net.dalnovan.iws.ui.controllers;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.controllers.tabs.LeftController;
import net.dalnovan.iws.ui.dialogs.ReconnectingDialog;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.SplitPanePreference;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class MainWorkspaceController implements SplitPanePreference, EventListener {
    private final Logger LOGGER = LogManager.getLogger(MainWorkspaceController.class);

    // Grey overlay stacked over the workspace while reconnecting; null when none is shown, which
    // is what keeps show and close from adding or removing it twice.
    private Node mOverlayNode;
    // Dialog opened alongside the overlay; null when none is open.
    private ReconnectingDialog mDialog;
    // True while the left side is collapsed and the divider is pinned at 0; volatile so a read
    // from another thread sees the latest value.
    private volatile boolean mCollapsed = false;
    // Null when ApplicationContext has no Preferences; expanding then falls back to a fixed 380 px
    // divider.
    private Preferences mPreferences;
    // Kept so the same instance can be unregistered on logout.
    private EdgeContext mEdgeContext;

    @FXML
    private SplitPane splitPane;
    @FXML
    private StackPane mainWorkspaceStackPane;
    @FXML
    private LeftController leftControllerController;
    @FXML
    private DetachableTabPane mainTabPane;
    @FXML
    private AnchorPane tabContentAnchorPane;

    @FXML
    private void initialize() {
        // Hands this controller to Preferences as a SplitPanePreference, under the name returned
        // by getUniqueSplitPaneName.
        mPreferences = ApplicationContext.get(Preferences.class);
        if (mPreferences != null) {
            mPreferences.initializeSplitPane(this);
        } else {
            LOGGER.warn("No preference manager! skipping");
        }

        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        if (mEdgeContext != null) {
            mEdgeContext.addEventLisntener(this);
        }
        UiRunner.run(() -> mainTabPane.displayNodeProperty().setValue(tabContentAnchorPane)); //set tab content to sit within AnchorPane defined here.

        // Keeps the content area's top border in the active tab's colour whenever that colour
        // changes.
        mainTabPane.activeTabColorProperty().addListener((observable, oldValue, newValue) -> refreshBorderColor());

        //Collapse Pane functionality
        leftControllerController.getDetachableTabPane().emptyProperty().addListener((observable, oldValue, newValue) -> onCollapseButtonPress(newValue));
        // Applies the current empty state once, because the listener above fires only on later
        // changes; a left tab pane that starts empty therefore starts collapsed.
        UiRunner.run(() -> onCollapseButtonPress(leftControllerController.getDetachableTabPane().emptyProperty().getValue()));

        //While a divider is pressed, block collapse groups from collapsing
        UiRunner.run(() ->
                splitPane.lookupAll(".split-pane-divider").forEach(divider -> {
                    divider.setOnMousePressed(event -> leftControllerController.getCollapseState().setBlockCollapse(true));
                    divider.setOnMouseReleased(event -> leftControllerController.getCollapseState().setBlockCollapse(false));
                })
        );
    }


    @Override
    public String getUniqueSplitPaneName() {
        // Fixed name this split pane is reported under; it differs from the team panel's
        // team_tab_splitpane.
        return "main.workspace.splitpane";
    }

    @Override
    public SplitPane getSplitPane() {
        return splitPane;
    }


    // Returns true exactly while the left side is collapsed, that is while the divider is forced
    // to 0 rather than placed by the user.
    @Override
    public boolean preventSavingChanges() {
        return mCollapsed;
    }


    // A null colour clears the inline style; any other colour draws a top border only, since the
    // widths 1 0 0 0 run top, right, bottom, left.
    private void refreshBorderColor() {
        Color color = mainTabPane.getActiveTabColor();
        if (color == null) {
            tabContentAnchorPane.setStyle(null);
        } else {
            tabContentAnchorPane.setStyle("-fx-border-color: " + ColorUtil.colorToHex(color) + "; -fx-border-width: 1 0 0 0;");
        }
    }

    // The overlay is created at most once, and the dialog is created only when the primary stage
    // exists and is showing, so a later RECONNECTING event can still open the dialog if the first
    // one could not.
    private void showReconnectingOverlay() {
        if (mOverlayNode == null) {
            VBox overlay = new VBox();
            // Maximum sizes let the StackPane stretch the overlay over the whole workspace; -1 is
            // Region.USE_COMPUTED_SIZE for the minimums.
            overlay.setMaxHeight(Integer.MAX_VALUE);
            overlay.setMaxWidth(Integer.MAX_VALUE);
            overlay.setMinHeight(-1);
            overlay.setMinWidth(-1);
            overlay.setStyle("-fx-background-color: rgba(102, 102, 102, 0.5);");
            mOverlayNode = overlay;
            mainWorkspaceStackPane.getChildren().add(mOverlayNode);
            // Brings the overlay above the other stack children so it covers them.
            mOverlayNode.toFront();
        }
        final PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        if (mDialog == null && primaryStageService.getPrimaryStage() != null && primaryStageService.getPrimaryStage().isShowing()) {
            Stage stage = primaryStageService.getPrimaryStage();
            mDialog = new ReconnectingDialog(stage);
            mDialog.show();
        }
    }

    // Each part is removed only if present, so repeated calls, or a call when nothing is shown,
    // change nothing.
    private void closeReconnectingOverlay() {
        if (mOverlayNode != null) {
            mainWorkspaceStackPane.getChildren().remove(mOverlayNode);
            mOverlayNode = null;
        }
        if (mDialog != null) {
            mDialog.close();
            mDialog = null;
        }
    }


    // Called with the left tab pane's empty state: true makes the dividers ignore the mouse and
    // pins the divider at 0; false re-enables dragging and restores the saved position, or 380 px
    // when there are no Preferences.
    private void onCollapseButtonPress(boolean collapsed) {
        LOGGER.info("Collapsing/Expanding endpoint tab");
        if (collapsed) {
            mCollapsed = true;
            splitPane.lookupAll(".split-pane-divider").forEach(div -> div.setMouseTransparent(true));
            splitPane.setDividerPosition(0, 0);
        } else {
            splitPane.lookupAll(".split-pane-divider").forEach(div -> div.setMouseTransparent(false));
            if (mPreferences != null) {
                mPreferences.reloadDividerState(this);
            } else {
                splitPane.setDividerPosition(0, getPreferredSplitPaneWidth());
            }
            // Cleared only after the divider has been restored, so preventSavingChanges still
            // returns true during the restore.
            mCollapsed = false;
        }
    }

    // Turns 380 px into a divider fraction of the current pane width, for example 380 / 1900 =
    // 0.2.
    private double getPreferredSplitPaneWidth() {
        //Hard coded to 380 px
        return 380 / splitPane.getWidth();
    }


    @Override
    public void onEvent(Event event) {
        // Only the two types listed by getNotifyTypes are acted on; any other type is logged as a
        // warning.
        switch (event.getEventType()) {
            case SessionStatusEvent: {
                SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
                UiRunner.run(() -> {
                    // Any status other than RECONNECTING, not only a connected one, removes both
                    // the overlay and the dialog.
                    if (SessionStatusEvent.Status.RECONNECTING.equals(sessionStatusEvent.getStatus())) {
                        LOGGER.debug("Session is reconnecting: showing reconnecting overlay");
                        showReconnectingOverlay();
                    } else {
                        LOGGER.debug("Session status changed to " + sessionStatusEvent.getStatus() + " closing overlay");
                        closeReconnectingOverlay();
                    }
                });
                break;
            }
            case LogoutEvent: {
                // Unregisters on logout so this controller receives no further session events.
                if (mEdgeContext != null) {
                    mEdgeContext.removeEventListener(this);
                }
                break;
            }
            default: {
                LOGGER.warn("Unhandled event: " + event.getEventType());
            }
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A new list is built on each call.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.SessionStatusEvent);
        eventTypes.add(EventType.LogoutEvent);
        return eventTypes;
    }
}
