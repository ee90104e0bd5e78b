/*
 * Confirms removing a member endpoint from an incident and, on OK, asks the incident context to
 * remove that member's endpoint id. The message reuses the "are you sure remove from" key used for
 * talkgroup removal. It is filled with the member's "agency: name" and the incident net name.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.incident.member.MembersListItemController;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmRemoveMemberDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(MembersListItemController.class);
    private IncidentMember mIncidentMember;
    private IncidentContext mIncidentContext;

    public ConfirmRemoveMemberDialog(Stage parent, IncidentContext context, IncidentMember incidentMember) {
        super(parent, TitleStyle.INFO);
        mIncidentMember = incidentMember;
        mIncidentContext = context;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        // Both buttons are made visible explicitly after the base setup.
        setCancelVisible(true);
        setOkVisible(true);

        String endpoint = mIncidentMember.getAgency()+ ": " + mIncidentMember.getName();
        String incident = mIncidentContext.getIncident().getIncidentNetName();

        textPropertyMessage(I18N.createStringBinding("message_are_you_sure_remove_from", endpoint, incident));
        textPropertyTitle(I18N.createStringBinding("title_remove_member"));
    }

    @Override
    public void onOkPressed() {
        // The base OK handling runs first and the removal follows, which is the opposite order
        // from the talkgroup removal dialog.
        super.onOkPressed();
        LOGGER.debug("Removing " + mIncidentMember.getEndpointId() + " from "+
                mIncidentMember.getIncidentNetId());
        mIncidentContext.removeEndpoint(mIncidentMember.getEndpointId());
    }
}
