/*
 * Fills one file row loaded from FXML with the file name, a details tooltip, a state icon and a
 * progress percentage, and keeps the percentage current from workspace events. FileListItemCell
 * calls setIncidentFile once for each row it loads. That call subscribes the controller to the
 * event bus and draws the initial state through updateFile. After that, onEvent changes only the
 * percent label, through UiRunner.run. The controller unsubscribes when its file becomes
 * unavailable or its incident is removed.
 */
package net.dalnovan.iws.ui.controllers.incident.file;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileProgressEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileListItemController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(FileListItemController.class);
    private IncidentFile mIncidentFile;
    private IncidentContext mIncidentContext;

    @FXML
    private Label fileNameLabel;

    @FXML
    private ImageView iconImage;

    @FXML
    private Label percentLabel;

    public void setIncidentFile(IncidentContext incidentContext, IncidentFile incidentFile) {

        this.mIncidentFile = incidentFile;
        this.mIncidentContext = incidentContext;

        // The controller subscribes before the null check, so it receives events even with no
        // file; the null checks in onEvent cover that case.
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);

        // With a null file, only a warning is logged and the row's labels and icon stay as the
        // FXML left them.
        if (mIncidentFile != null) {
            fileNameLabel.setText(mIncidentFile.getTitle());
            updateFile(incidentFile);
        } else
            LOGGER.warn("IncidentFile is null trying to draw cell");

        iconImage.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> {
            percentLabel.getLabelFor();

        });
    }

    /**
     * The timestamp is read as epoch milliseconds text, so "1500" becomes a Date 1.5 seconds after
     * the epoch; a non-numeric value throws NumberFormatException. The size is shown as stored,
     * with a KB suffix and no conversion.
     */
    private Tooltip getFileDetails(IncidentFile incidentFile){
        String strTime = "";
        if (incidentFile.getTimestamp() != null) {
            strTime = new Date(Long.parseLong(incidentFile.getTimestamp())).toString();
        }
        String strSize = incidentFile.getSize() + " KB";
        Tooltip fileDetail = new Tooltip();
        // Title, source endpoint, size and time fill the tooltip_file_detail template in that
        // order.
        fileDetail
                .textProperty()
                .bind(I18N.createStringBinding("tooltip_file_detail",
                        incidentFile.getTitle(),
                        incidentFile.getSourceEndpointId(),
                        strSize, strTime));
        return fileDetail;
    }

    private void updateFile(IncidentFile incidentFile) {
        this.mIncidentFile = incidentFile;

        fileNameLabel.setTooltip(getFileDetails(incidentFile));

        // UPLOADING, DOWNLOAD_PREPARING and DOWNLOADING leave the percent label as it was, and
        // UPLOAD_FAILED and DOWNLOAD_PREPARING leave the icon unchanged.
        switch (mIncidentFile.getState()) {
            case UPLOADING:
                iconImage.setImage(new Image("/images/file_status/file_uploading.png"));
                break;
            case UPLOAD_COMPLETE: {
                iconImage.setImage(new Image("/images/file_status/file_local.png"));
                // -1 lies outside 0 to 100, so it clears the percent label.
                updateProgress(-1);
                break;
            }
            case UPLOAD_FAILED:
                LOGGER.warn("Upload failed! - no icon to change too!");
                updateProgress(-1);
                break;
            case DOWNLOAD_PENDING:
                iconImage.setImage(new Image("/images/file_status/file_in_queue.png"));
                // Queued downloads show "0%".
                updateProgress(0);
                break;
            case DOWNLOAD_PREPARING:
                // Progress is held as text; it is shown only when present, and it must parse as an
                // integer.
                if(incidentFile.getProgress() != null) {
                    updateProgress(Integer.parseInt(incidentFile.getProgress()));
                }
                break;
            case DOWNLOADING:
                iconImage.setImage(new Image("/images/file_status/file_in_progress.png"));
                break;
            case DOWNLOAD_COMPLETE: {
                iconImage.setImage(new Image("/images/file_status/file_downloaded.png"));
                updateProgress(-1);
                break;
            }
            case DOWNLOAD_FAILED:
                iconImage.setImage(new Image("/images/file_status/file_failed.png"));
                updateProgress(-1);
                break;
            case DOWNLOAD_CANCELED:
                iconImage.setImage(new Image("/images/file_status/file_failed.png"));
                updateProgress(-1);
                break;
            case AVAILABLE:
                iconImage.setImage(new Image("/images/file_status/file_remote.png"));
                updateProgress(-1);
                break;
            default:
                LOGGER.debug("UpdateFile called with no IncidentFile State or unknown: " + mIncidentFile.getState());
        }
    }

    private void updateProgress(int percent) {
        // Values from 0 to 100 inclusive show as, for example, "42%"; anything else, such as -1,
        // blanks the label.
        if(percent >= 0 && percent <= 100) {
            percentLabel.setText(percent + "%");
        }
        else {
            percentLabel.setText("");
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.FileProgressEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.FileUnavailableEvent);
        return eventTypes;
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case FileUnavailableEvent:
                FileUnavailableEvent unavailableEvent = (FileUnavailableEvent) event;
                // A FileUnavailableEvent for this file only unsubscribes the controller; the row
                // stays as last drawn.
                if (mIncidentFile != null && unavailableEvent.getIncidentFile().getIdentifier().equals(mIncidentFile.getIdentifier())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case FileProgressEvent:
                FileProgressEvent progressEvent = (FileProgressEvent) event;
                if (mIncidentFile != null && progressEvent.getIncidentFile().getIdentifier().equals(mIncidentFile.getIdentifier())) {
                    // Only the percent changes from progress events; the icon and tooltip keep the
                    // state drawn at setIncidentFile.
                    UiRunner.run(() -> {
                        updateProgress(progressEvent.getPercent());
                    });
                }
                break;
            default:
                LOGGER.debug("Unsupported event type: " + event.getEventType());
                break;
        }
    }
}
