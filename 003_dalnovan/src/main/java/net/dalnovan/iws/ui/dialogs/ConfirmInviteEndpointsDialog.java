/*
 * Confirms inviting a set of endpoints into one incident net and sends the invitations on OK. The
 * constructor keeps the endpoint ids and the incident net id, and each later step looks up the
 * incident context afresh from the workspace through getIncidentContext. getContentArea loads an
 * FXML list view and feeds it the endpoints resolved from the ids. dialogSetup titles the dialog
 * with the incident's net name.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmInviteEndpointsDialog extends TitleDialogBase {

    private Logger LOGGER = LogManager.getLogger(ConfirmInviteEndpointsDialog.class);
    /**
     * Endpoint ids to invite; they are also used to resolve the endpoints shown in the list.
     */
    private List<String> mEndpointIds;
    private String mIncidnetNetId;

    public ConfirmInviteEndpointsDialog(Stage parent, List<String> endpointId, String incidentNetId) {
        super(parent, TitleStyle.INFO);
        mEndpointIds = endpointId;
        mIncidnetNetId = incidentNetId;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        textPropertyCancelButton(I18N.createStringBinding("button_cancel"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        // If the incident is not found, the title is built with an empty name instead.
        IncidentContext incidentContext = getIncidentContext();
        String name = "";
        if (incidentContext != null) {
            name = incidentContext.getIncident().getIncidentNetName();
        }
        textPropertyTitle(I18N.createStringBinding("title_invite_endpoints_to", name));
    }

    @Override
    public Node getContentArea() {
        Node node = null;
        try {
            // Returns null when the FXML cannot be loaded; the error is only logged.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/confirm_invite_endpoints.fxml"));
            node = (Node) loader.load();
            ConfirmInviteEndpointsController controller = loader.getController();
            controller.setEndpoints(getEndpoints());
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(500, 400);
    }

    @Override
    public void onOkPressed() {
        // The base OK handling runs first, then one invite is sent per stored id. Nothing is sent
        // if the incident context can no longer be found.
        super.onOkPressed();
        IncidentContext incidentContext = getIncidentContext();
        if (incidentContext != null) {
            for (String endpoint: mEndpointIds) {
                incidentContext.inviteEndpoint(endpoint);
            }
        }
    }

    /**
     * Ids with no matching workspace endpoint are left out of the displayed list, so the list can
     * be shorter than the set invited on OK. For ids A, B and C where only B is unknown, two rows
     * appear but three invites go out.
     */
    private List<Endpoint> getEndpoints() {
        List<Endpoint> endpoints = new ArrayList<>();
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        for (String endpointId: mEndpointIds) {
            Endpoint endpoint = edgeContext.getWorkspaceContext().getEndpointById(endpointId);
            if (endpoint != null) {
                endpoints.add(endpoint);
            }
        }
        return endpoints;
    }

    private IncidentContext getIncidentContext() {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        return edgeContext.getWorkspaceContext().getIncidentContext(mIncidnetNetId);
    }
}
