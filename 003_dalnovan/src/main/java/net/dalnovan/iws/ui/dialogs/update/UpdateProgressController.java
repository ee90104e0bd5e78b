/*
 * Drives the progress bar of the update download layout. When the FXML loader creates the
 * controller, initialize registers it with the EdgeContext and shows the version taken from the
 * update manager's known candidate. onEvent then receives update status events, and only progress
 * updates move the bar. getNotifyTypes tells the event source that update status events are the
 * only type wanted.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.UpdateStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateProgressController implements EventListener {

    private Logger LOGGER = LogManager.getLogger(UpdateProgressController.class);

    // fxml
    @FXML private ProgressBar updateProgress;
    @FXML private Label updatingToLabel;

    /**
     * Called from fxml loader
     */
    @FXML
    private void initialize(){
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            // Registration happens here, so the controller receives events as soon as its layout
            // is loaded.
            edgeContext.addEventLisntener(this);
            UpdateCandidate candidate = edgeContext.getUpdateManager().getKnownUpdateCandidate();
            // getKnownUpdateCandidate must return a candidate at this point. Its version is passed
            // as an argument to the localized label.
            updatingToLabel.textProperty().bind(I18N.createStringBinding("label_downloading_update", candidate.getVersion()));
        }
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case UpdateStatusEvent:
                {
                    final UpdateStatusEvent statusEvent = (UpdateStatusEvent) event;
                    if (UpdateStatusEvent.Status.PROGRESS_UPDATE.equals(statusEvent.getStatus())) {
                        // The bar is changed inside UiRunner.run rather than directly within the
                        // listener call.
                        UiRunner.run(() -> {
                            // The percent is scaled to ProgressBar's 0-to-1 range; for example 45
                            // becomes 0.45. Dividing by 100.0 keeps the result fractional.
                            double progress = statusEvent.getPercent() / 100.0;
                            updateProgress.setProgress(progress);
                        });
                    }
                }
                break;
            default:
                // Any other event type is only logged and changes nothing on screen.
                LOGGER.debug("Unhandled event type: " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A new single-entry list is built on every call.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.UpdateStatusEvent);
        return eventTypes;
    }
}
