/*
 * Supplies LeftIncidentListController with the workspace's ghost incidents, each keyed by its
 * incident net id. For each one that has an incident context, it builds a fixed-width node from
 * the other-incident layout.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Region;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

public class LeftOtherListItemFactory implements ListNodeFactory<Incident> {
    private final EdgeContext mEdgeContext;

    public LeftOtherListItemFactory(EdgeContext edgeContext) {
        mEdgeContext = edgeContext;
    }

    @Override
    public List<ListNodeItem<Incident>> get() {
        // Called on every reload, so the items come fresh from the workspace each time rather than
        // from a cache.
        return mEdgeContext.getWorkspaceContext().getGhostIncidents()
                .stream()
                .map(this::create)
                .collect(Collectors.toList());
    }

    private ListNodeItem<Incident> create(Incident incident) {
        return new ListNodeItem<>(incident.getIncidentNetId(), incident);
    }

    @Override
    public DisposableNode create(ListNodeItem<Incident> item) throws IOException {
        Incident incident = item.getItem();

        IncidentContext context = mEdgeContext.getWorkspaceContext().getIncidentContext(incident.getIncidentNetId());

        // With no context for the net id, null is returned and the list controller leaves this
        // incident out until a later reload finds one.
        if (context != null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/other_incident.fxml"));
            Region node = loader.load();

            // Setting min, pref and max all to 300 pins the width regardless of content.
            node.setMinWidth(300);
            node.setPrefWidth(300);
            node.setMaxWidth(300);

            LeftOtherIncidentController controller = loader.getController();
            controller.setIncidentContext(context);

            return new DisposableNode(node, controller);
        }
        return null;
    }
}
