/*
 * Shows or hides a bottom-toolbar button that announces an available update. At FXML
 * initialization it registers with the EdgeContext for update events, sets the starting visibility
 * from the update manager's known candidate, and binds the text and tooltip to I18N. Later
 * UpdateAvailableEvent and UpdateUnavilableEvent events flip the visibility through UiRunner, and
 * pressing the button asks the update manager for an asynchronous update check.
 */
package net.dalnovan.iws.ui.controllers.button;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateAvailableClickHereController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(UpdateAvailableClickHereController.class);

    @FXML
    private Button updateAvailableButton;

    @FXML
    private void initialize() {
        final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // Registers before reading the known candidate, so the button reflects both the current
        // state and any later change.
        edgeContext.addEventLisntener(this);

        final UpdateCandidate candidate = edgeContext.getUpdateManager().getKnownUpdateCandidate();
        if (candidate == null) {
            LOGGER.debug("Hiding 'Update Available' button in bottom toolbar");
            setButtonVisible(false);
        } else {
            LOGGER.debug("Showing 'Update Available' button in bottom toolbar for: " + candidate.getVersion());
            setButtonVisible(true);
        }
        // The button text and the tooltip use the same I18N key.
        updateAvailableButton.textProperty().bind(I18N.createStringBinding("label_update_available_tooltip"));

        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(I18N.createStringBinding("label_update_available_tooltip"));
        updateAvailableButton.setTooltip(tooltip);
        updateAvailableButton.setOnAction(action -> {
            LOGGER.debug("Bottom toolbar update button pressed");
            // The handler uses the edgeContext captured in initialize, since it is not kept in a
            // field.
            edgeContext.getUpdateManager().asyncCheckForUpdate(true, true);
        });
    }

    @Override
    public void onEvent(final Event event) {
        // Only the two types from getNotifyTypes change the button; any other type is logged at
        // debug level.
        switch (event.getEventType()) {
            case UpdateAvailableEvent: {
                UiRunner.run(() -> {
                    LOGGER.debug("Making 'Update Available' bottom toolbar button visible: true");
                    setButtonVisible(true);
                });
                break;
            }
            case UpdateUnavilableEvent: {
                UiRunner.run(() -> {
                    LOGGER.debug("Making 'Update Available' bottom toolbar button visible: false");
                    setButtonVisible(false);
                });
                break;
            }
            default: {
                LOGGER.debug("Unhandled event: " + event.getEventType());
            }
        }
    }

    /**
     * Visible, managed and enabled always change together: an unmanaged button is taken out of
     * layout so the toolbar leaves no gap, and a disabled one cannot be activated while hidden.
     */
    private void setButtonVisible(final boolean visible) {
        updateAvailableButton.setVisible(visible);
        updateAvailableButton.setManaged(visible);
        updateAvailableButton.setDisable(!visible);
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A new list is built on each call.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.UpdateAvailableEvent);
        eventTypes.add(EventType.UpdateUnavilableEvent);
        return eventTypes;
    }
}
