/*
 * Shows a fixed-size dial pad loaded from FXML, without the base dialog's OK and cancel buttons.
 * The incident context and endpoint id given to the constructor are passed to the
 * DialPadController right after loading, so that controller carries the work. The dialog itself
 * only supplies the title, size and content.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.DialPadController;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialPadDialog extends ButtonDialogBase {

    private Logger LOGGER = LogManager.getLogger(DialPadDialog.class);

    private IncidentContext mIncidentContext;
    private String mEndpointID;

    public DialPadDialog(Stage parent, IncidentContext incidentContext, String endpointId) {
        super(parent);
        mIncidentContext = incidentContext;
        mEndpointID = endpointId;
    }

    @Override
    protected boolean initializeResizeable() {
        // The window cannot be resized, so it keeps the 250 by 250 size from initialSize.
        return false;
    }

    @Override
    protected StringBinding initializeTitleBarProperty() {
        return I18N.createStringBinding("title_invite_tnic");
    }

    @Override
    public Node getContent() {
        Node root = null;

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/dial_pad.fxml"));
            // On an IOException the error is logged and null is returned as the content.
            root = loader.load();

            DialPadController controller = loader.getController();
            controller.setIncidentContext(mIncidentContext);
            controller.setEndpointID(mEndpointID);
        } catch (IOException e) {
            LOGGER.error("IOException is caught:", e);
        }
        return root;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        // Both buttons are hidden after the base setup runs, leaving only the dial pad content.
        setCancelVisible(false);
        setOkVisible(false);
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(250, 250);
    }

}
