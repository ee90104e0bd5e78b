/*
 * Offers an available update with update and not-now buttons. The candidate given to the
 * constructor serves two methods: getContentArea loads the layout and hands it to the layout's
 * controller, and onOkPressed starts an asynchronous download of that version through the update
 * manager. Declining and closing the window both lead to the login dialog.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.Application;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateAvailableDialog extends TitleDialogBase {

    private Logger LOGGER = LogManager.getLogger(UpdateAvailableDialog.class);
    private Stage mParent;
    private UpdateCandidate mCandidate;

    /**
     * Constructor
     *
     * @param parent the ui parent
     */
    public UpdateAvailableDialog(Stage parent, UpdateCandidate updateCandidate) {
        super(parent, TitleStyle.INFO);
        mParent = parent;
        mCandidate = updateCandidate;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        textPropertyOkButton(I18N.createStringBinding("button_update"));
        textPropertyCancelButton(I18N.createStringBinding("button_not_now"));
        textPropertyLargeTitle(I18N.createStringBinding("title_update_available"));
    }

    @Override
    public Node getContentArea() {
        // Stays null if the layout fails to load; the IOException is only logged at debug level
        // and the null is returned as the content.
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/update/update_available_dialog.fxml"));
            node = loader.load();
            // get controller
            UpdateAvailableController controller = loader.getController();
            // The controller exists only after load() has run, so the candidate can be handed over
            // only at this point.
            controller.setUpdateCandidate(mCandidate);
        }
        catch (IOException e) {
            LOGGER.debug("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(600, -1);
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("User selected to update the application to " + mCandidate.getVersion());
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // The update manager performs the download asynchronously, so this method returns as soon
        // as the download has been requested.
        edgeContext.getUpdateManager().asyncDownloadUpdate(mCandidate);
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("Cancel is pressed");
        super.onCancelPressed();
        // The login dialog is shown after the base cancel handling has run.
        ApplicationContext.get(Application.class).showLoginDialog(false);
    }

    @Override
    protected void onCloseRequest() {
        // Closing the window leads to the same login dialog as Cancel, but without running the
        // base cancel handler.
        ApplicationContext.get(Application.class).showLoginDialog(false);
    }
}
