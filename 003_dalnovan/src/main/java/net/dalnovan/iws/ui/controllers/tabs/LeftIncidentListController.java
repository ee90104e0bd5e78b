/*
 * Keeps a reorderable JavaFX list of incident-related nodes in step with the backend, for whatever
 * item type its ListNodeFactory supplies. Once the factory is set, and again on each subscribed
 * incident or invitation event or own-member event, reloadIncidents asks the factory for the
 * current items and diffs them against the list by string id. Stale nodes are disposed and new
 * ones are built. A reconnect clears and rebuilds the whole list, while reconnecting only clears
 * it. An empty label shows whenever the list has no items, and any mouse press inside the parent
 * is reported to an optional ListClickedListener.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;
import net.dalnovan.iws.ui.components.reorderablelist.ReorderableItem;
import net.dalnovan.iws.ui.components.reorderablelist.ReorderableListPane;
import net.dalnovan.iws.ui.controllers.tree.LeftHamburgerTreeHeaderController;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeftIncidentListController<T> implements EventListener {
    private static final Logger LOGGER = LogManager.getLogger(LeftIncidentListController.class);

    @FXML private Pane parent;
    @FXML private ReorderableListPane list;
    @FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;
    @FXML private Label emptyLabel;

    private EdgeContext mEdgeContext;

    /**
     * Supplies both the current items and the nodes that show them; reloadIncidents does nothing
     * while this is null.
     */
    private ListNodeFactory<T> mNodeFactory;
    /**
     * Optional; while null, presses on the parent are ignored.
     */
    private ListClickedListener mClickedListener;

    @FXML
    private void initialize() {
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        // Registering here lets events arrive before setNodeFactory; their reloads return at once
        // until a factory exists.
        mEdgeContext.addEventLisntener(this);

        list.setOnMouseClicked(event -> mEdgeContext.getWorkspaceContext());

        // Show the empty label while the list has no items
        list.getItems().addListener((ListChangeListener<ReorderableItem>) c -> showEmptyLabel(c.getList().size() <= 0));
        // The change listener reacts only to later changes, so the starting state is applied once
        // here.
        showEmptyLabel(list.getItems().size() <= 0);

        // An event filter runs in the capture phase, before children see the press, so the
        // listener fires even when a child consumes the event.
        parent.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            if (mClickedListener != null) {
                mClickedListener.onClicked();
            }
        });
    }

    public StringProperty headerTitleProperty() {
        return leftHamburgerTreeHeaderController.textProperty();
    }

    public StringProperty emptyLabelProperty() {
        return emptyLabel.textProperty();
    }

    public void setNodeFactory(ListNodeFactory<T> nodeFactory) {
        // Reloads straight away so a newly set factory fills the list without waiting for a
        // backend event.
        mNodeFactory = nodeFactory;
        reloadIncidents();
    }

    public void setListClickedListener(ListClickedListener listClickedListener) {
        mClickedListener = listClickedListener;
    }

    public void scrollTo(Node node) {
        // Leaves the viewport where it is when the node is already fully in view.
        if (!list.isFullyVisible(node)) {
            list.scrollTo(node);
        }
    }

    /**
     * Diffs in two passes by id and never rebuilds an item whose id is still present, so kept
     * nodes stay where they are in the list.
     */
    private void reloadIncidents() {
        if (mNodeFactory == null) {
            return;
        }
        List<ListNodeItem<T>> incidents = mNodeFactory.get();

        // Removal goes through the iterator so the list can shrink while it is walked; each
        // dropped item is disposed before it leaves.
        Iterator<ReorderableItem> itemIterator = list.getItems().iterator();
        while(itemIterator.hasNext()) {
            ReorderableItem item = itemIterator.next();
            boolean has = false;
            for (ListNodeItem<?> incident : incidents) {
                if (incident.getId().equals(item.getId())) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                item.dispose();
                itemIterator.remove();
            }
        }

        // Each new item is inserted at index 0, so new items land above the kept ones in reverse
        // factory order; for example, factory items A then B on an empty list give B, A.
        for (ListNodeItem<T> nodeItem : incidents) {
            boolean has = false;
            for (ReorderableItem item : list.getItems()) {
                if (item.getId().equals(nodeItem.getId())) {
                    has = true;
                }
            }
            // An item is added only when no current entry shares its id, so a duplicate id in the
            // factory list produces a single node.
            if (!has) {
                try {
                    DisposableNode node = mNodeFactory.create(nodeItem);
                    // A factory may return null, as the other-incident factory does when no
                    // incident context exists; that item is not shown and is tried again on the
                    // next reload.
                    if (node != null) {
                        ReorderableItem item = new ReorderableItem(node);
                        item.setId(nodeItem.getId());
                        list.getItems().add(0, item);
                    }
                } catch (IOException e) {
                    // A failed load is logged and the loop carries on with the remaining items.
                    LOGGER.error("Unable to create node", e);
                }
            }
        }
    }

    private void clearAll() {
        Iterator<ReorderableItem> itemIterator = list.getItems().iterator();
        while(itemIterator.hasNext()) {
            ReorderableItem item = itemIterator.next();
            item.dispose();
            itemIterator.remove();
        }
    }

    private void showEmptyLabel(boolean show) {
        emptyLabel.setVisible(show);
        // Toggling managed as well keeps the hidden label from reserving layout space.
        emptyLabel.setManaged(show);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case IncidentAddedEvent:
            case IncidentRemovedEvent:
            case InvitationAddedEvent:
            case InvitationMissedEvent:
            case InvitationCanceledEvent:
            case InvitationRemoveMissedEvent:
                UiRunner.run(this::reloadIncidents);
                break;
            case MemberUpdatedEvent: {
                MemberUpdatedEvent updatedEvent = (MemberUpdatedEvent) event;
                // Only member events about this client's own endpoint trigger a reload; changes to
                // other members are ignored here.
                if (updatedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId())) {
                    UiRunner.run(this::reloadIncidents);
                }
                 break;
            }
            case MemberRemovedEvent: {
                MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
                if (removedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId())) {
                    UiRunner.run(this::reloadIncidents);
                }
                break;
            }
            case LogoutEvent:
                // After logout the controller stops listening and leaves the list as it is.
                mEdgeContext.removeEventListener(this);
                break;
            case SessionStatusEvent: {
                SessionStatusEvent statusEvent = (SessionStatusEvent) event;
                // RECONNECTED clears before reloading so every node is rebuilt, even those whose
                // ids survived; RECONNECTING only empties the list, and any other status changes
                // nothing.
                if (SessionStatusEvent.Status.RECONNECTED.equals(statusEvent.getStatus())) {
                    UiRunner.run(()->{
                        clearAll();
                        reloadIncidents();
                    });
                } else if (SessionStatusEvent.Status.RECONNECTING.equals(statusEvent.getStatus())) {
                    UiRunner.run(this::clearAll);
                }
                break;
            }
            default:
                LOGGER.warn("Unhandled event: " + event.getEventType());
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // Ten types are subscribed, and each one has a case in onEvent.
        List<EventType> eventTypes = new ArrayList<>(12);
        eventTypes.add(EventType.IncidentAddedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.MemberUpdatedEvent);
        eventTypes.add(EventType.MemberRemovedEvent);

        eventTypes.add(EventType.InvitationAddedEvent);
        eventTypes.add(EventType.InvitationMissedEvent);
        eventTypes.add(EventType.InvitationCanceledEvent);
        eventTypes.add(EventType.InvitationRemoveMissedEvent);

        eventTypes.add(EventType.LogoutEvent);
        eventTypes.add(EventType.SessionStatusEvent);
        return eventTypes;
    }
}
