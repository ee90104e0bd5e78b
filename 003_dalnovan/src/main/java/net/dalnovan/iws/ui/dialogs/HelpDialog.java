/*
 * Help window loaded from FXML at 1024 by 640, whose controller receives the optional
 * HelpDialogSelector. The title shows the application name from SystemArgs. Closing the window
 * schedules destruction of the controller through UiRunner.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpDialog extends BaseDialog {

    private Logger LOGGER = LogManager.getLogger(HelpDialog.class);
    /**
     * Null when the no-argument constructor is used; it is passed to the controller as is.
     */
    private HelpDialogSelector mHelpSelector;
    private HelpDialogController mHelpDialogController;

    public HelpDialog() {

    }

    public HelpDialog(HelpDialogSelector selector) {
        mHelpSelector = selector;
    }

    @Override
    protected StringBinding initializeTitleBarProperty() {
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        // Without registered SystemArgs, no title binding is returned.
        if (systemArgs == null) {
            return null;
        }
        return new StringBinding() {
            @Override
            protected String computeValue() {
                // The binding declares no dependencies, so the name is computed when first read
                // and is not refreshed on its own afterwards.
                return systemArgs.getVendor().getAppName(systemArgs);
            }
        };
    }

    @Override
    protected Parent getScene() {
        Parent node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/help_dialog.fxml"));
            node = loader.load();
            // Kept so that onCloseRequest can release it. It stays null if loading fails, which
            // the close handler checks.
            mHelpDialogController = loader.getController();
            mHelpDialogController.setHelpSelector(mHelpSelector);
        } catch (IOException e) {
            LOGGER.error("Unable to open help dialog", e);
        }
        return node;
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(1024, 640);
    }

    @Override
    protected void onCloseRequest() {
        super.onCloseRequest();
        // Destruction is queued through UiRunner rather than run inline, and happens after the
        // base close handling.
        UiRunner.run(() -> {
            if (mHelpDialogController != null) {
                mHelpDialogController.destroy();
            }
        });
    }
}
