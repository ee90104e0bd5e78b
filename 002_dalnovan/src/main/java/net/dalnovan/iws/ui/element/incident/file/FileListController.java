/*
 * Lists the files shared in one collaboration and lets the user share another through a file
 * chooser. create loads the FXML, whose initialize registers on the event bus and wires the share
 * button, cell factory and focus listeners. setup then fills mList from the invite manager and
 * binds it to the ListView. Share, download, progress, unshare, push and media-fetch events update
 * mList in FxUtils.runLater tasks. mShowingUuids records which media ids have been listed, so a
 * media fetch with unseen file shares can play a sound. Whenever the list or button holds focus,
 * the file manager's state for the collaboration is cleared.
 */
package net.dalnovan.iws.ui.element.incident.file;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.media.FileDownloadedEvent;
import net.dalnovan.eii.client.event.media.FileSharedEvent;
import net.dalnovan.eii.client.event.media.FileUnsharedEvent;
import net.dalnovan.eii.client.event.media.FileUpdateEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.FileSharing;
import net.dalnovan.iws.ui.dialogs.FileWarningDialog;
import net.dalnovan.iws.ui.dialogs.PermissionGrantedListener;
import net.dalnovan.iws.ui.dialogs.FileTransferDirection;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.ExpandBarContentController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.AppController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class FileListController implements ExpandBarContentController {
    private static final Logger LOGGER = LogManager.getLogger(FileListController.class);

    /**
     * Backing list for listView; every change after setup is made inside an FxUtils.runLater task.
     */
    private final ObservableList<FileMedia> mList = FXCollections.observableArrayList();
    @FXML
    private ListView<FileMedia> listView;
    @FXML
    private Button shareButton;
    private ApplicationContext mContext;
    private Collaboration mCollaboration;
    /**
     * Grows on every reload through addAll and shrinks only when an unshare removes a listed item.
     */
    private final Set<String> mShowingUuids = new HashSet<>();
    private FileSharing mFileManager;
    /**
     * Focus of the list and of the button are tracked separately; either one being true counts as
     * focused.
     */
    private boolean mListviewFocus;
    private boolean mButtonFocus;

    public static Pair2<Parent, FileListController> create(Collaboration collaboration) throws IOException {
        var resource = "/layout/incident/files/file_list.fxml";
        FXMLLoader fxmlLoader = new FXMLLoader(FileListController.class.getResource(resource));
        Parent fileListContent = fxmlLoader.load();

        FileListController controller = fxmlLoader.getController();
        controller.setup(collaboration);

        Pair2<Parent, FileListController> pair = new Pair2<>(fileListContent, controller);
        return pair;
    }

    @FXML
    private void initialize() {
        // initializing members
        mContext = ApplicationContext.getInstance();
        mContext.register(this);

        // UI initializes

        shareButton.textProperty().bind(LocaleManager.bindMessage("button_share"));

        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(LocaleManager.bindMessage("tooltip_file_share"));
        shareButton.setTooltip(tooltip);
        shareButton.setOnAction(e -> shareFileClicked());

        // mCollaboration is read when a cell is created, not here; during initialize it is still
        // null because setup runs after load.
        listView.setCellFactory(param -> new FileListItemCell(listView, mCollaboration));

        listView.requestFocus();

        // Each focus change recomputes the combined focus, and gaining focus on either control
        // triggers checkFocus.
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
     * Opens a file chooser on the main stage. Files flagged by FileWarningDialog are shared only
     * after the user grants permission in an upload warning; other files are shared at once.
     */
    private void shareFileClicked() {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("File share button was click on " + mCollaboration.getLabel());
        FileChooser fileChooser = new FileChooser();
        Stage stage = AppController.getInstance().getMainStage();
        File selectedFile = fileChooser.showOpenDialog(stage);
        // A cancelled chooser returns null, and nothing is shared.
        if (selectedFile == null) {
            return;
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("sharing " + selectedFile.getAbsolutePath() + " to " + mCollaboration.getLabel());

        if (FileWarningDialog.isWarnedOrBlocked(selectedFile.getAbsolutePath())) {
            FileWarningDialog dialog = new FileWarningDialog(stage, FileTransferDirection.UPLOAD);
            dialog.setGrantListener((PermissionGrantedListener) () -> {
                mContext.getInviteManager().shareFile(mCollaboration.getUuid(), selectedFile);
            });
            dialog.show();
        } else {
            mContext.getInviteManager().shareFile(mCollaboration.getUuid(), selectedFile);
        }
    }

    /**
     * mFileManager is null until setup runs, so focus changes before then clear nothing.
     */
    private void checkFocus() {
        // the list view or the share button has focus
        if (mFileManager != null && hasFocus()) {
            mFileManager.clearCollaboration(mCollaboration.getUuid());
        }
    }

    private boolean hasFocus() {
        if (mListviewFocus || mButtonFocus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param collaboration the collab and corresponding view to set up
     */
    public void setup(Collaboration collaboration) {
        // start up members
        this.mCollaboration = collaboration;
        // Must run after FXML loading, since it uses mContext from initialize and the injected
        // listView.
        mFileManager = mContext.getInviteManager();
        List<FileMedia> files = mFileManager.getFileMedia2(mCollaboration.getUuid());
        // Seeds both the list and the shown-id set from the file manager's current media for this
        // collaboration.
        mList.setAll(files);
        mShowingUuids.addAll(mList.stream().map(f -> f.getMediaUuid()).toList());
        listView.setItems(mList); // based on the data we populate the view
    }

    /**
     * @param media the media item that was updated
     */
    private void updateMediaItem(FileMedia media) {
        // The collaboration filter runs on the caller's thread; the search and replace run later
        // through FxUtils.runLater.
        if (!media.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            // not for this collaboration
            return;
        }
        FxUtils.runLater(() -> {
            // Linear search by media id; i ends at mList.size() when nothing matches. For example,
            // with ids [a, b], an update for b replaces index 1, while one for c is appended at
            // index 2 and c is recorded as shown.
            int i = 0;
            while (i < mList.size()) {
                final FileMedia listItem = mList.get(i);
                if (listItem.getMediaUuid().equals(media.getMediaUuid())) {
                    // found our item
                    break;
                }
                i++;
            }
            if (i < mList.size()) {
                // found the item in our list
                mList.set(i, media);
            } else {
                // item wasnt found so must add it
                mList.add(media);
                mShowingUuids.add(media.getMediaUuid());
            }
        });
    }

    @Override
    public void dispose() {
        // Only unregisters from the event bus; the list and shown ids are left as they are.
        mContext.unregister(this);
    }

    @Override
    public void setDisabled(boolean disabled) {

    }

    @Subscribe
    public void onFileShared(FileSharedEvent event) {
        if (!event.hasError()) {
            // Failed shares leave the list untouched.
            updateMediaItem(event.getFileMedia());
        }
    }

    @Subscribe
    public void onFileDownloaded(FileDownloadedEvent event) {
        if (!event.hasError()) {
            updateMediaItem(event.getFileMedia());
        }
    }

    /**
     * @param event file progress event.
     */
    @Subscribe
    public void onFileProgress(FileUpdateEvent event) {
        // Progress events carry no error check, so every one replaces or appends its item.
        updateMediaItem(event.getFileMedia());
    }

    @Subscribe
    public void onFileUnshared(FileUnsharedEvent event) {
        // An error passes only with code 404, so an unshare that fails because the file is already
        // gone still removes it locally. Any other error returns.
        if (event.hasError() && event.getError().getCode() != 404) {
            return;
        }
        if (!event.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            return;
        }
        // unshare event
        String fileUuid = event.getFileUuid();
        // Removes the first item whose media id matches and forgets that id; when nothing matches,
        // both collections stay unchanged.
        FxUtils.runLater(() -> {
            // looking for this file in the list
            int i = 0;
            while (i < mList.size()) {
                if (mList.get(i).getMediaUuid().equals(fileUuid)) {
                    break;
                }
                i++;
            }
            if (i < mList.size()) {
                mList.remove(i);
                mShowingUuids.remove(fileUuid);
            }
        });
    }

    @Subscribe
    public void onPush(PushNotificationEvent event) {
        // Only COLLAB_MEDIA pushes for this collaboration cause a full reload from the file
        // manager, and the reloaded ids are added to the shown set.
        if (mCollaboration.getUuid().equals(event.getPushNotification().getDetails().getCollaborationUuid())) {
            var category = event.getPushNotification().getCategory();
            if (category == PushCategory.COLLAB_MEDIA) {
                FxUtils.runLater(() -> {
                    mList.setAll(mFileManager.getFileMedia2(mCollaboration.getUuid()));
                    mShowingUuids.addAll(mList.stream().map(f -> f.getMediaUuid()).toList());
                });
            }
        }
    }

    /**
     * Handles an incoming get collaboration media event.
     *
     * @param event media fetch event we just encountered.
     */
    @Subscribe
    public void onMedia(GetCollaborationMediaEvent event) {
        // Events that arrive before setup are ignored, because there is no collaboration to match
        // yet.
        if (mCollaboration == null) {
            return;
        }
        if (!event.hasError() && event.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            FxUtils.runLater(() -> {
                // The sound plays only if the event holds at least one FILE_SHARE media whose id
                // is not yet shown and the invite manager reports the collaboration as shared. One
                // new file-share id triggers it; only already-shown ids do not.
                boolean isNewContent = false;
                for (Media media : event.getMedia()) {
                    if (media.getMediaType() == Media.Type.FILE_SHARE && !mShowingUuids.contains(media.getUuid())) {
                        isNewContent = true;
                        break;
                    }
                }
                if (isNewContent && mContext.getInviteManager().isShared(event.getCollaborationUuid())) {
                    mContext.playSound("sounds/newmsg.wav");
                }
                // Reloads from the file manager rather than from the event's media, then marks the
                // reloaded ids as shown so the same files do not sound again.
                mList.setAll(mFileManager.getFileMedia2(mCollaboration.getUuid()));
                mShowingUuids.addAll(mList.stream().map(f -> f.getMediaUuid()).toList());
            });
        }
    }
}
