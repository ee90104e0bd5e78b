/*
 * Fills the missed-invitation alert's labels from an Invitation: the sender as "agency: name", the
 * incident net name and a time string. Each label is bound to a localized string binding that
 * takes the value as its argument, so the text follows locale changes.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws.application.I18N;

public class AlertMissedInviteController {

    @FXML
    private Label missedIncidentFromLabel;

    @FXML
    private Label missedIncidentNameLabel;

    @FXML
    private Label missedIncidentTimeLabel;

    @FXML
    private Label missedIncidentLabel;

    @FXML
    private void initialize() {
    }

    /**
     * The time shown is when this method runs (a new Date), not a time carried by the invitation,
     * so it should be called as soon as the alert is built.
     */
    public void setInvitation(Invitation invitation) {
        Endpoint endpoint = invitation.getInvitingEndpoint();
        String endpointName = endpoint.getAgency() + ": " + endpoint.getName();
        missedIncidentFromLabel.textProperty().bind(I18N.createStringBinding("label_from", endpointName));
        missedIncidentNameLabel.textProperty().bind(I18N.createStringBinding("label_name",
                invitation.getIncident().getIncidentNetName()));
        missedIncidentTimeLabel.textProperty().bind(I18N.createStringBinding("label_time",
                new Date().toString()));
    }
}
