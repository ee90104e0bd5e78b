/*
 * Asks the user to confirm removing one incident member and, on OK, removes that member's endpoint
 * from the incident context. The member and context must be non-null, and the context must hold an
 * incident, when the dialog is shown.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.list.IncidentMemberController;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmRemoveMemberDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(IncidentMemberController.class);
    private IncidentMember mIncidentMember;
    private IncidentContext mIncidentContext;


    public ConfirmRemoveMemberDialog(Stage parent, IncidentContext context, IncidentMember incidentMember) {
        super(parent, TitleStyle.INFO);
        this.mIncidentMember = incidentMember;
        this.mIncidentContext = context;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        setCancelVisible(true);
        setOkVisible(true);

        // For agency "Fire" and name "Unit 7" this gives "Fire: Unit 7", which fills the message
        // with the incident net name.
        String endpoint = mIncidentMember.getAgency() + ": " + mIncidentMember.getName();
        String incident = mIncidentContext.getIncident().getIncidentNetName();
        textPropertyMessage(I18N.createStringBinding("message_are_you_sure_remove_from", endpoint, incident));

        textPropertyTitle(I18N.createStringBinding("title_remove_member"));
    }

    @Override
    public void onOkPressed() {
        // Listeners are notified and the dialog closed first; the removal still runs if a listener
        // throws, since those errors are caught and logged.
        super.onOkPressed();
        LOGGER.debug("Removing " + this.mIncidentMember.getEndpointId() + " from " + this.mIncidentMember.getIncidentNetId());
        this.mIncidentContext.removeEndpoint(mIncidentMember.getEndpointId());
    }
}
