package net.dalnovan.iws.ui.controllers.tree.items;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws.ui.controllers.tree.TreeContextMenus;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tree data for a favorite group shown in the items tree view.
 */
public class FavoriteItem implements TreeItemData {

    /**
     * Shared with other classes in this package.
     */
    static final Logger LOGGER = LogManager.getLogger(FavoriteItem.class);

    private final String favoriteName;

    /**
     * Main constructor for the favorite that sets the name of the favorite group for access through the getter.
     *
     * @param favoriteName              Name of the favorite group that is being collected
     */
    public FavoriteItem(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    @Override
    public final ClipboardContent getDragContent(TreeItem<TreeItemData> aTreeItem) {
        // Favorites never give drag content. The cell only starts drags for ENDPOINT items anyway.
        return null;
    }

    @Override
    public final Image getImage() {
        // No drag image; the cell never requests one for favorites.
        return null;
    }

    @Override
    public final String getName() {
        return favoriteName;
    }

    @Override
    public final String getUuid() {
        // The name doubles as the uuid, so two favorites with the same name share one id.
        return favoriteName;
    }

    @Override
    public final TreeItemType getType() {
        return TreeItemType.FAVORITE;
    }

    @Override
    public final ContextMenu getContextMenu(TreeView<TreeItemData> aTreeView, TreeItem<TreeItemData> aClickedItem) {
        // Menu contents come from TreeContextMenus, built fresh on each call.
        return TreeContextMenus.buildFavoriteContextMenu(aTreeView, aClickedItem);
    }

    @Override
    public final boolean isLeaf() {
        // Treated as a folder, so getOpenedOnScreen collects it while it is expanded.
        return false;
    }

}
