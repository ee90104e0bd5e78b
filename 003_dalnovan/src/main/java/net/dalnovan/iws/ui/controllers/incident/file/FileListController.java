/*
 * Lists the files shared in an incident and lets the user share another one. setIncidentContext
 * copies the file manager's files into an observable list that backs the ListView and registers
 * for file events; onEvent keeps only events for this incident and has UiRunner add, remove or
 * replace entries, matched by file identifier. Focus changes on the list or the share button call
 * checkFocus, which clears the file manager's unseen-file count. dispose unregisters from the
 * workspace and so needs a non-null context set first.
 */
package net.dalnovan.iws.ui.controllers.incident.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.dialogs.FileShareWarningDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.FileManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileListController implements EventListener, DisposableController {

    private final Logger LOGGER = LogManager.getLogger(FileListController.class);
    private IncidentContext mIncidentContext;
    private Incident mIncident;
    /**
     * Backing list of the ListView; onFileAdded keeps a second entry with an identifier already
     * listed out of it.
     */
    private final ObservableList<IncidentFile> mList = FXCollections.observableArrayList();
    private FileManager mFileManager;
    /**
     * These two flags track focus of the list and the button; hasFocus is true while either holds
     * it.
     */
    private boolean mListviewFocus;
    private boolean mButtonFocus;

    @FXML
    private ListView<IncidentFile> listView;
    @FXML
    private Button shareButton;

    @FXML
    private void initialize() {
        shareButton.textProperty().bind(I18N.createStringBinding("button_share"));
        Tooltip shareBtnTooltip = new Tooltip();
        shareBtnTooltip.textProperty().bind(I18N.createStringBinding("tooltip_file_share"));
        shareButton.setTooltip(shareBtnTooltip);
        shareButton.setOnAction(action -> shareFileClicked());
        // The lambda reads mIncidentContext when each cell is built, not now, so cells made after
        // setIncidentContext get the context.
        listView.setCellFactory(param -> new FileListItemCell(listView, mIncidentContext));
        listView.requestFocus();
        // Every focus gain or loss rechecks whether unseen files can be cleared.
        listView.focusedProperty().addListener((observable, oldValue, newValue) -> {
            mListviewFocus = newValue;
            checkFocus();
        });
        shareButton.focusedProperty().addListener((observable, oldValue, newValue) -> {
            mButtonFocus = newValue;
            checkFocus();
        });
    }

    /**
     * Does nothing but log unless both context and incident are set, which needs a non-null
     * setIncidentContext.
     */
    private void shareFileClicked() {
        if (mIncidentContext != null && mIncident != null) {
            LOGGER.debug("File share button was click on " + mIncident.getIncidentNetId());
            final FileChooser fileChooser = new FileChooser();
            final PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            final Stage stage = primaryStageService.getPrimaryStage();
            final File file = fileChooser.showOpenDialog(stage);
            // A null file means the chooser was closed without a choice.
            if (file == null) {
                return;
            }
            LOGGER.debug("Attempting to share " + file.getAbsolutePath() + " to " + mIncident.getIncidentNetId());
            // When the warning applies, the file is shared only from the dialog's granted
            // callback; otherwise it is shared at once.
            if (FileShareWarningDialog.shouldShow(file.getAbsolutePath())) {
                FileShareWarningDialog dialog = new FileShareWarningDialog(stage, FileShareWarningDialog.Type.UPLOAD);
                dialog.setOnGranted(() -> {
                    mIncidentContext.getFileManager().shareFile(file);
                });
                dialog.show();
            } else {
                mIncidentContext.getFileManager().shareFile(file);
            }
        } else {
            LOGGER.debug("File share button is clicked, but the incident is null!");
        }
    }

    /**
     * Clears unseen files when the count is already zero or either control has focus; for example
     * with 3 unseen and nothing focused, the count is kept.
     */
    private void checkFocus() {
        if (mFileManager != null && (mFileManager.unseenFileCount() == 0 || hasFocus())) {
            mFileManager.clearUnseenFiles();
        }
    }

    private boolean hasFocus() {
        return mListviewFocus || mButtonFocus;
    }

    /**
     * The ListView gets its items only here, so it stays empty until a non-null context is set.
     */
    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;
        if (mIncidentContext != null) {
            mFileManager = incidentContext.getFileManager();
            mIncident = mIncidentContext.getIncident();
            // Registration comes before the initial copy of files, so files announced from then on
            // reach onEvent.
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);
            mList.setAll(mIncidentContext.getFileManager().getIncidentFiles());
            listView.setItems(mList);
        } else {
            LOGGER.warn("Unable to set incidentContext on ListFileController!");
        }
    }

    /**
     * Linear scan by identifier; a file already listed is ignored, so repeated available events
     * add it once.
     */
    private void onFileAdded(IncidentFile incidentFile) {
        boolean newAddition = true;
        for (IncidentFile file : mList) {
            if (file.getIdentifier().equals(incidentFile.getIdentifier())) {
                newAddition = false;
                break;
            }
        }
        if (newAddition) {
            mList.add(incidentFile);
        }
    }

    /**
     * Finds the first entry with the same identifier; -1 means none matched and the list is left
     * unchanged.
     */
    private void onFileRemoved(IncidentFile incidentFile) {
        int removeNum = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getIdentifier().equals(incidentFile.getIdentifier())) {
                removeNum = i;
                break;
            }
        }
        if (removeNum > -1) {
            mList.remove(removeNum);
        }
    }

    /**
     * Replaces the first entry whose identifier matches the updated file.
     */
    private void updateFile(IncidentFile file) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getIdentifier().equals(file.getIdentifier())) {
                // set fires a replace change, but the ListView redraws a row only for another
                // object, and updates often carry the listed object itself with a new state; so
                // the rows are redrawn. Files not already listed are never added here.
                mList.set(i, file);
                listView.refresh();
                break;
            }
        }
    }

    /**
     * Reads the workspace from mIncidentContext, so setIncidentContext must have stored a non-null
     * context before this runs.
     */
    @Override
    public void dispose() {
        mIncidentContext.getWorkspaceContext().removeEventListener(this);
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case IncidentRemovedEvent:
                final IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                // Removal of this incident only unregisters the controller; the listed files stay
                // shown.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case FileAvailableEvent:
                final FileAvailableEvent availableEvent = (FileAvailableEvent) event;
                // File events are matched on the file's incident id against this incident's net
                // id, and list changes run through UiRunner.
                if (availableEvent.getIncidentFile().getIncidentId().equals(mIncident.getIncidentNetId())) {
                    LOGGER.debug("Adding file " + availableEvent.getIncidentFile().getIdentifier() + " to " + availableEvent.getIncidentFile().getIncidentId());
                    UiRunner.run(() -> onFileAdded(availableEvent.getIncidentFile()));
                }
                break;
            case FileUnavailableEvent:
                final FileUnavailableEvent unavailableEvent = (FileUnavailableEvent) event;
                if (unavailableEvent.getIncidentFile().getIncidentId().equals(mIncident.getIncidentNetId())) {
                    LOGGER.debug("Removing file " + unavailableEvent.getIncidentFile().getIdentifier() + " from " + unavailableEvent.getIncidentFile().getIncidentId());
                    UiRunner.run(() -> onFileRemoved(unavailableEvent.getIncidentFile()));
                }
                break;
            case FileUpdateEvent:
                final FileUpdateEvent fileUpdateEvent = (FileUpdateEvent) event;
                if (fileUpdateEvent.getIncidentFile().getIncidentId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> updateFile(fileUpdateEvent.getIncidentFile()));
                }
                break;
            default:
                LOGGER.debug("Unsupported event type: " + event.getEventType());
                break;
        }
    }

    /**
     * Builds a new list on each call; the four types match the cases handled in onEvent.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.FileAvailableEvent);
        eventTypes.add(EventType.FileUnavailableEvent);
        eventTypes.add(EventType.FileUpdateEvent);
        return eventTypes;
    }
}
