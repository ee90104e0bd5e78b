/*
 * Confirms leaving an incident and calls leaveIncident on the stored incident context when OK is
 * pressed. The title names the incident net, and the message switches to talkgroup wording when
 * the incident is flagged as a talkgroup.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmLeaveIncidentDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(ConfirmLeaveIncidentDialog.class);
    private IncidentContext mIncidentContext;

    public ConfirmLeaveIncidentDialog(Stage parent, IncidentContext incidentContext) {
        super(parent, TitleStyle.INFO);
        mIncidentContext = incidentContext;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();

        setCancelVisible(true);
        Incident incident = mIncidentContext.getIncident();
        textPropertyTitle(I18N.createStringBinding("title_leave_incident", incident.getIncidentNetName()));
        // Both keys take the same net name argument; only the wording differs between a talkgroup
        // and a regular incident.
        if (incident.isTalkgroup()) {
            textPropertyMessage(I18N.createStringBinding("label_leave_talkgroup_are_you_sure", incident.getIncidentNetName()));
        } else {
            textPropertyMessage(I18N.createStringBinding("label_leave_incident_are_you_sure", incident.getIncidentNetName()));
        }
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("User decided to leave incident " + mIncidentContext.getIncident().getIncidentNetId());
        // Leaving happens before the base OK handling runs.
        mIncidentContext.leaveIncident();
        super.onOkPressed();
    }
}
