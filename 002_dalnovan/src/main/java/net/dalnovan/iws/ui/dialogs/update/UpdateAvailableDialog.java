/*
 * Shows the available updates from an UpdateAvailableEvent and acts on the user's answer.
 * buildStage loads the layout and passes the event to UpdateAvailableController. OK starts an
 * asynchronous download of the chosen candidate. Cancel or closing shuts the application down when
 * the update is mandatory; otherwise it moves on to the next window.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateAvailableDialog extends TitleDialogBase {

    private static final Logger LOGGER = LogManager.getLogger(UpdateAvailableDialog.class);

    private final UpdateAvailableEvent event;
    private UpdateAvailableController controller3;

    public UpdateAvailableDialog(Stage owner, UpdateAvailableEvent event) {
        super(owner, AlertType.INFO);
        this.event = event;;
    }

    @Override
    protected final void configure() {
        super.configure();
        setOkText(LocaleManager.bindMessage("button_update"));
        // A mandatory update offers to exit the application instead of postponing.
        setCancelText(LocaleManager.bindMessage(event.isMandatory() ? "button_exit_app" : "button_not_now"));
        setTitleBinding(LocaleManager.bindMessage("title_update_available"));
    }

    @Override
    public final Node buildStage() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/update/update_available_dialog.fxml"));
            node = loader.load();
            controller3 = loader.getController();
            // On an IOException the failure is logged at debug level and null is returned, and
            // controller3 then stays unset.
            controller3.setUpdateCandidates(event);
        } catch (IOException e1) {
            LOGGER.debug("Unable to load fxml", e1);
        }
        return node;
    }

    @Override
    protected final Point2D getInitialPosition() {
        return new Point2D(600, -1);
    }

    @Override
    public final void onOk()  {
        UpdateCandidate candidate = controller3.getCandidate();
        // With several versions shown and none selected, a window-modal notice appears and this
        // dialog stays open for another choice.
        if (candidate == null) {
            MessageDialog dialog = new MessageDialog(getStage(), AlertType.INFO, Modality.WINDOW_MODAL);
            dialog.setTitleBinding(LocaleManager.bindMessage("title_update_no_selection"));
            dialog.setMessageBinding(LocaleManager.bindMessage("message_update_no_selection"));
            dialog.show();
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("User selected to update the logging to " + candidate.getVersion());
            }
            // The dialog is closed before the download is requested, and the mandatory flag is
            // passed on with the candidate.
            super.onOk();
            ApplicationContext.getInstance().getUpdateManager().asyncDownloadUpdate(candidate, event.isMandatory());
        }
    }

    @Override
    public final void onCancel() {
        LOGGER.debug("Cancel is pressed");
        super.onCancel();
        // Cancel makes the same decision as onClose: shutdown for a mandatory update, otherwise
        // the next window.
        if (event.isMandatory()) {
            ApplicationContext.getInstance().shutdown();
        } else {
            AppController.getInstance().showNextWindow();
        }
    }

    @Override
    protected final void onClose() {
        if (event.isMandatory()) {
            ApplicationContext.getInstance().shutdown();
        } else {
            AppController.getInstance().showNextWindow();
        }
    }
}
