/*
 * Supplies LeftIncidentListController with the workspace's pending invitations. For each one it
 * builds a fixed-width node from the pending-incident layout and wires its
 * LeftPendingIncidentController to the invitation.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Region;

import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;

public class LeftPendingListItemFactory implements ListNodeFactory<IncidentInvitation> {
    private final EdgeContext mEdgeContext;

    public LeftPendingListItemFactory(EdgeContext edgeContext) {
        mEdgeContext = edgeContext;
    }

    @Override
    public List<ListNodeItem<IncidentInvitation>> get() {
        return mEdgeContext.getWorkspaceContext().getPendingIncidents()
                .stream()
                .map(this::create)
                .collect(Collectors.toList());
    }


    private ListNodeItem<IncidentInvitation> create(IncidentInvitation invitation) {
        // The id is the invitation's hashCode in decimal; because reloadIncidents matches by id,
        // an invitation keeps its node only while its hashCode stays the same between calls to
        // get.
        String id = Integer.toString(invitation.hashCode());
        return new ListNodeItem<>(id, invitation);
    }

    @Override
    public DisposableNode create(ListNodeItem<IncidentInvitation> item) throws IOException {
        IncidentInvitation invite = item.getItem();

        // This factory never returns null; a failed layout load surfaces as IOException, which the
        // list controller logs.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/pending_incident.fxml"));
        Region node = loader.load();

        node.setMinWidth(300);
        node.setPrefWidth(300);
        node.setMaxWidth(300);

        LeftPendingIncidentController controller = loader.getController();
        controller.setIncidentInvitation(invite);

        return new DisposableNode(node, controller);
    }
}
