/*
 * Controls the main workspace: it registers its split pane with the Preferences service under a
 * fixed name and listens to the edge context's event bus for session status. While the status is
 * RECONNECTING it covers the workspace with a grey translucent layer and opens a reconnecting
 * dialog over the primary stage. Any other status removes both. The overlay and dialog fields are
 * null whenever nothing is shown, which makes repeated events of the same status harmless.
 */
package net.dalnovan.iws.ui.controllers;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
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

public class MainWorkspaceController implements SplitPanePreference, EventListener {

  private Logger LOGGER = LogManager.getLogger(MainWorkspaceController.class);
  private Node mOverlayNode;
  private ReconnectingDialog mDialog;

  @FXML
  private SplitPane splitPane;
  @FXML
  private StackPane mainWorkspaceStackPane;

  @FXML
  private void initialize() {
    // Either lookup can return null; the preferences case is logged, and a missing edge context
    // leaves this controller without session events.
    Preferences preferences = ApplicationContext.get(Preferences.class);
    if (preferences != null) {
      preferences.initializeSplitPane(this);
    } else {
      LOGGER.warn("No preference manager! skipping");
    }
    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
    if (edgeContext != null) {
      edgeContext.addEventLisntener(this);
    }
    splitPane.disableProperty().addListener(listener -> {});
  }

  @Override
  public String getUniqueSplitPaneName() {
    // The fixed name returned to the preferences code, which calls initializeSplitPane with this
    // controller and can read it together with getSplitPane.
    return "main.workspace.splitpane";
  }

  @Override
  public SplitPane getSplitPane() {
    return splitPane;
  }

  private void showReconnectingOverlay() {
    // The null check makes repeated RECONNECTING events add only one overlay.
    if (mOverlayNode == null) {
      VBox overlay = new VBox();
      // The large maximum size lets the StackPane stretch the layer over the whole workspace; -1
      // is USE_COMPUTED_SIZE for the minimum.
      overlay.setMaxHeight(Integer.MAX_VALUE);
      overlay.setMaxWidth(Integer.MAX_VALUE);
      overlay.setMinHeight(-1d);
      overlay.setMinWidth(-1d);
      overlay.setStyle("-fx-background-color: rgba(102, 102, 102, 0.5);");
      mOverlayNode = overlay;
      mainWorkspaceStackPane.getChildren().add(mOverlayNode);
      // Puts the layer above the workspace content already in the stack.
      mOverlayNode.toFront();
    }
    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
    // The dialog is only created once a primary stage exists and is showing; if it is not, a later
    // RECONNECTING event can still create it. The service itself is assumed to be registered.
    if (mDialog == null
    && primaryStageService.getPrimaryStage() != null
    && primaryStageService.getPrimaryStage().isShowing()) {
      Stage stage = primaryStageService.getPrimaryStage();
      mDialog = new ReconnectingDialog(stage);
      mDialog.show();
    }
  }

  private void closeReconnectingOverlay() {
    if (mOverlayNode != null) {
      mainWorkspaceStackPane.getChildren().remove(mOverlayNode);
      // Both fields are reset to null so the next reconnect builds a new overlay and dialog.
      mOverlayNode = null;
    }
    if (mDialog != null) {
      mDialog.close();
      mDialog = null;
    }
  }

  @Override
  public void onEvent(Event event) {
    switch (event.getEventType()) {
      case SessionStatusEvent:
        SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
        // Both branches change the scene graph, so they go through UiRunner.
        UiRunner.run(() -> {
          if (SessionStatusEvent.Status.RECONNECTING.equals(sessionStatusEvent.getStatus())) {
            LOGGER.debug("Session is reconnecting: showing reconnecting overlay");
            showReconnectingOverlay();
          } else {
            LOGGER.debug("Session status changed to " + sessionStatusEvent.getStatus() + " closing overlay");
            closeReconnectingOverlay();
          }
        });
      break;
      default:
        LOGGER.warn("Unhandled event: " + event.getEventType());
      break;
    }
  }

  @Override
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.SessionStatusEvent);
    return eventTypes;
  }

}
