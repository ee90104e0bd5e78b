/*
 * Question-style dialog that lets the user tick incidents and, on OK, invites one fixed endpoint
 * to each ticked incident. getContentArea loads the FXML layout and keeps its controller.
 * onOkPressed reads the ticked cells from that controller and looks up each incident's context by
 * its net id through the edge context. OK therefore depends on getContentArea having loaded
 * successfully first.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LegacyMapInviteDialog extends TitleDialogBase {

    private final Logger LOGGER = LogManager.getLogger(LegacyMapInviteDialog.class);
    /**
     * Fetched when the dialog is constructed and used in onOkPressed without a null check.
     */
    private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
    private final String mEndpointId;
    private LegacyMapInviteDialogController mController;

    public LegacyMapInviteDialog(Stage parent, String endpointId) {
        super(parent, TitleStyle.QUESTION);
        mEndpointId = endpointId;
    }

    @Override
    public Node getContentArea() {
        // On IOException the error is logged and null is returned, which leaves mController null.
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/legacy_map_invite_dialog.fxml"));
            node = loader.load();
            mController = loader.getController();
        } catch (IOException e) {
            LOGGER.error("Unable to load node", e);
        }

        return node;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        textPropertyTitle(I18N.createStringBinding("title_invite_endpoint_to_incident"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
    }

    @Override
    public void onOkPressed() {
        // Base OK handling runs before any invites are sent.
        super.onOkPressed();

        // The returned list holds every ticked cell, so one OK can invite the endpoint to several
        // incidents.
        List<LegacyMapInviteDialogController.IncidentCell> incidentCells = mController.getSelectedIncident();
        for (LegacyMapInviteDialogController.IncidentCell incidentCell : incidentCells) {
            Incident incident = incidentCell.getIncident();

            if (incident != null) {
                IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(incident.getIncidentNetId());
                // Incidents that have no context for their net id are skipped without a log entry.
                if (incidentContext != null) {
                    LOGGER.debug("Inviting endpoint: " + mEndpointId + " to " + incidentCell.getIncident().getIncidentNetId());
                    incidentContext.inviteEndpoint(mEndpointId);
                }
            }
        }
    }
}
