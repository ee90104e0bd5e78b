/*
 * Drives a toggle button that starts and stops video sharing for one incident, keeping its
 * selection, colours and enabled state in step with that incident's context. setIncidentContext
 * has to run after FXML injection, because it wires the click handler and subscribes the
 * controller to workspace events. Clicks start or stop sharing through the incident's video
 * manager. A click is refused, with an info dialog, when the workspace already reports sharing.
 * Workspace events then update the button on the UI thread through UiRunner, and removal of this
 * incident unsubscribes the controller.
 */
package net.dalnovan.iws.ui.controllers.incident.actions;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShareVideoButtonController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(ShareVideoButtonController.class);

    /**
     * Both stay null until setIncidentContext runs, and setIsGhostIncident and onEvent dereference
     * them.
     */
    private IncidentContext mIncidentContext;
    private Incident mIncident;
    
    @FXML private ToggleButton toggleButton;
    @FXML private ImageView shareImage;
    @FXML private Label label;

    @FXML
    private void initialize() {
        // A binding rather than a plain set, so the label text follows the current language.
        label.textProperty().bind(I18N.createStringBinding("button_start_video"));
    }

    /**
     * Needs the FXML fields already injected; calling this is also what registers the controller
     * for the types in getNotifyTypes.
     */
    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;
        mIncident = mIncidentContext.getIncident();
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);

        // Restores the selected, coloured look when the incident is already sharing at the time
        // the controller is attached.
        if (mIncidentContext.isSharingVideo()) {
            toggleButton.setSelected(true);
            setColor(mIncidentContext.getIncidentColor());
        }
        // JavaFX flips the toggle before the action fires, so isSelected here is the state the
        // user just asked for.
        toggleButton.setOnAction(action -> {
            LOGGER.debug("share video button is pressed, selected: " + toggleButton.isSelected());
            if (toggleButton.isSelected()) {
                // Another share is active in the workspace, so the toggle is flipped back and the
                // button does not claim a share that never started.
                if (mIncidentContext.getWorkspaceContext().isSharingVideo()) {
                    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                    Stage stage = primaryStageService.getPrimaryStage();

                    toggleButton.setSelected(false);

                    TitleMessageDialog dialog = new TitleMessageDialog(stage, TitleStyle.INFO);
                    dialog.textPropertyMessage(I18N.createStringBinding("message_video_already_in_use"));
                    dialog.textPropertyTitle(I18N.createStringBinding("title_video_share"));
                    dialog.show();
                } else {
                    // Sharing starts first because setColor only styles the button while it is
                    // selected.
                    mIncidentContext.getVideoManager().startShareVideo();
                    setColor(mIncidentContext.getIncidentColor());
                }
            } else {
                mIncidentContext.getVideoManager().stopShareVideo();
                // A null inline style returns the button and label to their stylesheet look.
                toggleButton.setStyle(null);
                label.setStyle(null);
            }
        });
        // Does nothing unless the button is selected, so an idle incident keeps its default style.
        setColor(mIncidentContext.getIncidentColor());
    }

    /**
     * Ghost incidents are always disabled. Otherwise the button is enabled, unless the workspace
     * is sharing and this incident is not the one doing it.
     */
    public void setIsGhostIncident(boolean isGhostIncident) {
        if (isGhostIncident) {
            toggleButton.setDisable(true);
        } else {
            toggleButton.setDisable(false);
            if (mIncidentContext.getWorkspaceContext().isSharingVideo()) {
                if (!mIncidentContext.isSharingVideo()) {
                    // incident has no active video but we may disable shared video on other incidents if one is in use
                    toggleButton.setDisable(true);
                }
            }
        }
    }
    
    /**
     * Ignored while unselected. Otherwise one style string, with the incident colour as background
     * and text of "#111" when ColorUtil.useDark is true or "#FFF" when not, goes on both button
     * and label. The camera icon matches that choice.
     */
    private void setColor(IncidentColor incidentColor) {
        if (toggleButton.isSelected()) {
            // Color.rgb expects each component in 0..255 and throws IllegalArgumentException
            // outside that range.
            Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
            boolean useDark = ColorUtil.useDark(incidentColor);
            String backgroundColor = ColorUtil.colorToHex(color);
            String textColor = useDark ? "#111" : "#FFF";
            String style = "-fx-background-color: " + backgroundColor + "; -fx-text-fill: " + textColor;
            toggleButton.setStyle(style);
            label.setStyle(style);
            if (useDark) {
                shareImage.setImage(new Image("/images/button/my_cam_dark.png"));
            } else {
                shareImage.setImage(new Image("/images/button/my_cam_light.png"));
            }
        }
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        // UI work is wrapped in UiRunner.run. Removal only unregisters the listener, so it runs
        // directly.
        switch (event.getEventType()) {
            case VideoStoppedEvent:
                UiRunner.run(() -> {
                    // The stop may belong to another incident, so the button is only reset when
                    // this incident is no longer sharing.
                    if (!mIncidentContext.isSharingVideo()) {
                        toggleButton.setSelected(false);
                        shareImage.setImage(new Image("/images/button/my_cam_dark.png"));
                        toggleButton.setStyle(null);
                        label.setStyle(null);
                    }
                    // always call it after the check for sharing to be correct from the UI future
                    setIsGhostIncident(!mIncidentContext.isMember());
                });
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                // Only the removal of this controller's own incident unregisters it. Other
                // removals are ignored.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case VideoStartedEvent:
                UiRunner.run(() -> {
                    if (mIncidentContext.isSharingVideo()) {
                        toggleButton.setSelected(true);
                        setColor(mIncidentContext.getIncidentColor());
                    }
                    // always call it after the check for sharing to be correct from the UI future
                    setIsGhostIncident(!mIncidentContext.isMember());
                });
                break;
            case IncidentColorChange:
                IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent) event;
                // StringUtils.equals treats two null ids as equal and one null as unequal, without
                // throwing.
                if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> {
                        setColor(colorChangeEvent.getIncidentColor());
                    });
                }
                break;
            // Reached only by types not listed in getNotifyTypes.
            default:
                LOGGER.debug("Unhandled event " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.VideoStoppedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.VideoStartedEvent);
        eventTypes.add(EventType.IncidentColorChange);
        return eventTypes;
    }
}
