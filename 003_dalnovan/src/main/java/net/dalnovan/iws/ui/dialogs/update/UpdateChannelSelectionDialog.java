/*
 * Wraps the channel selection layout in an info dialog. getContentArea loads the layout and keeps
 * its controller. onOkPressed then reads the chosen channel from that controller, stores it in
 * preferences and asks the update manager for a fresh check before the base OK handling runs.
 * Cancel keeps the base behaviour.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.update.UpdateChannel;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateChannelSelectionDialog extends TitleDialogBase {

    private Logger LOGGER = LogManager.getLogger(UpdateChannelSelectionDialog.class);
    /**
     * Set only by getContentArea; onOkPressed reads it, so the content must have been loaded
     * before OK is pressed.
     */
    private UpdateChannelSelectionController mController;

    public UpdateChannelSelectionDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        textPropertyTitle(I18N.createStringBinding("title_update_channel"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
    }

    @Override
    public Node getContentArea() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/update/update_selection_dialog.fxml"));
            node = loader.load();
            // get controller
            mController = loader.getController();
        }
        catch (Exception e) {
            // Any exception from loading is caught, not only IOException. The failure is logged at
            // error level and null is returned as the content.
            LOGGER.error("Unable to load node", e);
        }
        return node;
    }

    @Override
    public void onOkPressed() {
        UpdateChannel updateChannel = mController.getUpdateChannel();
        LOGGER.debug("Ok pressed on update selection, updating to: " + updateChannel);
        // save the update channel
        Preferences preferences = ApplicationContext.get(Preferences.class);
        if (preferences != null) {
            // Stored under section "update.config" and key "update.channel" as the enum's string
            // form. Nothing is saved when no Preferences instance is registered.
            preferences.setPreference("update.config", "update.channel", updateChannel.toString());
        }
        // trigger an update check
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            // The check is requested asynchronously, so the dialog can close right away. It is
            // skipped when no EdgeContext is registered.
            edgeContext.getUpdateManager().asyncCheckForUpdate(true, false);
        }
        // Base OK handling runs only after the preference has been saved and the check requested.
        super.onOkPressed();
    }
}
