/*
 * Loads the help view from its FXML layout into a 1024 by 640 window and hands the controller an
 * optional selector. The title depends on whether SystemArgs reports a local instance. Closing the
 * window with its close button schedules the controller's destroy() through UiRunner.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpDialog extends BaseDialog {

    private Logger LOGGER = LogManager.getLogger(HelpDialog.class);
    private HelpDialogSelector mHelpSelector;
    private HelpDialogController mHelpDialogController;

    /**
     * HelpDialog Constructor with no help selector
     */
    public HelpDialog() {
    }

    /**
     * The selector goes to the controller as is, null included; with no parent stage, the dialog
     * is never centered over one.
     */
    public HelpDialog(HelpDialogSelector selector) {
        this.mHelpSelector = selector;
    }

    @Override
    protected StringBinding initializeTitleBarProperty() {
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        StringBinding stringBinding = null;

        // Without registered SystemArgs the binding stays null, and with initializeTitleBar left
        // as is the window gets no title.
        if (systemArgs != null) {
            if (systemArgs.isLocalInstance()) {
                stringBinding = I18N.createStringBinding("main_title_appliance_iws");
            } else {
                stringBinding = I18N.createStringBinding("main_title_edge_iws");
            }
        }

        return stringBinding;
    }

    @Override
    protected Parent getScene() {
        Parent node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/help_dialog.fxml"));
            node = loader.load();
            this.mHelpDialogController = loader.getController();
            this.mHelpDialogController.setHelpSelector(this.mHelpSelector);
        } catch (IOException e) {
            LOGGER.error("Unable to open help dialog", e);
        }
        return node;
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(1024, 640);
    }

    /**
     * Runs only on a window close request, after removal from the active dialogs and before
     * close(); calling close() directly skips it.
     */
    @Override
    protected void onCloseRequest() {
        super.onCloseRequest();
        UiRunner.run(() -> {
            // The controller is null if loading the layout failed.
            if (this.mHelpDialogController != null) {
                mHelpDialogController.destroy();
            }
        });
    }
}
