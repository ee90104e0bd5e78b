/*
 * Confirmation dialog for inviting a list of entities into a collaboration. configure looks up the
 * collaboration to put its label in the title, and buildStage loads a view listing each entity,
 * resolved through the identity manager. onOk closes the dialog and then sends one invitation per
 * id. The entity ids and the collaboration id are fixed at construction.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InviteEndpointsDialog extends TitleDialogBase {

    private static final Logger logger = LogManager.getLogger(InviteEndpointsDialog.class);
    private List<String> entityIds;
    private String collaborationId;
    private ApplicationContext session = ApplicationContext.getInstance();

    public InviteEndpointsDialog(Stage stage, List<String> entityIds, String collaborationId) {
        super(stage, AlertType.INFO);
        this.entityIds = entityIds;
        this.collaborationId = collaborationId;
    }

    @Override
    protected final void configure() {
        super.configure();
        setCancelText(LocaleManager.bindMessage("button_cancel"));
        setOkText(LocaleManager.bindMessage("button_ok_label"));
        Collaboration collaboration = session.getClientSession().getCollaborationsManager().getCollaboration(collaborationId);
        // Falls back to an empty label when the collaboration is not found, so the title still
        // renders.
        String label = "";
        if (collaboration != null) {
            label = collaboration.getLabel();
        }
        setTitleBinding(LocaleManager.bindMessage("title_invite_endpoints_to",
                label));
    }

    @Override
    public final Node buildStage() {
        // Returns the loaded view, or null after logging if the FXML cannot be loaded. Each id is
        // looked up on its own, and the entities are passed to the controller in the same order as
        // entityIds.
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/confirm_invite_endpoints.fxml"));
            node = loader.load();
            ConfirmInviteEndpointsController controller = loader.getController();
            List endpoints = new ArrayList<>();
            for (String id : entityIds) {
                endpoints.add(session.getClientSession().getIdentityManager().getEntity(id));
            }
            controller.setEndpoints(endpoints);
        } catch (IOException e1) {
            logger.error("Unable to load fxml", e1);
        }

        return node;
    }

    @Override
    protected final Point2D getInitialPosition() {
        // AbstractDialog uses these values as the scene's width and height, giving a 500 by 400
        // scene.
        return new Point2D(500, 400);
    }

    @Override
    public final void onOk() {
        // Invitations go out after the dialog has closed, with one call per id: two ids produce
        // two invitations, and a duplicate id is sent twice.
        super.onOk();
        for (String id : entityIds) {
            session.getClientSession().getCollaborationsManager().inviteEntity(collaborationId, id);
        }
    }
}
