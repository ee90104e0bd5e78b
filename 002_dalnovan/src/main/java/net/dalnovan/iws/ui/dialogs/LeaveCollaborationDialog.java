/*
 * Asks the user to confirm leaving a collaboration, naming it by its label in both the title and
 * the message. On OK it releases the collaboration's call through the app services cast to
 * CallController, leaves the collaboration, and only then closes the dialog through super.onOk.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeaveCollaborationDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(LeaveCollaborationDialog.class);
    private final Collaboration collaboration;
    private final ApplicationContext session = ApplicationContext.getInstance();

    public LeaveCollaborationDialog(Stage stage, final Collaboration collaboration) {
        super(stage, AlertType.INFO);
        this.collaboration = collaboration;
    }

    @Override
    public final void configure() {
        super.configure();
        setCancelEnabled(true);
        setTitleBinding(LocaleManager.bindMessage("title_leave_incident",
                collaboration.getLabel()));
        setMessageBinding(LocaleManager.bindMessage("label_leave_incident_are_you_sure",
                collaboration.getLabel()));
    }

    @Override
    public final void onOk() {
        if (logger.isDebugEnabled()) {
            logger.debug(("User decided to leave collaboration: " + collaboration.getLabel()));
        }
        // The cast throws ClassCastException if the app services object is not a CallController.
        // If this step or the leave call throws, super.onOk is never reached and the dialog stays
        // open.
        CallController callController = (CallController) session.getAppServices();
        callController.releaseCall(collaboration.getUuid());
        session.getClientSession().getCollaborationsManager().leaveCollaboration(collaboration.getUuid());
        super.onOk();
    }
}
