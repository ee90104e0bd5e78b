/*
 * Builds list entries for the workspace's active incidents. get wraps each incident in a
 * ListNodeItem keyed by its net ID. create(item) turns an item into a card: it loads the
 * active-incident FXML, fixes the card's width, and connects its LeftActiveIncidentController to
 * the incident's context and the shared scroll listener.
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

public class LeftActiveListItemFactory implements ListNodeFactory<Incident>
{
    private final EdgeContext mEdgeContext;
    private final ScrollToListener mScrollToListener;

    public LeftActiveListItemFactory(EdgeContext edgeContext, ScrollToListener listener)
    {
        mEdgeContext = edgeContext;
        mScrollToListener = listener;
    }

    @Override
    public List<ListNodeItem<Incident>> get()
    {
        // Builds a new list on each call from the active incidents at that moment.
        return mEdgeContext.getWorkspaceContext().getActiveIncidents().stream()
                .map(this::create).collect(Collectors.toList());
    }

    private ListNodeItem<Incident> create(Incident incident)
    {
        return new ListNodeItem<>(incident.getIncidentNetId(), incident);
    }

    @Override
    public DisposableNode create(ListNodeItem<Incident> item) throws IOException
    {
        Incident incident = item.getItem();
        // When the workspace has no context for this net ID, the method returns null and builds no
        // card.
        IncidentContext context = mEdgeContext.getWorkspaceContext().getIncidentContext(incident.getIncidentNetId());
        if (context != null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/active_incident.fxml"));
            Region node = loader.load();
            // Setting min, pref and max to 300 fixes the card at exactly 300 pixels wide.
            node.setMinWidth(300);
            node.setPrefWidth(300);
            node.setMaxWidth(300);
            LeftActiveIncidentController controller = loader.getController();
            controller.setIncidentContext(context);
            controller.setScrollToListener(mScrollToListener);
            // The node is returned together with its controller, so the caller holds both.
            return new DisposableNode(node, controller);
        }
        return null;
    }
}
