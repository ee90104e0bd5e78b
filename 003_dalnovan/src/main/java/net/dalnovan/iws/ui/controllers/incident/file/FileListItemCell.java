/*
 * Shows each incident file in a list as a row loaded from FXML, and attaches actions to the row
 * that depend on who shared the file and its current state. updateItem loads the row layout and
 * hands the file to FileListItemController. It then rebuilds the context menu and the double-click
 * handler. Every download path goes through startFileDownload, which may show a share warning
 * first, then asks for a save location and passes it to the incident's file manager. The cell also
 * listens to workspace events: it opens a download flagged to open when a matching FileUpdateEvent
 * reports completion, and it unregisters when its incident is removed.
 */
package net.dalnovan.iws.ui.controllers.incident.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.FileShareWarningDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each cell registers itself as a workspace event listener when it is built and only unregisters
 * when its own incident is removed.
 */
class FileListItemCell extends ListCell<IncidentFile> implements EventListener {
    private Logger LOGGER = LogManager.getLogger(FileListItemCell.class);
    private IncidentContext mIncidentContext;
    /**
     * Holds the choice from the most recent startFileDownload call on this cell; onEvent reads it
     * when a download finishes.
     */
    private boolean mOpenFileOnDownload;
    private ListView<IncidentFile> mListView;

    public FileListItemCell(ListView<IncidentFile> listView, IncidentContext incidentContext) {
        mListView = listView;
        mIncidentContext = incidentContext;
        // Registration happens once per cell; the only matching removeEventListener call is in
        // onEvent.
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);
    }

    @Override
    public void updateItem(IncidentFile incidentFile, boolean empty) {
        super.updateItem(incidentFile, empty); //must call super

        // Keeps the preferred width 25 below the list width and follows resizes, so a list 400
        // wide gives rows 375 wide.
        prefWidthProperty().bind(mListView.widthProperty().subtract(25));

        // NEGATIVE_INFINITY is the USE_PREF_SIZE sentinel, so the cell's maximum width is its
        // bound preferred width and it does not stretch past it.
        setMaxWidth(Double.NEGATIVE_INFINITY);

        // We don't care about... or want to draw empty items
        if (incidentFile != null) {
            try {
                // Every non-empty update loads a fresh row node and a new FileListItemController,
                // so a cell that is refreshed many times builds a new row each time.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/files/file_list_item.fxml"));
                Node node = loader.load();
                FileListItemController controller = loader.getController();
                // Passing the context lets the controller subscribe to progress events for this
                // file and draw its current state.
                controller.setIncidentFile(mIncidentContext, incidentFile);
                setGraphic(node);

                // The menu and the click handler are rebuilt on each update, so their lambdas
                // capture the file and the state that this update carries. A later state change
                // only shows in the menu when the list calls updateItem again.
                createContextMenu(incidentFile);
                createDoubleClick(incidentFile);
            } catch (IOException e) {
                // Cell.updateItem does not clear the graphic, so after a load failure the cell
                // keeps the graphic, menu and click handler it had before.
                LOGGER.error("Unable to load fxml", e);
            }
        } else {
            // Empty cells drop the graphic, menu and click handler so a reused cell does not show
            // or act on the file it held before.
            setGraphic(null);
            setContextMenu(null);
            setOnMouseClicked(null);
        }
    }

    private void createDoubleClick(IncidentFile incidentFile) {
        setOnMouseClicked(mouseEvent -> {
            // Only a click count of exactly two acts; single clicks and triple clicks do nothing.
            if (mouseEvent.getClickCount() == 2) {
                String endpointId = mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId();
                // A file shared from this endpoint, or one already downloaded, opens straight from
                // the local copy the file manager reports. An AVAILABLE remote file is downloaded
                // with open-on-download set. Any other state, such as DOWNLOADING, ignores the
                // double click.
                if(endpointId.equals(incidentFile.getSourceEndpointId()) || IncidentFile.State.DOWNLOAD_COMPLETE.equals(incidentFile.getState())) {
                    LOGGER.debug("Double clicked on file " + incidentFile.getTitle() + " [opening]");
                    UiRunner.openFile(mIncidentContext.getFileManager().getDownloadedFile(incidentFile));
                }
                else if(IncidentFile.State.AVAILABLE.equals(incidentFile.getState())) {
                    LOGGER.debug("Double clicked on file " + incidentFile.getTitle() + " [download and open]");
                    startFileDownload(true, incidentFile);
                }
            }
        });
    }

    private void createContextMenu(IncidentFile incidentFile) {
        ContextMenu contextMenu = new ContextMenu();
        // With a null file or a null context, an empty menu is still set on the cell.
        if(incidentFile != null && mIncidentContext != null) {

            String endpointId = mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId();
            // Ownership is checked before state, so a file shared by this endpoint gets the
            // unshare and open items whatever its state is.
            if (endpointId.equals(incidentFile.getSourceEndpointId())) {
                contextMenu.getItems().add(createUnshareFile(incidentFile));
                contextMenu.getItems().add(new SeparatorMenuItem());
                contextMenu.getItems().add(createOpenFile(incidentFile));
                contextMenu.getItems().add(createOpenContainingFolder(incidentFile));
            } else if (IncidentFile.State.AVAILABLE.equals(incidentFile.getState())) {
                contextMenu.getItems().add(createDownloadItem(incidentFile));
                contextMenu.getItems().add(createDownloadAndOpen(incidentFile));
            } else if (IncidentFile.State.DOWNLOADING.equals(incidentFile.getState()) || IncidentFile.State.DOWNLOAD_PENDING.equals(incidentFile.getState()) || IncidentFile.State.DOWNLOAD_PREPARING.equals(incidentFile.getState())) {
                contextMenu.getItems().add(createCancelDownload(incidentFile));
            } else if (IncidentFile.State.DOWNLOAD_COMPLETE.equals(incidentFile.getState())) {
                contextMenu.getItems().add(createOpenFile(incidentFile));
                contextMenu.getItems().add(createOpenContainingFolder(incidentFile));
                contextMenu.getItems().add(new SeparatorMenuItem());
                contextMenu.getItems().add(createDownloadAgain(incidentFile));
            } else {
                // Any state not matched above, for example DOWNLOAD_FAILED or DOWNLOAD_CANCELED,
                // gets the same download choices as AVAILABLE.
                LOGGER.debug("File state is " + incidentFile.getState() + " showing default download options");
                contextMenu.getItems().add(createDownloadItem(incidentFile));
                contextMenu.getItems().add(createDownloadAndOpen(incidentFile));
            }
        }
        setContextMenu(contextMenu);
    }

    private MenuItem createCancelDownload(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_cancel_download"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("Cancel download is clicked on " + incidentFile.getTitle() + " in "+ incidentFile.getIncidentId());
            // Only the file manager is called here; the menu is not rebuilt until the next
            // updateItem.
            mIncidentContext.getFileManager().cancelFileDownload(incidentFile);
        });
        return download;
    }

    private MenuItem createUnshareFile(IncidentFile file) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_unshare_file"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("Unshare file clicked on: " + file.getTitle() + " in "+ file.getIncidentId());
            mIncidentContext.getFileManager().unshareFile(file);
        });
        return download;
    }

    private MenuItem createOpenFile(IncidentFile file) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_open_file"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("open file is clicked on " + file.getTitle() + " in "+ file.getIncidentId());
            UiRunner.openFile(mIncidentContext.getFileManager().getDownloadedFile(file));
        });
        return download;
    }

    private MenuItem createOpenContainingFolder(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_open_containing_folder"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("open containing folder is clicked on " + incidentFile.getTitle() + " in "+ incidentFile.getIncidentId());
            File file = mIncidentContext.getFileManager().getDownloadedFile(incidentFile);
            // The parent folder is opened only when the file manager returns a local file.
            if(file != null) {
                UiRunner.openFile(file.getParentFile());
            }
        });
        return download;
    }

    private MenuItem createDownloadItem(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_download"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("download item is clicked on " + incidentFile.getTitle() + " in "+ incidentFile.getIncidentId());
            startFileDownload(false, incidentFile);
        });
        return download;
    }

    private MenuItem createDownloadAndOpen(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_download_and_open"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("download and open is clicked on " + incidentFile.getTitle() + " in "+ incidentFile.getIncidentId());
            startFileDownload(true, incidentFile);
        });
        return download;
    }

    private MenuItem createDownloadAgain(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_download_again"));
        download.setOnAction(actionEvent -> {
            LOGGER.debug("download again is clicked on " + incidentFile.getTitle() + " in "+ incidentFile.getIncidentId());
            // Uses the same path as a first download, with open-on-download off.
            startFileDownload(false, incidentFile);
        });
        return download;
    }

    private void startFileDownload(boolean openOnDownload, IncidentFile incidentFile) {
        LOGGER.debug("startFileDownload is called with openOnDownload: " + openOnDownload);
        // The flag is recorded before any dialog appears, so it reflects the last download request
        // made from this cell.
        mOpenFileOnDownload = openOnDownload;

        // shouldShow is asked with the file title. When the warning appears, step 2 only runs from
        // the granted callback.
        if(FileShareWarningDialog.shouldShow(incidentFile.getTitle())) {
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            FileShareWarningDialog warning = new FileShareWarningDialog(stage, FileShareWarningDialog.Type.DOWNLOAD);
            warning.setOnGranted(() -> {
                startFileDownloadStep2(incidentFile);
            });
            warning.show();
        }
        else {
            startFileDownloadStep2(incidentFile);
        }
    }

    private void startFileDownloadStep2(IncidentFile incidentFile) {
        FileChooser dialog = new FileChooser();
        dialog.setInitialFileName(incidentFile.getTitle());
        // Cancelling the save dialog returns null, which ends the flow before any download starts.
        File destFile = dialog.showSaveDialog(new Stage());

        if(destFile == null) {
            return;
        }

        // onEvent watches FileUpdateEvents for this file reaching DOWNLOAD_COMPLETE, to open it
        // when that was requested.
        mIncidentContext.getFileManager().downloadFile(incidentFile, destFile);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()){
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent)event;
                // Incidents are compared by net id, so the cell stops listening only when its own
                // incident is removed.
                if(removedEvent.getIncident().getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case FileUpdateEvent:
                FileUpdateEvent fileUpdateEvent = (FileUpdateEvent) event;
                IncidentFile incidentFile = getItem();
                // All four checks must hold: opening was requested, the cell currently shows an
                // item, the event's file has that item's identifier, and the event's copy reports
                // DOWNLOAD_COMPLETE. The local path is looked up from the event's copy of the
                // file.
                if(mOpenFileOnDownload && incidentFile != null && fileUpdateEvent.getIncidentFile().getIdentifier().equals(incidentFile.getIdentifier()) && IncidentFile.State.DOWNLOAD_COMPLETE.equals(fileUpdateEvent.getIncidentFile().getState()) ) {
                    LOGGER.debug("Opening file on Download complete: " + incidentFile.getTitle());
                    UiRunner.openFile(mIncidentContext.getFileManager().getDownloadedFile(fileUpdateEvent.getIncidentFile()));
                }
                break;
            default:
                LOGGER.debug("Unsupported event type: " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // These are the two types onEvent handles; any other event that reaches it is only logged.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.FileUpdateEvent);
        return eventTypes;
    }
}
