/*
 * Supplies pending-invitation rows. loadItems reads the service runner's invitation records, and
 * createNode loads the pending-incident FXML at a fixed 300-pixel width and hands the record to
 * its controller.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Region;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.invitation.InvitationRecord;
import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;

public final class PendingIncidentNodeFactory implements NodeFactory<InvitationRecord> {

    private final ApplicationContext context;

    public PendingIncidentNodeFactory(final ApplicationContext context) {
        this.context = context;
    }

    @Override
    public final List<KeyedItem<InvitationRecord>> loadItems() {
        return context.getServiceRunner().getInvitations().stream()
                .map(this::toItem)
                .collect(Collectors.toList());
    }

    private KeyedItem<InvitationRecord> toItem(final InvitationRecord invitation) {
        // The key is the record's hashCode written in decimal, so a hashCode of -17 becomes the
        // key "-17". Records whose hashCode values match share a key.
        final String key = Integer.toString(invitation.hashCode());
        return new KeyedItem<>(key, invitation);
    }

    @Override
    public final DisposableNode createNode(final KeyedItem<InvitationRecord> item) throws IOException {
        final InvitationRecord invitation = item.getValue();
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/pending_incident.fxml"));

        Region view = loader.load();
        view.setMinWidth(300);
        view.setPrefWidth(300);
        view.setMaxWidth(300);
        LeftPendingIncidentController controller = loader.getController();

        // setIncidentInvitation also registers the controller as the record's status listener, so
        // the row restyles itself afterwards.
        controller.setIncidentInvitation(invitation);

        return new DisposableNode(view, controller);
    }
}
