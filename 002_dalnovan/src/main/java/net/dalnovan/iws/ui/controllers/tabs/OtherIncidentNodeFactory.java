/*
 * Supplies rows for the collaborations returned by getLimitedControl. loadItems keys each
 * collaboration by its UUID. createNode loads the other-incident FXML, fixes it at 300 pixels
 * wide, hands the collaboration to its controller, and pairs the view and controller in a
 * DisposableNode.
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

public final class OtherIncidentNodeFactory implements NodeFactory<Collaboration> {

    private final ApplicationContext context;

    public OtherIncidentNodeFactory(final ApplicationContext context) {
        this.context = context;
    }

    @Override
    public final List<KeyedItem<Collaboration>> loadItems() {
        return context.getClientSession().getCollaborationsManager().getLimitedControl(new DeliveryType[0]).stream()
                .map(this::toItem)
                .collect(Collectors.toList());
    }

    private KeyedItem<Collaboration> toItem(final Collaboration collaboration) {
        return new KeyedItem<>(collaboration.getUuid(), collaboration);
    }

    @Override
    public final DisposableNode createNode(final KeyedItem<Collaboration> item) throws IOException {
        final Collaboration collaboration = item.getValue();
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/other_incident.fxml"));

        Region view = loader.load();
        view.setMinWidth(300);
        view.setPrefWidth(300);
        view.setMaxWidth(300);
        LeftOtherIncidentController controller = loader.getController();

        // Unlike the active-incident rows, no ScrollTarget is passed here, so setCollaboration is
        // the controller's only setup call.
        controller.setCollaboration(collaboration);

        return new DisposableNode(view, controller);
    }
}
