/*
 * Drives the title bar of one incident panel. Once setIncidentContext supplies an IncidentContext,
 * it fills the name label, wires the leave, minimize and go-to buttons, and registers itself as a
 * workspace event listener. refreshColors is the shared repaint step: it runs when the label width
 * changes, when the minimized property toggles, and when a matching color-change event arrives. It
 * picks dark or light text and icons from the incident color, or from an optional static title
 * color. setIncidentContext must run after FXML injection and before dispose, which unregisters
 * the listener.
 */
package net.dalnovan.iws.ui.controllers.incident.title;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.dialogs.ConfirmLeaveIncidentDialog;
import net.dalnovan.iws.ui.dialogs.LeaveGhostIncidentDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IncidentTitleController implements EventListener, DisposableController {

    static private final Logger LOGGER = LogManager.getLogger(IncidentTitleController.class);

    private IncidentContext mIncidentContext;
    private Incident mIncident;
    /**
     * Toggled by the minimize button and by setMinimized, and exposed through minimizedProperty
     * for outside binding. Each change triggers refreshColors, so the button icon follows the
     * state.
     */
    private final BooleanProperty mMinimizedProperty = new SimpleBooleanProperty();
    /**
     * When non-null, this sets the label's text fill and inverts the dark/light icon choice.
     * Setting it does not repaint, so it only takes effect at the next refreshColors.
     */
    private Color mStaticTitleColor;

    @FXML
    private Label incidentNameLabel;

    @FXML
    private Button leaveButton;

    @FXML
    private Button minimizeButton;

    @FXML
    private Button goToButton;

    @FXML
    private ImageView typeIndicator;

    @FXML
    private ImageView secureIndicator;

    @FXML
    private ImageView minimizeIcon;

    @FXML
    private ImageView leaveIcon;

    @FXML
    private ImageView gotoIcon;

    @FXML
    private void initialize() {
    }

    /**
     * A null context only logs a warning; no handlers are wired and no listener is registered.
     */
    public void setIncidentContext(final IncidentContext incidentContext) {

        LOGGER.debug("Loading incident TitleController");
        mIncidentContext = incidentContext;
        if (mIncidentContext != null){

            mIncident = mIncidentContext.getIncident();
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);

            incidentNameLabel.setText(mIncident.getIncidentNetName());

            // Font fitting in refreshColors needs a laid-out width, so the first real sizing of
            // the label happens when this listener fires after layout.
            incidentNameLabel.widthProperty().addListener((observableValue, strCurrent, strNew) -> {
                refreshColors();
            });

            // Leaving is disabled for managed talkgroups, and for ad hoc talkgroups whose creator
            // equals this endpoint's id.
            if (mIncident.getType() == Incident.Type.TALKGROUP_MANAGED || (mIncident.getType() == Incident.Type.TALKGROUP_ADHOC &&
                            mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId().equals(mIncident.getCreator()))){
                leaveButton.setDisable(true);
            }

            // set up leave button
            leaveButton.setOnAction(actionEvent -> {

                final PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                Stage stage = primaryStageService.getPrimaryStage();

                // Members get a confirmation dialog bound to the context; non-members get the
                // ghost-incident dialog, which takes only the stage.
                if (incidentContext.isMember()) {
                    ConfirmLeaveIncidentDialog dialog = new ConfirmLeaveIncidentDialog(stage, mIncidentContext);
                    dialog.show();
                } else {
                    LeaveGhostIncidentDialog dialog = new LeaveGhostIncidentDialog(stage);
                    dialog.show();
                }
            });

            // refresh the icons when the minimized state changes
            mMinimizedProperty.addListener((ChangeListener) (observableValue, old, newVal) -> refreshColors());

            // set up minimize button
            minimizeButton.setOnAction(actionEvent -> {
                LOGGER.debug("Incident Minimize button was clicked");
                // Flipping the property is enough, because the listener registered above repaints
                // the icons.
                mMinimizedProperty.setValue(!mMinimizedProperty.get());
            });

            // set up Go-To button
            goToButton.setOnAction(actionEvent -> {
                LOGGER.debug("Incident Go-To button clicked");
                // Navigation is delegated to the workspace context, keyed by the incident's net
                // id.
                mIncidentContext.getWorkspaceContext().requestGoToIncident(mIncident.getIncidentNetId());
            });

            refreshColors();

        } else {
            LOGGER.warn("IncidentContext was null when setting incident");
        }
    }

    /**
     * Call this before setIncidentContext, or before some other refresh, for the color to appear.
     */
    public void setStaticTitleColor(Color newColor) {
        mStaticTitleColor = newColor;
    }

    private void refreshColors() {

        // Without a static color, the dark/light choice follows the incident color. With one,
        // ColorUtil's answer for that color is negated, so icons contrast with the static text
        // rather than with the background.
        boolean useDark = ColorUtil.useDark(mIncidentContext.getIncidentColor());
        if (mStaticTitleColor != null) {
            useDark = !ColorUtil.useDark(mStaticTitleColor);
        }

        Text text = new Text(incidentNameLabel.getText());
        text.setFont(incidentNameLabel.getFont());
        double fontSize = incidentNameLabel.getFont().getSize();
        // Only shrink the font once the label has been laid out with a width
        if (incidentNameLabel.getWidth() > 0) {
            // The text is measured with a scratch Text node, and the font size drops 0.25 at a
            // time until the text fits or the size is no longer above 7. For example, text 110
            // wide at size 14 in a 100-wide label steps through 13.75, 13.5 and so on until it
            // fits.
            while (incidentNameLabel.getWidth() < text.getLayoutBounds().getWidth() && fontSize > 7) {
                fontSize = fontSize - 0.25;
                Font font = new Font(incidentNameLabel.getFont().getName(), fontSize);
                text.setFont(font);
            }

            // The style is only rewritten once the label has a width, so before layout the label
            // keeps its existing style.
            String fontSizeStyle = "-fx-font-size: " + fontSize;
            if (mStaticTitleColor != null) {
                incidentNameLabel.setStyle(fontSizeStyle + "; -fx-text-fill: " + ColorUtil.colorToHex(mStaticTitleColor));
            } else if (useDark) {
                incidentNameLabel.setStyle(fontSizeStyle + "; -fx-text-fill: #111111");
            } else {
                incidentNameLabel.setStyle(fontSizeStyle + "; -fx-text-fill: white");
            }
        }

        // Only these three incident types set the type indicator; any other type leaves the
        // current image in place.
        if (Incident.Type.INCIDENT.equals(mIncident.getType())) {
            if (useDark) {
                typeIndicator.setImage(new Image("/images/incident/indicator_incident_dark.png"));
            } else {
                typeIndicator.setImage(new Image("/images/incident/indicator_incident_light.png"));
            }
        }
        else if (Incident.Type.TALKGROUP_ADHOC.equals(mIncident.getType())) {
            if (useDark) {
                typeIndicator.setImage(new Image("/images/incident/indicator_adhoc_dark.png"));
            } else {
                typeIndicator.setImage(new Image("/images/incident/indicator_adhoc_light.png"));
            }
        }
        else if (Incident.Type.TALKGROUP_MANAGED.equals(mIncident.getType())) {
            if (useDark) {
                typeIndicator.setImage(new Image("/images/incident/indicator_managed_dark.png"));
            } else {
                typeIndicator.setImage(new Image("/images/incident/indicator_managed_light.png"));
            }
        }

        // Pairing visible with managed makes a hidden lock take no layout space.
        secureIndicator.setVisible(mIncident.isSecure());
        secureIndicator.setManaged(mIncident.isSecure());

        // When minimized, the button shows the maximize image, because the next click restores the
        // panel.
        if (mMinimizedProperty.get()) {
            if (useDark) {
                minimizeIcon.setImage(new Image("/images/button/maximize_dark.png"));
            } else {
                minimizeIcon.setImage(new Image("/images/button/maximize_light.png"));
            }
        } else {
            if (useDark) {
                minimizeIcon.setImage(new Image("/images/button/minimize_dark.png"));
            } else {
                minimizeIcon.setImage(new Image("/images/button/minimize_light.png"));
            }
        }

        if (useDark) {
            secureIndicator.setImage(new Image("/images/incident/biglock_dark.png"));
            leaveIcon.setImage(new Image("/images/button/x_dark.png"));
        } else {
            secureIndicator.setImage(new Image("/images/incident/biglock_light.png"));
            leaveIcon.setImage(new Image("/images/button/x_light.png"));
        }
    }

    public BooleanProperty minimizedProperty() {
        return mMinimizedProperty;
    }

    public void setMinimized(boolean minimized) {
        mMinimizedProperty.setValue(minimized);
    }

    /**
     * These three setters pair visible with managed, so a hidden button also frees its layout
     * space.
     */
    public void setMinimizeVisible(boolean visible) {
        minimizeButton.setVisible(visible);
        minimizeButton.setManaged(visible);
    }

    public void setLeaveIncidentVisible(boolean visible) {
        leaveButton.setVisible(visible);
        leaveButton.setManaged(visible);
    }

    public void setGoToVisible(boolean visible) {
        goToButton.setManaged(visible);
        goToButton.setVisible(visible);
    }

    @Override
    public void dispose() {
        // Relies on setIncidentContext having stored a context. After this call, the controller no
        // longer receives events.
        mIncidentContext.getWorkspaceContext().removeEventListener(this);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        // The color refresh is handed to UiRunner.run rather than called directly, while removal
        // calls dispose inline.
        switch (event.getEventType()) {
            case IncidentColorChange:
                IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent) event;
                // StringUtils.equals treats two null ids as equal and a single null as unequal.
                if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(this::refreshColors);
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                // Only the removal of this panel's own incident, matched by net id, unregisters
                // the controller.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    dispose();
                }
                break;
            default:
                LOGGER.debug("Unhandled event " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A fresh list is built on each call. It must name exactly the types handled in onEvent,
        // or new cases would never be delivered.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.IncidentRemovedEvent);
        return eventTypes;
    }
}
