/*
 * Shows blinking "new message" and "new file" labels for one incident, styled in the incident's
 * colour. setIncidentContext registers on the workspace bus, applies the colour, sets two flags
 * from the unseen counts and starts a Blinker. The Blinker's listener shows the flagged labels on
 * each on-phase and hides both on the off-phase and on completion. Text and file events for this
 * incident recompute the flags, colour events restyle the labels, and removal of the incident
 * unregisters the listener and cancels the blink.
 */
package net.dalnovan.iws.ui.controllers.incident;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.Blinker;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.FileManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.MessageManager;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IncidentNotificationController implements EventListener {
    private static final Logger LOGGER = LogManager.getLogger(IncidentNotificationController.class);
    private Incident mIncident;
    private Blinker mBlinker;
    private Blinker.BlinkListener mBlinkListener;
    private IncidentContext mIncidentContext;
    /**
     * Set by refreshDisplay and read by the blink listener, so a change shows from the next
     * on-phase onward.
     */
    private boolean mShowTextBlink;
    private boolean mShowFileBlink;

    @FXML
    private Label textMsgNotification;
    @FXML
    private Label fileMsgNotification;

    @FXML
    private void initialize() {
        textMsgNotification.setVisible(false);
        fileMsgNotification.setVisible(false);

        textMsgNotification.textProperty().bind(I18N.createStringBinding("label_new_msg"));
        fileMsgNotification.textProperty().bind(I18N.createStringBinding("label_new_file"));
    }

    /**
     * The Blinker starts even when nothing is unseen; the labels then stay hidden through every
     * phase.
     */
    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;
        mIncident = incidentContext.getIncident();

        incidentContext.getWorkspaceContext().addEventLisntener(this);

        setColor(mIncidentContext.getIncidentColor());

        refreshDisplay();

        mBlinkListener = new Blinker.BlinkListener() {
            @Override
            public void onBlinkOn() {
                if (mShowFileBlink) {
                    fileMsgNotification.setVisible(true);
                }
                if (mShowTextBlink) {
                    textMsgNotification.setVisible(true);
                }
            }

            @Override
            public void onBlinkOff() {
                fileMsgNotification.setVisible(false);
                textMsgNotification.setVisible(false);

            }

            @Override
            public void onBlinkComplete() {
                fileMsgNotification.setVisible(false);
                textMsgNotification.setVisible(false);
            }
        };
        mBlinker = new Blinker(mBlinkListener, Blinker.DEFAULT_BLINK_TIME);
        mBlinker.start();
    }

    /**
     * Derives both flags from the unseen counts. For example, two unseen messages and zero unseen
     * files make the text label blink while the file label stays hidden.
     */
    public void refreshDisplay() {
        MessageManager messageManager = mIncidentContext.getMessageManager();
        showTextNotification(messageManager.unseenMessageCount() > 0);
        FileManager fileManager = mIncidentContext.getFileManager();
        showFileNotification(fileManager.unseenFileCount() > 0);
    }

    /**
     * Stops event delivery first, then the blink, so no later event can act on a cancelled
     * blinker.
     */
    private void dispose() {
        mIncidentContext.getWorkspaceContext().removeEventListener(this);
        mBlinker.cancel();
    }

    private void showTextNotification(boolean show) {
        mShowTextBlink = show;
    }

    private void showFileNotification(boolean show) {
        mShowFileBlink = show;
    }

    /**
     * Builds a top-to-bottom gradient, running from a deviated colour from
     * ColorUtil.generateColorDeviation at 0% to the incident colour at 100%. The text fill comes
     * from ColorUtil.generateTextStyle, and the same style is applied to both labels.
     */
    private void setColor(IncidentColor incidentColor) {
        Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
        String hex = ColorUtil.colorToHex(color);
        final String brightHexColor = ColorUtil.colorToHex(ColorUtil.generateColorDeviation(color));
        String background = "-fx-background-color: linear-gradient(" + brightHexColor + " 0%, " + hex + " 100%)";
        String style = background + "; -fx-text-fill: " + ColorUtil.generateTextStyle(color);
        textMsgNotification.setStyle(style);
        fileMsgNotification.setStyle(style);
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case TextMessageEvent:
                TextMessageEvent textMessageEvent = (TextMessageEvent) event;
                TextMessage textMessage = textMessageEvent.getTextMessage();
                // StringUtils.equals tolerates null ids. refreshDisplay recomputes both flags, not
                // only the text one.
                if (StringUtils.equals(textMessage.getIncidentNetId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(this::refreshDisplay);
                }
                break;
            case FileAvailableEvent:
                FileAvailableEvent availableEvent = (FileAvailableEvent) event;
                IncidentFile incidentFile = availableEvent.getIncidentFile();
                // The file is matched by its getIncidentId against this incident's net id.
                if (StringUtils.equals(incidentFile.getIncidentId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(this::refreshDisplay);
                }
                break;
            case IncidentColorChange:
                IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent) event;
                if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> setColor(colorChangeEvent.getIncidentColor()));
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent incidentRemovedEvent = (IncidentRemovedEvent) event;
                // Unlike the other cases, removal compares whole Incident objects with equals
                // rather than net ids.
                if (incidentRemovedEvent.getIncident().equals(mIncident)) {
                    dispose();
                }
                break;
            default:
                LOGGER.warn("Unhandled event " + event.getEventType());
        }
    }

    /**
     * Lists the event types the bus delivers to onEvent; each has a case in the switch.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();

        eventTypes.add(EventType.TextMessageEvent);
        eventTypes.add(EventType.FileAvailableEvent);
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.IncidentRemovedEvent);

        return eventTypes;
    }
}
