/*
 * Window-modal confirmation for logging out. OK asks the registered EdgeContext to log out and
 * cancel only logs the choice; both then hand control back to the base dialog handlers.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmLogoutDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(ConfirmLogoutDialog.class);

    public ConfirmLogoutDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();

        setCancelVisible(true);

        textPropertyTitle(I18N.createStringBinding("title_logout"));
        textPropertyMessage(I18N.createStringBinding("label_logout_edge_app"));
    }

    @Override
    protected Modality initializeModality() {
        // Blocks input only to its owner window, not to the whole application.
        return Modality.WINDOW_MODAL;
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("User chose to 'LOGOUT' of application...");
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // The EdgeContext is looked up when OK is clicked, and logout is requested before the base
        // OK handling runs.
        edgeContext.logout();
        super.onOkPressed();
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("User canceled 'LOGOUT'");
        super.onCancelPressed();
    }
}
