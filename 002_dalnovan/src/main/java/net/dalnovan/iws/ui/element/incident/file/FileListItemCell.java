/*
 * Renders each shared file of a collaboration as a list cell whose graphic comes from
 * FileListItemController, and attaches a context menu and a double-click handler that depend on
 * the file's transfer state. updateItem runs every time a cell is reused. For a non-null item it
 * rebuilds the graphic, menu and handler, and for a null item it clears all three. Every download
 * path, whether a double click or a menu entry, goes through startFileDownload. That method asks
 * for a save location, may pass through a FileWarningDialog, and then hands the transfer to the
 * invite manager. mCollaboration is read only for log messages.
 */
package net.dalnovan.iws.ui.element.incident.file;

import java.io.File;
import java.io.IOException;

import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.FileState;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AbstractDialog;
import net.dalnovan.iws.ui.dialogs.FileTransferDirection;
import net.dalnovan.iws.ui.dialogs.FileWarningDialog;
import net.dalnovan.iws.ui.dialogs.PermissionGrantedListener;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileListItemCell extends ListCell<FileMedia> {
    private static final Logger LOGGER = LogManager.getLogger(FileListItemCell.class);
    private static final String SPINSP = " in ";

    private final Collaboration mCollaboration;
    /**
     * Only the width of this list is read, to size each cell.
     */
    private final ListView mListView;

    public FileListItemCell(ListView listview, Collaboration collaboration) {
        mListView = listview;
        mCollaboration = collaboration;
    }

    @Override
    protected void updateItem(FileMedia item, boolean empty) {
        super.updateItem(item, empty);
        // The cell's preferred width follows the list width minus 25 pixels, so a 400-pixel list
        // gives 375-pixel cells; binding again on each update replaces the earlier binding.
        prefWidthProperty().bind(mListView.widthProperty().subtract(25));
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE marker, so the maximum width tracks
        // the bound preferred width.
        setMaxWidth(Double.NEGATIVE_INFINITY);
        if (item != null ) {
            try {
                // A fresh FXML graphic and controller are loaded on every update, so the icon and
                // percentage show the item's state at this moment; the controller half of the pair
                // is not kept.
                Pair2<Parent, FileListItemController> pair = FileListItemController.create(item);
                setGraphic(pair.getFirst());
                createContextMenu(item);
                createDoubleClick(item);
            } catch (IOException e) {
                // On a load failure the error is only logged, and the cell keeps whatever graphic,
                // menu and handler it had before.
                LOGGER.error("Unable to load fxml", e);
            }
        } else {
            // Cells are reused, so clearing the graphic, menu and click handler keeps an empty
            // cell from showing or acting on the previous file.
            setGraphic(null);
            setContextMenu(null);
            setOnMouseClicked(null);
        }
    }

    private void createDoubleClick(FileMedia item) {
        // Double click opens the local copy if present, otherwise downloads and opens it
        setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                // A missing path and a path whose file no longer exists on disk both fall back to
                // downloadFile, which may then do nothing.
                if (item.getLocalFile() == null) {
                    downloadFile(item);
                } else {
                    File file;
                    if (!(file = new File(item.getLocalFile())).exists()) {
                        downloadFile(item);
                    }
                    else {
                        LOGGER.debug("Double clicked on file {} [opening]", item.getLabel());
                        FxUtils.openFile(file);
                    }
                }
            }
        });
    }

    private void downloadFile(FileMedia item) {
        FileState state;
        // Only the three AVAILABLE states start a download, so double-clicking a DOWNLOADING or
        // UPLOADING item that has no local copy does nothing.
        if ( (state = item.getFileState()) ==  FileState.AVAILABLE ||
                state == FileState.AVAILABLE_PREVIOUS_CANCELED ||
                state == FileState.AVAILABLE_PREVIOUS_FAILURE) {
            LOGGER.debug("Double clicked on file {} [download and open]", item.getLabel());
            // true asks for the file to be opened once the download completes.
            startFileDownload(true, item);
        }
    }

    private void createContextMenu(FileMedia item) {
        ContextMenu menu = new ContextMenu();
        MenuItem menuItem;

        // Without a client session no entries are added, and the cell still gets an empty menu.
        if (item != null && ApplicationContext.getInstance().getClientSession() != null) {
            ClientSession s = ApplicationContext.getInstance().getClientSession();
            FileState state = item.getFileState();

            // Only the owner, meaning the owner UUID equals the session user's UUID, gets an
            // unshare entry, placed first and followed by a separator.
            if (item.getOwnerIdentityUuid().equals(s.getUserUuid())) {
                menu.getItems().add(createUnshareFile(item));
                menu.getItems().add(new SeparatorMenuItem());
            }

            switch (state) {
                case AVAILABLE:
                case AVAILABLE_PREVIOUS_FAILURE:
                case AVAILABLE_PREVIOUS_CANCELED:
                    menu.getItems().add(createDownloadItem(item));
                    menu.getItems().add(createDownloadAndOpen(item));
                    break;
                case DOWNLOADING:
                    menu.getItems().add(createCancelDownload(item));
                    break;
                case UPLOADED:
                    menuItem = createOpenFile(item);
                    menu.getItems().add(menuItem);
                    menuItem = createOpenContainingFolder(item);
                    menu.getItems().add(menuItem);
                    break;
                case UPLOADING:
                    menu.getItems().add(createOpenFile(item));
                    menu.getItems().add(createOpenContainingFolder(item));
                    menu.getItems().add(new SeparatorMenuItem());
                    // An upload in progress is cancelled through the same entry as a download,
                    // because both only set the item's canceled flag.
                    menu.getItems().add(createCancelDownload(item));
                    break;
                case DOWNLOADED:
                    menuItem = createOpenFile(item);
                    menu.getItems().add(menuItem);
                    menuItem = createOpenContainingFolder(item);
                    menu.getItems().add(menuItem);
                    menu.getItems().add(new SeparatorMenuItem());
                    menu.getItems().add(createDownloadAgain(item));
                    break;
                // Any other state gets the same download entries as AVAILABLE, and the state is
                // logged so it can be spotted.
                default:
                    menu.getItems().add(createDownloadItem(item));
                    menu.getItems().add(createDownloadAndOpen(item));
                    if ( LOGGER.isDebugEnabled() ) {
                        LOGGER.debug("Unhandled FileState " + state);
                    }
                    break;
            }
        }
        setContextMenu(menu);
    }

    private MenuItem createCancelDownload(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_cancel_download"));
        mi.setOnAction(event -> {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Cancel download is clicked on " + item.getLabel() + SPINSP + mCollaboration.getLabel());
            }
            FileMedia media = item;
            // Cancelling only marks the FileMedia as canceled; no transfer is stopped directly
            // here.
            media.setCanceled(true);
        });
        return mi;
    }

    private MenuItem createUnshareFile(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_unshare_file"));
        mi.setOnAction(event -> {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Unshare file clicked on: " + item.getLabel() + SPINSP + mCollaboration.getLabel());
            }
            // Unsharing is handed entirely to the invite manager; the menu is rebuilt only when
            // the cell's item is updated again.
            ApplicationContext.getInstance().getInviteManager().unshare(item);
        });
        return mi;
    }

    private MenuItem createOpenFile(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_open_file"));
        mi.setOnAction(event -> {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("open file is clicked on " + item.getLabel() + SPINSP + mCollaboration.getLabel());
            }
            FxUtils.openFile(new File(item.getLocalFile()));
        });
        return mi;
    }

    private MenuItem createOpenContainingFolder(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_open_containing_folder"));
        mi.setOnAction(event -> {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("open containing folder is clicked on " + item.getLabel() + SPINSP + mCollaboration.getLabel());
            }
            File f;
            // Opens the directory that holds the local copy, so a local file "reports/a.pdf" opens
            // "reports".
            FxUtils.openFile((f = new File(item.getLocalFile())).getParentFile());
        });
        return mi;
    }

    private MenuItem createDownloadItem(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_download"));
        mi.setOnAction(event -> {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("download item is clicked on " + item.getLabel() +SPINSP + mCollaboration.getLabel());
            }
            startFileDownload(false, item);
        });
        return mi;
    }

    private MenuItem createDownloadAndOpen(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_download_and_open"));
        mi.setOnAction(event -> {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("download and open is clicked on " + item.getLabel() + SPINSP + mCollaboration.getLabel());
            }
            startFileDownload(true, item);
        });
        return mi;
    }

    private MenuItem createDownloadAgain(FileMedia item) {
        MenuItem mi;
        (mi = new MenuItem()).textProperty().bind(LocaleManager.bindMessage(
                "menu_download_again"));
        mi.setOnAction(event -> {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("download again is clicked on " + item.getLabel() + SPINSP + mCollaboration.getLabel());
            }
            // Downloading again works like a plain download, and the user picks the target
            // location afresh.
            startFileDownload(false, item);
        });
        return mi;
    }
    /**
     * Shared end point of every download action: choose a target, check the file label against the
     * warning list, then start the transfer with or without an open-on-completion callback.
     */
    private void startFileDownload(boolean openOnDownload, FileMedia item) {
        if ( LOGGER.isDebugEnabled() ) {
            LOGGER.debug("startFileDownload is called with openOnDownload: " + openOnDownload);
        }
        FileChooser fc = new FileChooser();
        fc.setInitialFileName(item.getLabel());
        // The save dialog gets a new, unshown Stage as its owner; a null result means the user
        // cancelled, and nothing further happens.
        File file = fc.showSaveDialog(new Stage());
        if ( file == null ) {
            return;
        }
        // An existing target file only produces a debug message, and the flow continues unchanged.
        if ( file.exists() ) {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Showing FileDownloadConfirmation dialog since a file " +
                        "already exists at " +file.getAbsolutePath());
            }
        }
        // For a warned or blocked label, the download starts only inside the dialog's grant
        // listener, so it runs only if permission is granted.
        if ( FileWarningDialog.isWarnedOrBlocked(item.getLabel())) {
            Stage stage = AppController.getInstance().getMainStage();
            FileWarningDialog dialog = new FileWarningDialog(stage, FileTransferDirection.DOWNLOAD);
            AbstractDialog dlg = dialog ;
            dialog.setGrantListener((PermissionGrantedListener) () -> {
                // With openOnDownload true, FxUtils::openFile is passed as the completion
                // callback; otherwise null is passed and the file is only saved.
                ApplicationContext.getInstance().getInviteManager().download(item, file,
                        openOnDownload ? FxUtils::openFile : null);
            });
            dlg.show();
        } else {
            ApplicationContext.getInstance().getInviteManager().download(item, file,
                    openOnDownload ? FxUtils::openFile : null);
        }
    }
}
