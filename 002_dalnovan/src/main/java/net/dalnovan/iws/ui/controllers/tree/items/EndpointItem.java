package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.TreeContextMenus;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tree data wrapping a SelectorItem. It is always a leaf and the only type whose cells start a
 * drag.
 */
public class EndpointItem implements TreeItemData {
    private static final Logger LOGGER = LogManager.getLogger(EndpointItem.class);

    private final SelectorItem selectorItem;

    /**
     * Main constructor for the selector item. Takes the selector item and makes it accessible to fill all field data.
     *
     * @param selectorItem              The endpoint's selector item: name, avatar, presence, etc.
     */
    public EndpointItem(SelectorItem selectorItem) {
        this.selectorItem = selectorItem;
    }

    /**
     * Accesses the selector item that was passed in on creation.
     *
     * @return              The selector item that was set from construction time.
     */
    public final SelectorItem getSelectorItem() {
        return selectorItem;
    }

    @Override
    public final ClipboardContent getDragContent(TreeItem<TreeItemData> aTreeItem) {
        final List<String> endpoints;
        final String[] endpointUuids;

        // collect list of endpoints available
        endpoints = TreeContextMenus.collectEndpoints(aTreeItem, new ArrayList<>());
        endpointUuids = endpoints.toArray(new String[0]);

        // ensure that at least one endpoint was collected
        if (endpointUuids.length == 0) {
            return null;
        }

        // prepare content to be dragged
        return EndpointDragSerializer.createInviteContent(endpointUuids);
    }

    @Override
    public final Image getImage() {
        // The drag image is built from the endpoint's label and avatar.
        return ImageLoader.endpointDragImage(selectorItem.getLabel(), selectorItem.getAvatar());
    }

    @Override
    public final String getName() {
        return selectorItem.getLabel();
    }

    @Override
    public final String getUuid() {
        return selectorItem.getUuid();
    }

    @Override
    public final TreeItemType getType() {
        return TreeItemType.ENDPOINT;
    }

    @Override
    public final ContextMenu getContextMenu(TreeView<TreeItemData> aTreeView, TreeItem<TreeItemData> aClickedItem) {
        MenuItem item;
        final ContextMenu menu;

        menu = new ContextMenu();

        // invite endpoint
        if (ApplicationContext.getInstance().getClientSession().hasUserRole(TokenId.UserRole.ROLE_INCIDENT_CREATOR)) {
            item = TreeContextMenus.createInviteItem(aClickedItem);
            menu.getItems().add(item);
        }

        // has geolocation?
        for (Presence presence : selectorItem.getPresence()) {
            if (presence.isHasGeolocation()) {
                item = TreeContextMenus.createFindOnMapItem(this);
                menu.getItems().add(item);
                break;
            }
        }

        // separate really important selections
        menu.getItems().add(new SeparatorMenuItem());

        // expand all
        item = TreeContextMenus.createExpandAllItem(aTreeView);
        // The menu is built fresh on each call, so role and presence changes show on the next cell
        // update.
        menu.getItems().add(item);

        // collapse all
        item = TreeContextMenus.createCollapseAllItem(aTreeView);
        menu.getItems().add(item);

        menu.getItems().add(TreeContextMenus.createRefreshItem(aTreeView));

        return menu;
    }

    @Override
    public final boolean isLeaf() {
        // Always a leaf, so getOpenedOnScreen never collects endpoint items.
        return true;
    }

    @Override
    public final List<Presence> getAvailability() {
        // Returns the selector item's list instead of the shared empty default.
        return selectorItem.getPresence();
    }

}
