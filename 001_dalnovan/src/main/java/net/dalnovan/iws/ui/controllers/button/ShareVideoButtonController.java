/*
 * Drives a toggle that starts and stops video sharing for one incident and paints itself in the
 * incident's color while on. setIncidentContext does all the wiring: it registers the controller
 * for workspace events, restores the toggle if the incident already shares video, and installs the
 * click handler. Video start/stop and color events then keep the toggle's selection, color and
 * enabled state current. The listener removes itself when this incident is removed.
 */
package net.dalnovan.iws.ui.controllers.button;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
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

    private IncidentContext mIncidentContext;
    private Incident mIncident;

    @FXML private ToggleButton toggleButton;

    @FXML
    private void initialize() {
        toggleButton.textProperty().bind(I18N.createStringBinding("button_start_video"));
    }

    public void setIncidentContext(IncidentContext incidentContext) {
        this.mIncidentContext = incidentContext;
        this.mIncident = mIncidentContext.getIncident();
        this.mIncidentContext.getWorkspaceContext().addEventLisntener(this);

        if (mIncidentContext.isSharingVideo()) {
            toggleButton.setSelected(true);
            setColor(mIncidentContext.getIncidentColor());
        }

        toggleButton.setOnAction((ActionEvent ae) -> {
            LOGGER.debug("share video button is pressed, selected: " + toggleButton.isSelected());
            if (toggleButton.isSelected()) {
                // This workspace-wide check blocks a second share. If any incident is already
                // sharing, the selection this click just made is undone and an info dialog
                // explains why.
                if (mIncidentContext.getWorkspaceContext().isSharingVideo()) {
                    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                    Stage stage = primaryStageService.getPrimaryStage();

                    toggleButton.setSelected(false);

                    TitleMessageDialog dialog = new TitleMessageDialog(stage, TitleStyle.INFO);
                    dialog.textPropertyMessage(I18N.createStringBinding("message_video_already_in_use"));
                    dialog.textPropertyTitle(I18N.createStringBinding("title_video_share"));
                    dialog.show();

                } else {
                    mIncidentContext.getVideoManager().startShareVideo();

                    setColor(mIncidentContext.getIncidentColor());
                }
            } else {
                mIncidentContext.getVideoManager().stopShareVideo();

                // Clearing the inline style drops the incident color, so the button falls back to
                // its stylesheet look.
                toggleButton.setStyle(null);
            }
        });

        // setColor has no effect unless the toggle is selected, so this call only matters when
        // sharing was restored above.
        setColor(mIncidentContext.getIncidentColor());
    }

    /**
     * Resulting state: a ghost incident is disabled. A non-ghost incident is disabled while the
     * workspace shares video and this incident does not. Otherwise the toggle is enabled, which
     * includes the incident that is sharing, so its share can be switched off.
     */
    public void setIsGhostIncident(boolean isGhostIncident) {
        if (isGhostIncident)
            toggleButton.setDisable(true);
        else {
            toggleButton.setDisable(false);

            if (mIncidentContext.getWorkspaceContext().isSharingVideo() && !mIncidentContext.isSharingVideo())
                toggleButton.setDisable(true);
        }
    }

    /**
     * Builds an inline style from the incident's red, green and blue components. The background
     * uses ColorUtil's hex form of the color, and the text fill comes from
     * ColorUtil.generateTextStyle for the same color. Color.rgb throws IllegalArgumentException
     * for any component outside 0–255.
     */
    private void setColor(IncidentColor incidentColor) {
        if (toggleButton.isSelected()) {
            Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
            String style = "-fx-background-color: " + ColorUtil.colorToHex(color)
                    + "; -fx-text-fill: " + ColorUtil.generateTextStyle(color);
            toggleButton.setStyle(style);
        }
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case VideoStoppedEvent: {
                UiRunner.run(() -> {
                    if (!mIncidentContext.isSharingVideo()) {
                        toggleButton.setSelected(false);
                        toggleButton.setStyle(null);
                    }
                    // Non-members are passed in as ghosts, so membership and the workspace share
                    // state together decide whether the toggle is enabled.
                    setIsGhostIncident(!mIncidentContext.isMember());
                });
                break;
            }
            case VideoStartedEvent: {
                UiRunner.run(() -> {
                    if (mIncidentContext.isSharingVideo()) {
                        toggleButton.setSelected(true);
                        setColor(mIncidentContext.getIncidentColor());
                    }
                    setIsGhostIncident(!mIncidentContext.isMember());
                });
                break;
            }
            case IncidentColorChange: {
                IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent) event;
                // Color changes are filtered by net id. StringUtils.equals treats two nulls as
                // equal and a single null as unequal.
                if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> {
                       setColor(colorChangeEvent.getIncidentColor());
                    });
                }
                break;
            }
            case IncidentRemovedEvent: {
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    // This is the only place where the listener is removed from the workspace
                    // context.
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            }
            default: {
                LOGGER.debug("Unhandled event " + event.getEventType());
                break;
            }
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
