/*
 * ListView cell that shows one IncidentFile per row. Each updateItem loads a fresh row layout from
 * FXML, hands the file to its FileListItemController, and rebuilds the context menu and
 * double-click handler. Those are chosen by the file's state and by whether this endpoint shared
 * the file. Download actions go through startFileDownload, which asks for a destination and passes
 * it to the incident's file manager. The open-on-download flag it sets is read later by onEvent,
 * when a FileUpdateEvent reports the cell's file as complete. Each cell registers on the workspace
 * event bus in its constructor and unregisters when its incident is removed.
 */
package net.dalnovan.iws.ui.controllers.list;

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
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.incident.file.FileListItemController;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileCell extends ListCell<IncidentFile> implements EventListener {
    private Logger LOGGER = LogManager.getLogger(FileCell.class);

    private IncidentContext mIncidentContext;
    /**
     * Written by the latest startFileDownload call; onEvent opens a completed download only while
     * this is true.
     */
    private boolean mOpenFileOnDownload;
    private ListView mListView;

    /**
     * Registration happens per instance, so every cell the ListView creates receives file and
     * incident events from the workspace bus.
     */
    public FileCell(ListView listView, IncidentContext incidentContext) {
        mListView = listView;
        mIncidentContext = incidentContext;
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);
    }

    @Override
    public void updateItem(IncidentFile incidentFile, boolean empty) {
        super.updateItem(incidentFile, empty);

        // The preferred width follows the list width minus 25, so a 300-wide list gives 275.
        // Binding again on every update replaces the earlier binding.
        prefWidthProperty().bind(
                mListView
                        .widthProperty()
                        .subtract(25)
        );

        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, which caps the maximum width at the
        // bound preferred width.
        setMaxWidth(Double.NEGATIVE_INFINITY);

        // check for file
        if (incidentFile != null) {
            try {
                // Each update loads a new layout and controller; nothing is cached between items.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/item_incident_file.fxml"));
                Node node = (Node) loader.load();
                FileListItemController controller = loader.getController();
                controller.setIncidentFile(mIncidentContext, incidentFile);
                setGraphic(node);

                createContextMenu(incidentFile);
                createDoubleClick(incidentFile);
            } catch (IOException e) {
                LOGGER.error("Unable to load fxml", e);
            }
        } else {
            // so the list dont has widget when it is empty
            setGraphic(null);
            // Empty rows also lose their context menu, so they offer no file actions.
            setContextMenu(null);
        }
    }

    /**
     * A double click opens the file if this endpoint shared it or its download is complete. If the
     * file is AVAILABLE, it starts a download that opens on completion. Any other state ignores
     * the click.
     */
    private void createDoubleClick(IncidentFile incidentFile) {
        setOnMouseClicked(value -> {
            if (value.getClickCount() == 2) {
                String endpointId = mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId();
                // Files shared by this endpoint are opened through the file manager's path without
                // checking their state.
                if (endpointId.equals(incidentFile.getSourceEndpointId()) || IncidentFile.State.DOWNLOAD_COMPLETE.equals(incidentFile.getState())) {
                    LOGGER.debug("Double clicked on file " + incidentFile.getTitle() + " [opening]");
                    UiRunner.openFile(mIncidentContext.getFileManager().getDownloadedFile(incidentFile));
                } else if (IncidentFile.State.AVAILABLE.equals(incidentFile.getState())) {
                    LOGGER.debug("Double clicked on file " + incidentFile.getTitle() + " [download and open]");
                    startFileDownload(true, incidentFile);
                }
            }
        });
    }

    private void createContextMenu(IncidentFile incidentFile) {
        ContextMenu contextMenu = new ContextMenu();

        // If either value is null, an empty menu is still set rather than none.
        if (incidentFile != null && mIncidentContext != null) {

            String endpointId = mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId();
            // Ownership is checked before state, so a file this endpoint shared shows unshare and
            // open items even when its state is AVAILABLE.
            if (endpointId.equals(incidentFile.getSourceEndpointId())) {
                contextMenu.getItems().add(createUnshareFile(incidentFile));
                contextMenu.getItems().add(new SeparatorMenuItem());
                contextMenu.getItems().add(createOpenFile(incidentFile));
                contextMenu.getItems().add(createOpenContainingFolder(incidentFile));
            } else if (IncidentFile.State.AVAILABLE.equals(incidentFile.getState())) {
                contextMenu.getItems().add(createDownloadItem(incidentFile));
                contextMenu.getItems().add(createDownloadAndOpen(incidentFile));
            } else if (IncidentFile.State.DOWNLOADING.equals(incidentFile.getState()) ||
                    IncidentFile.State.DOWNLOAD_PENDING.equals(incidentFile.getState()) ||
                    IncidentFile.State.DOWNLOAD_PREPARING.equals(incidentFile.getState())) {
                contextMenu.getItems().add(createCancelDownload(incidentFile));
            } else if (IncidentFile.State.DOWNLOAD_COMPLETE.equals(incidentFile.getState())) {
                contextMenu.getItems().add(createOpenFile(incidentFile));
                contextMenu.getItems().add(createOpenContainingFolder(incidentFile));
                contextMenu.getItems().add(new SeparatorMenuItem());
                contextMenu.getItems().add(createDownloadAgain(incidentFile));
            } else {
                // fall back to default menu
                LOGGER.debug("File state is " + incidentFile.getState() + " showing default download options");
                // This branch covers any state not matched above, including null, since
                // State.AVAILABLE.equals(null) is false.
                contextMenu.getItems().add(createDownloadItem(incidentFile));
                contextMenu.getItems().add(createDownloadAndOpen(incidentFile));
            }
        }

        // set the context
        setContextMenu(contextMenu);
    }

    /**
     * Each menu factory binds localized text and captures the file the row held when the menu was
     * built; updateItem rebuilds the menu, so the captured file follows the row's item.
     */
    private MenuItem createCancelDownload(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_cancel_download"));
        download.setOnAction(event -> {
            LOGGER.debug("Cancel download is clicked on " + incidentFile.getTitle() + " in " + incidentFile.getIncidentId());
            mIncidentContext.getFileManager().cancelFileDownload(incidentFile);
        });
        return download;
    }

    /**
     * Unsharing is offered only in the menu branch for files whose source endpoint is this
     * endpoint.
     */
    private MenuItem createUnshareFile(IncidentFile file) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_unshare_file"));
        download.setOnAction(event -> {
            LOGGER.debug("Unshare file clicked on: " + file.getTitle() + " in " + file.getIncidentId());
            mIncidentContext.getFileManager().unshareFile(file);
        });
        return download;
    }

    private MenuItem createOpenFile(IncidentFile file) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_open_file"));
        download.setOnAction(event -> {
            LOGGER.debug("open file is clicked on " + file.getTitle() + " in " + file.getIncidentId());
            UiRunner.openFile(mIncidentContext.getFileManager().getDownloadedFile(file));
        });
        return download;
    }

    /**
     * The parent folder is opened only when the file manager returns a file; otherwise the click
     * has no effect.
     */
    private MenuItem createOpenContainingFolder(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_open_containing_folder"));
        download.setOnAction(event -> {
            LOGGER.debug("open containing folder is clicked on " + incidentFile.getTitle() + " in " + incidentFile.getIncidentId());
            File file = mIncidentContext.getFileManager().getDownloadedFile(incidentFile);
            if (file != null) {
                UiRunner.openFile(file.getParentFile());
            }
        });
        return download;
    }

    private MenuItem createDownloadItem(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_download"));
        download.setOnAction(event -> {
            LOGGER.debug("download item is clicked on " + incidentFile.getTitle() + " in " + incidentFile.getIncidentId());
            startFileDownload(false, incidentFile);
        });
        return download;
    }

    private MenuItem createDownloadAndOpen(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_download_and_open"));
        download.setOnAction(event -> {
            LOGGER.debug("download and open is clicked on " + incidentFile.getTitle() + " in " + incidentFile.getIncidentId());
            startFileDownload(true, incidentFile);
        });
        return download;
    }

    /**
     * Re-downloads a completed file without opening it, because it passes false just like the
     * plain download item.
     */
    private MenuItem createDownloadAgain(IncidentFile incidentFile) {
        MenuItem download = new MenuItem();
        download.textProperty().bind(I18N.createStringBinding("menu_download_again"));
        download.setOnAction(event -> {
            LOGGER.debug("download again is clicked on " + incidentFile.getTitle() + " in " + incidentFile.getIncidentId());
            startFileDownload(false, incidentFile);
        });
        return download;
    }


    /**
     * The flag is set before the chooser opens, so it changes even if the user cancels. The save
     * dialog is shown with a new Stage as its owner and suggests the file's title as the name.
     */
    private void startFileDownload(boolean openOnDownload, IncidentFile incidentFile) {
        LOGGER.debug("startFileDownload is called with openOnDownload: " + openOnDownload);
        mOpenFileOnDownload = openOnDownload;

        FileChooser dialog = new FileChooser();
        dialog.setInitialFileName(incidentFile.getTitle());
        // showSaveDialog returns null when the user cancels, and then no download is requested.
        File destFile = dialog.showSaveDialog(new Stage());

        if (destFile != null) {
            // An existing file at the destination is only logged; the download is still requested
            // to the same path.
            if (destFile.exists()) {
                LOGGER.debug("Showing FileDownloadConfirmation dialog since a file already exit at " + destFile.getAbsolutePath());
            }
            mIncidentContext.getFileManager().downloadFile(incidentFile, destFile);
        }
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                // Net ids are compared, so the cell stops listening only when its own incident is
                // removed.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case FileUpdateEvent:
                FileUpdateEvent fileUpdateEvent = (FileUpdateEvent) event;
                IncidentFile incidentFile = getItem();
                // The file opens only when four things hold: the flag is set, the cell currently
                // shows a file, the identifiers match, and the event reports DOWNLOAD_COMPLETE.
                // The path is looked up using the event's copy of the file.
                if (mOpenFileOnDownload && (incidentFile != null && fileUpdateEvent.getIncidentFile().getIdentifier().equals(incidentFile.getIdentifier()) && IncidentFile.State.DOWNLOAD_COMPLETE.equals(fileUpdateEvent.getIncidentFile().getState()))) {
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
        // The subscribed types match the two cases that onEvent handles.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.FileUpdateEvent);
        return eventTypes;
    }
}
