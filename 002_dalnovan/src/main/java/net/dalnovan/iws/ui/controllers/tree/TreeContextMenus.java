/*
 * Builds the right-click menus for a navigation tree holding favorite lists, search lists,
 * navigation nodes and endpoints, and returns each one as a new JavaFX ContextMenu. All the build
 * methods end with the same expand-all, collapse-all and refresh entries, made by shared factory
 * methods. The list menus also add rename, duplicate, delete and per-list expand/collapse entries.
 * Menu actions either open a dialog owned by AppController's main stage or call the favorites
 * store, list store or call manager taken from the ApplicationContext singleton. Apart from the
 * logger, no state is kept: each action captures the tree item, or its value, in a lambda.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.FavoritesStore;
import net.dalnovan.iws.app.ListStore;
import net.dalnovan.iws.storage.NodeFactory;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItem;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TreeItemType;
import net.dalnovan.iws.ui.dialogs.CollaborationKind;
import net.dalnovan.iws.ui.dialogs.CreateFavoriteDialog;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.NewSearchListDialog;
import net.dalnovan.iws.ui.dialogs.RemoveFavoriteDialog;
import net.dalnovan.iws.ui.dialogs.RemoveSearchListDialog;
import net.dalnovan.iws.ui.dialogs.RenameFavoriteListDialog;
import net.dalnovan.iws.ui.dialogs.RenameSearchListDialog;
import net.dalnovan.iws.ui.dialogs.smartlist.ModifySearchDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static factory holder: callers ask for a menu that fits the clicked item and attach it
 * themselves; every call builds new MenuItem objects, so no item is shared between two menus.
 */
public final class TreeContextMenus {

    private static final Logger log = LogManager.getLogger(TreeContextMenus.class);

    /**
     * Private constructor, so the class cannot be instantiated and is used only through its static
     * methods.
     */
    private TreeContextMenus() {
    }

    // Collects the ids of all endpoints below the item, except the local one
    public static List<String> collectEndpoints(TreeItem<TreeItemData> item, List<String> endpoints) {
        // Precondition: item.getValue() must be non-null, since getType is called on it directly.
        // An endpoint is treated as a leaf, so its own children are never searched.
        if (TreeItemType.ENDPOINT.equals(item.getValue().getType())) {
            EndpointItem endpointItem = (EndpointItem) item.getValue();
            // The local id is read again on every endpoint match, so it always reflects the
            // current ApplicationContext value.
            String myEndpoint = ApplicationContext.getInstance().getWorldUuid2();
            // Example: with local id "L" and endpoints "L", "X" below the item, only "X" is
            // appended.
            if (!myEndpoint.equals(endpointItem.getUuid()))
                endpoints.add(endpointItem.getUuid());
        } else if (item.getChildren().size() > 0) {
            // The recursion appends into the same list the caller passed in, so no intermediate
            // lists are built.
            for (TreeItem<TreeItemData> child : item.getChildren())
                collectEndpoints(child, endpoints);
        }
        // Returns the caller's list, which allows the one-line call collectEndpoints(item, new
        // ArrayList<>()).
        return endpoints;
    }

    /**
     * isBasic controls the "add to new list" and "add to each existing list" entries. The "remove
     * from list" entry depends only on whether the parent is a favorite list. The expand, collapse
     * and refresh entries are always added last.
     */
    public static ContextMenu buildListContextMenu(final TreeView<?> treeView,
            final TreeItem<TreeItemData> item, boolean isBasic) {
        FavoritesStore favoritesManager = ApplicationContext.getInstance().getFavoritesManager();
        final ContextMenu contextMenu = new ContextMenu();
        // Set when the node sits under a favorite list, and used later to leave that list out of
        // the "add to list" entries.
        FavoriteItem existingFavorite = null;

        // Add node to a new favorite list
        if (isBasic) {
            // Captured as a final copy so the lambda can use it.
            final TreeItem<TreeItemData> parentItem = item;
            MenuItem i = new MenuItem();
            i.textProperty().bind(LocaleManager.bindMessage("menu_add_to_new_list"));
            i.setOnAction(ev -> {
                log.debug("ContextMenu - add to new list");
                // The value is read again at click time, not at build time, and the dialog opens
                // only for navigation nodes; for any other type the click does nothing.
                TreeItemData selectedItem = parentItem.getValue();
                if (selectedItem != null) {
                    if (TreeItemType.NAVIGATION.equals(selectedItem.getType())) {
                        Stage stage = AppController.getInstance().getMainStage();
                        NavigationTreeItem naviItem = (NavigationTreeItem) parentItem.getValue();
                        CreateFavoriteDialog list = new CreateFavoriteDialog(stage,
                                NodeFactory.create(naviItem.getParent(), naviItem.getUuid(), naviItem.getName()));
                        list.show();
                    }
                }
            });
            contextMenu.getItems().add(i);
        }

        // Remove the node from the favorite list it belongs to
        TreeItem<TreeItemData> parentItem = item.getParent();
        if (parentItem != null) {
            TreeItemData parentTreeItem = parentItem.getValue();
            if (parentTreeItem != null) {
                // Only a child of a favorite list gets the remove entry. The cast below assumes
                // such a child always holds a NavigationTreeItem value.
                if (TreeItemType.FAVORITE.equals(parentTreeItem.getType())) {
                    existingFavorite = (FavoriteItem) parentTreeItem;
                    final FavoriteItem favoriteItem = existingFavorite;
                    final NavigationTreeItem navItem = (NavigationTreeItem) item.getValue();
                    contextMenu.getItems().add(new SeparatorMenuItem());
                    MenuItem  i = new MenuItem();

                    i.textProperty().bind(LocaleManager.bindMessage("menu_remove_from_list"));
                    i.setOnAction(ev -> {
                        if (log.isDebugEnabled())
                            log.debug("Removing " + navItem.getName() + " from favorite " + favoriteItem.getName());
                        FavoritesStore favoritesManager1 = ApplicationContext.getInstance().getFavoritesManager();
                        // Removal is keyed by the list name and the node uuid, both captured when
                        // the menu was built.
                        favoritesManager1.removeAgency(favoriteItem.getName(), navItem.getUuid());
                    });
                    contextMenu.getItems().add(i);
                }
            }
        }

        // Add this to any favorite list
        boolean separatorAdded = false;

        if (isBasic) {
            List<String> favorites = favoritesManager.getListNames();
            if (favorites.size() > 0) {
                // This leading separator is added whenever any list exists, even if every list is
                // skipped below. Example: a node already in the only list "A" gets this separator
                // and then the expand/collapse entries directly.
                contextMenu.getItems().add(new SeparatorMenuItem());
                for (int i = 0; i < favorites.size(); i++) {
                    String name = favorites.get(i);
                    // Skips the list the node already belongs to. Example: lists ["A", "B"] with
                    // the node under "A" give only "add to B".
                    if (existingFavorite == null || !existingFavorite.getName().equals(name)) {
                        final TreeItem<TreeItemData> clicked = item;
                        final FavoritesStore favoritesStore = favoritesManager;
                        final String favoriteName = favorites.get(i);
                        MenuItem addItem = new MenuItem();
                        // The list name is passed as an argument to the localized message.
                        addItem.textProperty().bind(LocaleManager.bindMessage("menu_add_to_list", favoriteName));
                        addItem.setOnAction(ev -> {
                            log.debug("ContextMenu - add to list: " + favoriteName);
                            TreeItemData treeItem = clicked.getValue();
                            if (treeItem != null) {
                                // As with "add to new list", only navigation nodes are added, and
                                // the type is checked when the entry is clicked.
                                if (TreeItemType.NAVIGATION.equals(treeItem.getType())) {
                                    NavigationTreeItem naviItem = (NavigationTreeItem) clicked.getValue();
                                    favoritesStore.addAgency(favoriteName,
                                            NodeFactory.create(naviItem.getParent(), naviItem.getUuid(), naviItem.getName()));
                                }
                            }
                        });

                        // ObservableList.add returns true for an accepted element, so the OR keeps
                        // separatorAdded true once any entry is added.
                        separatorAdded = contextMenu.getItems().add(addItem) || separatorAdded;
                    }
                }
            }
        }

        if (separatorAdded)
            contextMenu.getItems().add(new SeparatorMenuItem());

        contextMenu.getItems().add(createExpandAllItem(treeView));
        contextMenu.getItems().add(createCollapseAllItem(treeView));
        contextMenu.getItems().add(createRefreshItem(treeView));

        return contextMenu;
    }

    /**
     * Menu for empty space in the tree: only the three global entries.
     */
    public static ContextMenu buildViewContextMenu(final TreeView<?> treeView) {
        final ContextMenu contextMenu = new ContextMenu();
        contextMenu.getItems().add(createExpandAllItem(treeView));
        contextMenu.getItems().add(createCollapseAllItem(treeView));
        contextMenu.getItems().add(createRefreshItem(treeView));
        return contextMenu;
    }

    /**
     * Menu for a favorite list node. Rename, duplicate and delete all use the list name taken from
     * item.getValue() when the menu is built.
     */
    public static ContextMenu buildFavoriteContextMenu(final TreeView<?> treeView, final TreeItem<TreeItemData> item) {
        final ContextMenu contextMenu = new ContextMenu();
        contextMenu.getItems().add(createFavoriteListItem());
        contextMenu.getItems().add(new SeparatorMenuItem());

        MenuItem m1 = new MenuItem();
        m1.textProperty().bind(LocaleManager.bindMessage("menu_rename_list"));
        // The value is captured now, so a menu that stays open still targets the list that was
        // right-clicked.
        final TreeItemData favoriteListChosen =  item.getValue();
        m1.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Rename favorite is clicked on " + favoriteListChosen.getName());
            Stage stage = AppController.getInstance().getMainStage();
            RenameFavoriteListDialog dlg = new RenameFavoriteListDialog(stage, favoriteListChosen.getName());
            dlg.show();
        });
        contextMenu.getItems().add(m1);

        MenuItem duplicateItem = new MenuItem();
        duplicateItem.textProperty().bind(LocaleManager.bindMessage("menu_duplicate_list"));
        final TreeItemData currentItem = item.getValue();
        duplicateItem.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Duplicating favorites list " + currentItem);
            FavoritesStore favoritesManager = ApplicationContext.getInstance().getFavoritesManager();
            // Duplication runs at once in the favorites store with no dialog, unlike rename and
            // delete.
            favoritesManager.duplicateList(currentItem.getName());
        });
        contextMenu.getItems().add(duplicateItem);

        MenuItem deleteItem = new MenuItem();
        deleteItem.textProperty().bind(LocaleManager.bindMessage("menu_delete_search_list"));
        final TreeItemData listToDelete = item.getValue();
        deleteItem.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("delete favorite clicked on: " + listToDelete.getName());
            Stage stage = AppController.getInstance().getMainStage();
            // Deletion is confirmed and carried out through the dialog; this handler only opens
            // it.
            RemoveFavoriteDialog dlg = new RemoveFavoriteDialog(stage, listToDelete.getName());
            dlg.show();
        });
        contextMenu.getItems().add(deleteItem);

        contextMenu.getItems().add(new SeparatorMenuItem());
        // The list-level entries act only on this item's subtree, while the entries below act on
        // the whole tree.
        contextMenu.getItems().add(createExpandListItem(item));
        contextMenu.getItems().add(createCollapseListItem(item));

        contextMenu.getItems().add(new SeparatorMenuItem());
        contextMenu.getItems().add(createExpandAllItem(treeView));
        contextMenu.getItems().add(createCollapseAllItem(treeView));
        contextMenu.getItems().add(createRefreshItem(treeView));
        return contextMenu;
    }

    /**
     * Menu for the area where favorite lists are created: a create entry followed by the global
     * entries.
     */
    public static ContextMenu buildCreateListContextMenu(final TreeView<?> treeView) {
        final ContextMenu contextMenu = new ContextMenu();
        contextMenu.getItems().add(createFavoriteListItem());
        contextMenu.getItems().add(new SeparatorMenuItem());
        contextMenu.getItems().add(createExpandAllItem(treeView));
        contextMenu.getItems().add(createCollapseAllItem(treeView));
        contextMenu.getItems().add(createRefreshItem(treeView));
        return contextMenu;
    }

    /**
     * Counterpart of buildCreateListContextMenu for search lists: it opens the new search list
     * dialog instead.
     */
    public static ContextMenu buildBasicContextMenu(final TreeView<?> treeView) {
        final ContextMenu contextMenu = new ContextMenu();
        contextMenu.getItems().add(createSearchListItem());
        contextMenu.getItems().add(new SeparatorMenuItem());
        contextMenu.getItems().add(createExpandAllItem(treeView));
        contextMenu.getItems().add(createCollapseAllItem(treeView));
        contextMenu.getItems().add(createRefreshItem(treeView));
        return contextMenu;
    }

    /**
     * Menu for a search list node, in the same layout as the favorite menu plus a "modify search
     * rules" entry. Each action uses the list name captured from item.getValue() at build time.
     */
    public static ContextMenu buildSearchContextMenu(final TreeView<?> treeView, final TreeItem<TreeItemData> item) {
        final ContextMenu contextMenu = new ContextMenu();
        contextMenu.getItems().add(createSearchListItem());

        MenuItem am = new MenuItem();
        am.textProperty().bind(LocaleManager.bindMessage("menu_modify_search_rules"));
        final TreeItemData rulesChosen =  item.getValue();
        am.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Modify search clicked on " + rulesChosen.getName());
            Stage stage = AppController.getInstance().getMainStage();
            // The rules dialog is identified only by the search list name.
            ModifySearchDialog dlg = new ModifySearchDialog(stage, rulesChosen.getName());
            dlg.show();
        });

        contextMenu.getItems().add(am);
        contextMenu.getItems().add(new SeparatorMenuItem());

        MenuItem m = new MenuItem();
        m.textProperty().bind(LocaleManager.bindMessage("menu_rename_list"));
        final TreeItemData renameChosen =  item.getValue();
        m.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Renaming search clicked on " + renameChosen.getName());
            Stage stage = AppController.getInstance().getMainStage();
            // Renaming is done in the dialog, which receives the current name.
            RenameSearchListDialog dlg = new RenameSearchListDialog(stage, renameChosen.getName());
            dlg.show();
        });
        contextMenu.getItems().add(m);


        MenuItem duplicateItem = new MenuItem();
        duplicateItem.textProperty().bind(LocaleManager.bindMessage("menu_duplicate_list"));
        final TreeItemData duplicateChosen =  item.getValue();
        duplicateItem.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Duplicate search clicked on " + duplicateChosen.getName());
            ListStore recordingManager = ApplicationContext.getInstance().getRecordingManager();
            recordingManager.clearKey(duplicateChosen.getName());
        });
        contextMenu.getItems().add(duplicateItem);

        MenuItem deleteItem = new MenuItem();
        deleteItem.textProperty().bind(LocaleManager.bindMessage("menu_delete_search_list"));
        final TreeItemData searchNoteToDelete =  item.getValue();
        deleteItem.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Delete search clicked on " + searchNoteToDelete.getName());
            Stage stage = AppController.getInstance().getMainStage();
            // The dialog receives the name of the search list to remove.
            RemoveSearchListDialog dlg = new RemoveSearchListDialog(stage, searchNoteToDelete.getName());
            dlg.show();
        });

        contextMenu.getItems().add(deleteItem);

        contextMenu.getItems().add(new SeparatorMenuItem());
        contextMenu.getItems().add(createExpandListItem(item));
        contextMenu.getItems().add(createCollapseListItem(item));

        contextMenu.getItems().add(new SeparatorMenuItem());
        contextMenu.getItems().add(createExpandAllItem(treeView));
        contextMenu.getItems().add(createCollapseAllItem(treeView));
        contextMenu.getItems().add(createRefreshItem(treeView));
        return contextMenu;
    }

    /**
     * Public so that other menus, such as endpoint menus, can add it. The endpoint is captured
     * now, and its uuid is passed to the call manager when the entry is clicked.
     */
    public static MenuItem createFindOnMapItem(EndpointItem endpoint) {
        final EndpointItem endpointItem = endpoint;
        final MenuItem result = new MenuItem();
        result.textProperty().bind(LocaleManager.bindMessage("menu_find_on_map"));
        result.setOnAction(ev -> {
            log.debug("Zoom to endpoint on map clicked on " + endpointItem.getName());
            ApplicationContext appContext = ApplicationContext.getInstance();
            appContext.getCallManager().zoomToEndpoint(endpointItem.getUuid());
        });
        return result;
    }

    /**
     * Opens NewSearchListDialog with no preset content.
     */
    private static MenuItem createSearchListItem() {
        final MenuItem newSearchListItem = new MenuItem();
        newSearchListItem.textProperty().bind(LocaleManager.bindMessage("menu_create_new_search_list"));
        newSearchListItem.setOnAction(ev -> {
            if (log.isDebugEnabled())
                log.debug("Creating new search list context menu clicked");
            Stage stage = AppController.getInstance().getMainStage();
            NewSearchListDialog dlg = new NewSearchListDialog(stage);
            dlg.show();
        });
        return newSearchListItem;
    }

    /**
     * Uses the no-node constructor of CreateFavoriteDialog, unlike the "add to new list" entry,
     * which passes a node.
     */
    private static MenuItem createFavoriteListItem() {
        final MenuItem newSearchListItem = new MenuItem();
        newSearchListItem.textProperty().bind(LocaleManager.bindMessage("menu_create_new_search_list"));
        newSearchListItem.setOnAction(ev -> {
            log.debug("Create new favorites list is clicked");
            Stage stage = AppController.getInstance().getMainStage();
            CreateFavoriteDialog list = new CreateFavoriteDialog(stage);
            list.show();
        });
        return newSearchListItem;
    }

    /**
     * Endpoints are collected at click time, so ones added to the subtree after the menu is built
     * are included too.
     */
    public static MenuItem createInviteItem(TreeItem<TreeItemData> item) {
        final MenuItem result = new MenuItem();
        result.textProperty().bind(LocaleManager.bindMessage("menu_invite_to_incident"));
        result.setOnAction(ev -> {
            log.debug("ContextMenu - invite to new incident");
            Stage stage = AppController.getInstance().getMainStage();
            List<String> endpoints = collectEndpoints(item, new ArrayList<>());
            // When the subtree holds no endpoint other than the local one, nothing is shown at
            // all.
            if (!endpoints.isEmpty()) {
                // The dialog takes the endpoint ids as an array, in the order the depth-first walk
                // found them.
                NewIncidentDialog dlg = new NewIncidentDialog(stage, CollaborationKind.COLLABORATION, endpoints.toArray(new String[0]));
                dlg.show();
            }
        });
        return result;
    }

    public static MenuItem createCollapseAllItem(final TreeView<?> treeView) {
        final MenuItem collapseAllItem = new MenuItem();
        collapseAllItem.textProperty().bind(LocaleManager.bindMessage("menu_collapse_all"));
        collapseAllItem.setOnAction(ev -> {
            log.debug("ContextMenu - Collapse all");
            // Starts at the root's children, so the root item itself keeps its expanded state and
            // the top level stays visible.
            for (TreeItem<?> item: treeView.getRoot().getChildren())
                collapseRecursively(item);
        });
        return collapseAllItem;
    }

    public static MenuItem createExpandAllItem(final TreeView<?> treeView) {
        final MenuItem expandAllItem = new MenuItem();
        expandAllItem.textProperty().bind(LocaleManager.bindMessage("menu_expand_all"));
        expandAllItem.setOnAction(ev -> {
            log.debug("ContextMenu - Expand all");
            // Like collapse-all, this leaves the root untouched and expands every branch below it.
            for (TreeItem<?> item: treeView.getRoot().getChildren())
                expandRecursively(item);
        });
        return expandAllItem;
    }

    private static MenuItem createCollapseListItem(final TreeItem<?> parentItem) {
        final MenuItem collapseListItem = new MenuItem();
        collapseListItem.textProperty().bind(LocaleManager.bindMessage("menu_collapse_list"));
        collapseListItem.setOnAction(ev -> {
            log.debug("ContextMenu - Collapse all");
            // Unlike the tree-wide entry, this also collapses the list item itself.
            collapseRecursively(parentItem);
        });
        return collapseListItem;
    }

    private static MenuItem createExpandListItem(final TreeItem<?> parentItem) {
        final MenuItem expandListsItem = new MenuItem();
        expandListsItem.textProperty().bind(LocaleManager.bindMessage("menu_expand_list"));
        expandListsItem.setOnAction(ev -> {
            log.debug("ContextMenu - expand all");
            expandRecursively(parentItem);
        });
        return expandListsItem;
    }

    /**
     * Refreshing is left entirely to ApplicationContext.refreshTree, which receives the tree view.
     */
    public static MenuItem createRefreshItem(final TreeView<?> treeView) {
        final MenuItem refreshTreeItem = new MenuItem();
        refreshTreeItem.textProperty().bind(LocaleManager.bindMessage("menu_refresh"));
        refreshTreeItem.setOnAction(ev -> {
            ApplicationContext appContext = ApplicationContext.getInstance();
            appContext.refreshTree(treeView);
        });
        return refreshTreeItem;
    }

    private static void expandRecursively(TreeItem<?> item) {
        // The null guard lets the callers pass an item that may be null.
        if (item == null)
            return;
        // TreeItem.isLeaf is true for an item with no children, so leaves are skipped and the
        // recursion stops there. Example: list -> node -> endpoint expands list and node, and the
        // endpoint is left as is.
        if (!item.isLeaf()) {
            item.setExpanded(true);
            for (TreeItem<?> child: item.getChildren())
                expandRecursively(child);
        }
    }

    private static void collapseRecursively(TreeItem<?> item) {
        if (item == null)
            return;
        // Mirrors expandRecursively: every branch is collapsed, children included, so re-expanding
        // one level later shows collapsed children.
        if (!item.isLeaf()) {
            item.setExpanded(false);
            for (TreeItem<?> child: item.getChildren())
                collapseRecursively(child);
        }
    }
}
