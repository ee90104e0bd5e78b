/*
 * Shows an overlay on a transparent stage, loaded from FXML with a reconnecting label and progress
 * indicator. getScene loads the layout and keeps its controller. close closes the base dialog
 * first and then has the controller remove the progress indicator. If loading fails, getScene
 * returns null and close skips the controller.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReconnectingDialog extends BaseDialog {

    private Logger LOGGER = LogManager.getLogger(ReconnectingDialog.class);
    private ReconnectingDialogController mController;

    public ReconnectingDialog(Stage parent) {
        super(parent);
    }

    @Override
    protected Parent getScene() {
        Parent parent = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/reconnecting_dialog.fxml"));
            parent = loader.load();
            mController = loader.getController();
        } catch (IOException e) {
            LOGGER.error("Unable to load reconnecting overlay", e);
        }

        return parent;
    }

    @Override
    protected StageStyle initializeStageStyle() {
        // A transparent stage has no window decorations and no background fill of its own.
        return StageStyle.TRANSPARENT;
    }

    @Override
    public void close() {
        super.close();
        if (mController != null) {
            mController.shutdown();
        }
    }

}
