/*
 * Lets the user pick the update channel. buildStage loads the selection layout, whose
 * UpdateChannelSelectionController preselects the stored channel. On OK the chosen channel is read
 * back from that controller and saved in the settings. In headless mode an asynchronous update
 * check is also started.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateChannelDialog extends TitleDialogBase {

    private static final Logger LOGGER = LogManager.getLogger(UpdateChannelDialog.class);
    /**
     * Set by buildStage; onOk relies on it, so the layout must have loaded first.
     */
    private UpdateChannelSelectionController channelController;

    public UpdateChannelDialog(Stage owner) {
        super(owner, AlertType.INFO);
    }

    @Override
    protected final void configure() {
        super.configure();
        setTitleBinding(LocaleManager.bindMessage("title_update_channel"));
        setCancelText(LocaleManager.bindMessage("button_cancel_label"));
        setOkText(LocaleManager.bindMessage("button_ok_label"));
    }

    @Override
    public final Node buildStage() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/update/update_selection_dialog.fxml"));
            node = loader.load();
            channelController = loader.getController();
        } catch (Exception e) {
            LOGGER.error("Unable to load node", e);
        }
        return node;
    }

    /**
     * The channel is stored before the check starts, so a check that reads the setting sees the
     * new choice. The check runs only when headless, as the update looper is started only then.
     * The dialog closes only after these calls return.
     */
    @Override
    public final void onOk() {
        // RELEASE comes back when neither beta nor alpha is selected.
        UpdateChannel updateChannel = channelController.getUpdateChannel();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Ok pressed on update selection, updating to: " + updateChannel);
        }

        ApplicationContext.getInstance().getSettings().setUpdateChannel(updateChannel);
        if (ApplicationContext.getInstance().getConfig().isHeadless()) {
            ApplicationContext.getInstance().getUpdateManager().asyncCheckForUpdate(true, false);
        }
        super.onOk();
    }
}
