/*
 * Keeps a reorderable list of incident rows in sync with the keyed items supplied by a pluggable
 * NodeFactory. reloadIncidents disposes and removes rows whose key is gone and inserts rows for
 * new keys at the top. Existing rows stay where they are, so the order the user set survives a
 * reload. Reloads follow setNodeFactory and event-bus events: limited-collaboration results,
 * invite or uninvite pushes for the identity, limited-collaboration update pushes and invitation
 * changes, each run on the FX thread through FxUtils.runLater. An empty label is shown only while
 * the list has no items.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetLimitedCollaborationsEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.invitation.InvitationsChangedEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;
import net.dalnovan.iws.ui.components.reorderablelist.ReorderableItem;
import net.dalnovan.iws.ui.components.reorderablelist.ReorderableListPane;
import net.dalnovan.iws.ui.controllers.tree.LeftHamburgerTreeHeaderController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class LeftIncidentListController<T> {
    private static final Logger LOGGER = LogManager.getLogger(LeftIncidentListController.class);

    // -- JAVAFX INTERFACE ----------------------------------------------------

    @FXML
    private Pane parent;

    @FXML
    private ReorderableListPane list;

    @FXML
    private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;

    @FXML
    private Label emptyLabel;

    // -- PRIVATE FIELDS ------------------------------------------------------

    private ApplicationContext mContext;
    /**
     * Null until setNodeFactory is called; reloads triggered by events before then do nothing.
     */
    private NodeFactory<T> mNodeFactory;
    /**
     * Optional; only the pending invitations tab sets one.
     */
    private ClickListener mClickedListener;

    // -- JAVAFX METHODS ------------------------------------------------------

    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        mContext.register(this);

        list.setOnMouseClicked(e -> mContext.getWorldUuid());

        list.getItems().addListener(new ListChangeListener<ReorderableItem>() {
            @Override
            public void onChanged(Change<? extends ReorderableItem> change) {
                // The listener fires only on later changes, hence the separate initial check
                // below.
                showEmptyLabel(change.getList().size() <= 0);
            }
        });
        showEmptyLabel(list.getItems().size() <= 0);

        // An event filter runs in the capture phase, so it sees presses on any child node before
        // that child can handle or consume them.
        parent.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            if (mClickedListener != null) {
                mClickedListener.onClicked();
            }
        });
    }

    // -- METHODS -------------------------------------------------------------

    public StringProperty headerTitleProperty() {
        return leftHamburgerTreeHeaderController.textProperty();
    }

    public StringProperty emptyLabelProperty() {
        return emptyLabel.textProperty();
    }

    public void setNodeFactory(NodeFactory<T> factory) {
        mNodeFactory = factory;
        reloadIncidents();
    }

    public void setListClickedListener(ClickListener clickedListener) {
        mClickedListener = clickedListener;
    }

    /**
     * Scrolls only when the node is not fully visible, so clicking an on-screen row does not move
     * the list.
     */
    public void scrollTo(Node node) {
        if (!list.isFullyVisible(node)) {
            list.scrollTo(node);
        }
    }

    /**
     * Matches rows to items by key in two nested passes, taking time proportional to rows times
     * items. For example, rows A and B with factory items B and C become: A disposed and removed,
     * B kept, C inserted at the top, giving C, B.
     */
    private void reloadIncidents() {
        if (mNodeFactory == null) {
            return;
        }

        List<KeyedItem<T>> items = mNodeFactory.loadItems();

        Iterator<ReorderableItem> iterator = list.getItems().iterator();

        while (iterator.hasNext()) {
            boolean found = false;
            ReorderableItem uppItem = iterator.next();

            for (KeyedItem<T> i : items) {
                if (i.getKey().equals(uppItem.getId())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                uppItem.dispose();
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being traversed.
                iterator.remove();
            }
        }

        for (KeyedItem<T> entry : items) {
            boolean found = false;

            for (ReorderableItem uppItem : list.getItems()) {
                if (uppItem.getId().equals(entry.getKey())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // A failed node creation skips only that item; it is still absent from the list,
                // so the next reload tries it again.
                try {
                    DisposableNode node = mNodeFactory.createNode(entry);
                    ReorderableItem reorderableItem = new ReorderableItem(node);
                    reorderableItem.setId(entry.getKey());
                    // Each new item goes to index 0, so new items arrive in reverse factory order:
                    // new X then Y end up as Y, X.
                    list.getItems().add(0, reorderableItem);
                } catch (IOException e) {
                    LOGGER.error("Unable to create node", e);
                }
            }
        }
    }

    private void showEmptyLabel(boolean show) {
        emptyLabel.setVisible(show);
        emptyLabel.setManaged(show);
    }

    // -- LISTENERS -----------------------------------------------------------

    @Subscribe
    public void onGetLimitedCollaborations(GetLimitedCollaborationsEvent event) {
        FxUtils.runLater(this::reloadIncidents);
    }

    @Subscribe
    public void onPushNotification(PushNotificationEvent event) {
        PushCategory category = event.getPushNotification().getCategory();
        PushAction action = event.getPushNotification().getAction();

        // Invitation added or removed for this identity
        if (category == PushCategory.IDENTITY && (action == PushAction.INVITE | action == PushAction.UNINVITE)) {
            FxUtils.runLater(this::reloadIncidents);
            return;
        }

        if (category == PushCategory.COLLABS_LIMITED && action == PushAction.UPDATE) {
            FxUtils.runLater(this::reloadIncidents);
        }
    }

    @Subscribe
    public void onChanged(InvitationsChangedEvent event) {
        FxUtils.runLater(this::reloadIncidents);
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        // Stops further reloads; the list keeps its current rows.
        ApplicationContext.getInstance().unregister(this);
    }

}
