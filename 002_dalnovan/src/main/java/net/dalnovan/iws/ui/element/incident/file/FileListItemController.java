/*
 * Builds the visual for one file entry. create loads the FXML layout, takes its controller and
 * calls setup, which fills the name label. setup then calls updateFile to set the tooltip, the
 * state icon and the progress text. Each create call produces a new node and controller, and
 * nothing here listens for later changes to the FileMedia. The display therefore reflects the item
 * as it was when create ran.
 */
package net.dalnovan.iws.ui.element.incident.file;

import java.io.IOException;
import java.util.Date;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.Utils;
import net.dalnovan.eii.client.data.FileState;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileListItemController {
    private static final Logger LOGGER = LogManager.getLogger(FileListItemController.class);
    private FileMedia mFileMedia;

    @FXML
    private Label fileNameLabel;
    @FXML
    private ImageView iconImage;
    @FXML
    private Label percentLabel;

    public static Pair2<Parent, FileListItemController> create(FileMedia item) throws IOException {
        Parent parent;
        FXMLLoader loader = new FXMLLoader(FileListItemController.class.getResource(
                "/layout/incident/files/file_list_item.fxml"));
        parent = loader.load();
        FileListItemController controller = loader.getController();
        controller.setup(item);
        return new Pair2<>(parent, controller);
    }

    /**
     * A null item only logs a warning, leaving the labels and icon as the layout defines them.
     */
    private void setup(FileMedia item) {
        mFileMedia = item;
        if (mFileMedia != null) {
            fileNameLabel.setText(mFileMedia.getLabel());
            updateFile(item);
        } else {
            LOGGER.warn("IncidentFile is null trying to draw cell");
        }
    }

    private Tooltip getFileDetails(final FileMedia file) {
        String fileSizeStr = "";
        String date = "";
        // A zero or negative creation timestamp leaves the date text empty instead of showing the
        // epoch.
        if (file.getCreateTimestamp() > 0) {
            date = new Date(file.getCreateTimestamp()).toString();
        }
        fileSizeStr = Utils.getFileSizeString("" + file.getSize());
        ClientSession csession;
        String ownerStr = null;
        if ((csession = ApplicationContext.getInstance().getClientSession()) != null) {
            // The owner is shown as "organization: label" when the session's identity manager
            // resolves the UUID; with no session, no response or no identity, the raw owner UUID
            // is shown.
            EntityResponse response = csession.getIdentityManager().getEntity(file.getOwnerIdentityUuid());
            if ( response != null && response.getIdentity().isPresent() ) {
                Identity identity = response.getIdentity().get();
                ownerStr = identity.getOrganization() + ": " + identity.getLabel();
            }
        }
        if (ownerStr == null) {
            ownerStr = file.getOwnerIdentityUuid();
        }
        Tooltip tooltip;
        (tooltip = new Tooltip()).textProperty().bind(
                LocaleManager.bindMessage("tooltip_file_detail", file.getLabel(), ownerStr, fileSizeStr, date));
        return tooltip;
    }

    private void updateFile(FileMedia item) {
        mFileMedia = item;
        fileNameLabel.setTooltip(getFileDetails(item));
        FileState state = item.getFileState();
        // Both AVAILABLE_PREVIOUS states share the failure icon; an unlisted state leaves the
        // ImageView unchanged.
        switch (state) {
            case AVAILABLE:
                iconImage.setImage(new Image("/images/file_status/file_remote.png"));
                break;
            case DOWNLOADING:
                iconImage.setImage(new Image("/images/file_status/file_in_progress.png"));
                break;
            case DOWNLOADED:
                iconImage.setImage(new Image("/images/file_status/file_downloaded.png"));
                break;
            case UPLOADED:
                iconImage.setImage(new Image("/images/file_status/file_local.png"));
                break;
            case UPLOADING:
                iconImage.setImage(new Image("/images/file_status/file_uploading.png"));
                break;
            case AVAILABLE_PREVIOUS_CANCELED:
            case AVAILABLE_PREVIOUS_FAILURE:
                iconImage.setImage(new Image("/images/file_status/file_failed.png"));
                break;
            default:
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("UpdateFile called with no IncidentFile State or unknown: " + state);
                }
                break;
        }
        updateProgress(item);
    }

    /**
     * The parameter shadows the field of the same name, so this method reads only the item passed
     * in.
     */
    private void updateProgress(FileMedia mFileMedia) {
        int percent = mFileMedia.getPercent();
        FileState state = mFileMedia.getFileState();
        // Only show a percentage while a transfer is in progress
        if (percent >= 0 && percent <= 100 &&
                (state == FileState.UPLOADING || state == FileState.DOWNLOADING)) {
            // For example, 42 while DOWNLOADING shows "42%", while 42 in DOWNLOADED or a negative
            // value while UPLOADING shows an empty label.
            percentLabel.setText(percent + "%");
        } else {
            percentLabel.setText("");
        }
    }
}
