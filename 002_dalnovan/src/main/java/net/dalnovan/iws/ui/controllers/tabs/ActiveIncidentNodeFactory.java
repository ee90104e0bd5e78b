/*
 * Supplies the active-incident rows for a reorderable list. loadItems fetches the session's own
 * collaborations and wraps each in a KeyedItem keyed by its UUID. createNode turns one such item
 * into a laid-out row. Each row comes from an FXML layout whose controller receives the
 * collaboration and the shared ScrollTarget, so the row can ask the surrounding list to scroll to
 * it.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Region;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;

public final class ActiveIncidentNodeFactory implements NodeFactory<Collaboration> {

    private final ApplicationContext context;
    private final ScrollTarget scrollTarget;

    public ActiveIncidentNodeFactory(final ApplicationContext context, final ScrollTarget scrollTarget) {
        this.context = context;
        this.scrollTarget = scrollTarget;
    }

    @Override
    public final List<KeyedItem<Collaboration>> loadItems() {
        // An empty DeliveryType array is passed, so the request names no delivery types. The items
        // keep the order in which the manager returns them.
        return context.getClientSession().getCollaborationsManager().getMyCollaborations(new DeliveryType[0]).stream()
                .map(this::toItem)
                .collect(Collectors.toList());
    }

    private KeyedItem<Collaboration> toItem(final Collaboration collaboration) {
        return new KeyedItem<>(collaboration.getUuid(), collaboration);
    }

    /**
     * Creates the DisposableNode to display in the ReorderableList.
     *
     * @param item The item to display.
     *
     * @return The DisposableNode to display in the ReorderableList.
     *
     * @throws IOException If the layout cannot be loaded.
     */
    @Override
    public final DisposableNode createNode(final KeyedItem<Collaboration> item) throws IOException {
        final Collaboration collaboration = item.getValue();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/active_incident.fxml"));
        Region view = loader.load();
        // Min, preferred and max width are all 300, which fixes the row at exactly 300 pixels wide
        // whatever its content.
        view.setMinWidth(300);
        view.setPrefWidth(300);
        view.setMaxWidth(300);
        LeftActiveIncidentController controller = loader.getController();

        controller.setIncidentContext(collaboration);
        controller.setScrollToListener(scrollTarget);

        return new DisposableNode(view, controller);
    }
}
