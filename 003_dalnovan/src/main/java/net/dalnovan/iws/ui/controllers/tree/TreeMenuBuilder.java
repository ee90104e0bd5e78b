package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TalkgroupTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TreeType;
import net.dalnovan.iws.ui.dialogs.ConfirmEndpointTGRemovalDialog;
import net.dalnovan.iws.ui.dialogs.DeleteFavoriteDialog;
import net.dalnovan.iws.ui.dialogs.DeleteSearchDialog;
import net.dalnovan.iws.ui.dialogs.NewFavoritesDialog;
import net.dalnovan.iws.ui.dialogs.NewSearchDialog;
import net.dalnovan.iws.ui.dialogs.RenameFavoriteDialog;
import net.dalnovan.iws.ui.dialogs.RenameSearchDialog;
import net.dalnovan.iws.ui.dialogs.new_incident.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.smartlist.ModifySearchDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.FavoritesManager;
import net.dalnovan.iws_desktop_context.context.SearchManager;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static factory for the tree context menus. Every call builds a new ContextMenu with new items,
 * so menus are never shared between trees or clicks. Most handlers look up services from
 * ApplicationContext at click time, not at build time.
 */
public final class TreeMenuBuilder {

    /**
     * Handlers log at debug level on each click. Failures in the lookups are not caught here.
     */
    private static Logger LOGGER = LogManager.getLogger(TreeMenuBuilder.class);

    /**
     * Only static methods are offered, so no instances are created.
     */
    private TreeMenuBuilder() {
    }

    /**
     * Create a menu for an endpoint.
     *
     * @param tree the tree containing this endpoint
     * @param item the endpoint
     * @return created context menu
     */
    public static ContextMenu createEndpointMenu(final TreeView<?> tree, final TreeItem<EdgeTreeItem> item) {
        final ContextMenu root = new ContextMenu();

        // Precondition: the item's value must be an EndpointTreeItem, or this cast throws
        // ClassCastException before any menu item exists.
        EndpointTreeItem ep = (EndpointTreeItem) item.getValue();

        TreeItem<EdgeTreeItem> curItem = item.getParent();

        // Walks up the ancestors and stops at the first one whose tree type is TALKGROUP, at the
        // root (null parent), or at an ancestor with a null value. Only the nearest talkgroup is
        // considered, even if it is not ad hoc.
        while (curItem != null && curItem.getValue() != null) {
            // we keep going up the parents until we reach the Talkgroup, if any
            if (TreeType.TALKGROUP.equals(curItem.getValue().getTreeType())) {
                TalkgroupTreeItem talk = (TalkgroupTreeItem) curItem.getValue();
                if (Incident.Type.TALKGROUP_ADHOC.equals(talk.getTalkgroup().getType())) {
                    // the endpoint we're acting on is not equal to this logged-in endpoint
                    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
                    // StringUtils.equals treats two nulls as equal. So with a null logged-in id
                    // and a null endpoint id, no remove item is added. Without an EdgeContext, no
                    // remove item is added either.
                    if (edgeContext != null && !StringUtils.equals(edgeContext.getEndpointId(), ep.getEndpoint().getEndpointId())) {
                        root.getItems().add(removeFromTalkgroup(talk, ep));
                    }
                }

                // Clearing curItem ends the loop, so at most one remove item is ever added.
                curItem = null;
            } else {
                curItem = curItem.getParent();
            }
        }

        // Resulting order: the optional remove item, invite, the optional find-on-map item, a
        // separator, expand all, collapse all.
        root.getItems().add(inviteToNewIncident(item));        
        // The find-on-map item appears only when the endpoint and its location are both present.
        // Its handler reads the endpoint id again on click.
        if ((ep.getEndpoint() != null) && (ep.getEndpoint().getLocation() != null)) {
            root.getItems().add(zoomToEp(ep));
        }
        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Create a context menu for the navigation tree.
     *
     * @param tree the tree where the item exists
     * @param item the navigation item we right clicked on
     * @return created menu
     */
    public static ContextMenu createNavigationMenu(final TreeView<?> tree, final TreeItem<EdgeTreeItem> item) {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // The favorites manager is fetched once, when the menu is built. The add-to-list handlers
        // reuse this instance instead of looking it up on click.
        FavoritesManager favoritesManager = edgeContext.getWorkspaceContext().getFavoritesManager();

        ContextMenu root = new ContextMenu();

        root.getItems().add(inviteToNewIncident(item));

        // Computed once and reused below, because the recursive search can walk a whole subtree.
        boolean hasIwsEndpoints = hasIwsEndpoints(item);
        if (hasIwsEndpoints) {
            root.getItems().add(addToNewList(favoritesManager, item));
        }

        TreeItem<EdgeTreeItem> parent = item.getParent();
        if (parent != null) {
            EdgeTreeItem favItem = parent.getValue();

            // "Remove from list" is offered only when the direct parent is a favorites list. The
            // cast below assumes such children are navigation items.
            if (favItem != null && TreeType.FAVORITE.equals(favItem.getTreeType())) {
                FavoriteTreeItem favoriteTreeItem = (FavoriteTreeItem) favItem;

                NavigationTreeItem navItem = (NavigationTreeItem) item.getValue();

                root.getItems().add(new SeparatorMenuItem());
                root.getItems().add(removeFromFavorite(favoriteTreeItem, navItem));
            }
        }

        // One "add to list" item is added per existing favorites list. For example, lists ["A",
        // "B"] give a separator and then items for A and B in list order. A null or empty list
        // adds neither the separator nor any item.
        if (hasIwsEndpoints) {
            List<String> favorites = favoritesManager.getFavorites();
            if (favorites != null && favorites.size() > 0) {
                root.getItems().add(new SeparatorMenuItem());
                for (int i = 0; i < favorites.size(); i++) {
                    root.getItems().add(addAgencyToList(favoritesManager, item, favorites.get(i)));
                }
            }
        }

        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Helper method to check if an navigation item has IWS endpoints below it, whether it's a group or talkgroup.
     *
     * @param item the top of the tree we're processing
     * @return true if we found an iws endpoint below, false if there isn't one
     */
    private static boolean hasIwsEndpoints(final TreeItem<EdgeTreeItem> item) {
        // Depth-first search that returns on the first IWS child, so large subtrees are not fully
        // visited when a hit comes early. Each child is checked itself before its subtree. Leaf
        // children are never recursed into. An item with no children yields false. Every child
        // must have a non-null value.
        for (TreeItem<EdgeTreeItem> cur : item.getChildren()) {
            if (cur.getValue().getEndpointType() == Endpoint.Type.IWS) {
                return true;
            }

            if (!cur.isLeaf() && hasIwsEndpoints(cur)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Create a group menu for an item.
     *
     * @param tree the tree where the item exists
     * @param item the group item we right clicked on
     * @return created menu
     */
    public static ContextMenu createGroupMenu(final TreeView<?> tree, final TreeItem<EdgeTreeItem> item) {
        ContextMenu root = new ContextMenu();

        // Groups get only the invite item plus tree-wide expand and collapse.
        root.getItems().add(inviteToNewIncident(item));

        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Create a context menu for the mmanaged talkgroups tree.
     *
     * @param tree the tree where the item exists
     * @return created menu
     */
    public static ContextMenu createManagedTreeMenu(final TreeView<?> tree) {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

        ContextMenu root = new ContextMenu();
        // The workspace context is read once here. The refresh action uses this instance, not one
        // looked up on click.
        root.getItems().add(refreshManagedTalkgroups(edgeContext.getWorkspaceContext()));
        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Create a default context menu for a tree.
     *
     * @param tree the tree to which this menu belongs
     * @return created menu
     */
    public static ContextMenu createDefaultTreeMenu(final TreeView<?> tree) {
        ContextMenu root = new ContextMenu();

        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Create a talkgroup context menu.
     *
     * @param tree the tree to which this menu belongs
     * @param item the talkgroup item
     * @return created menu, or null if not talkgroup
     */
    public static ContextMenu createTalkgroupMenu(final TreeView<?> tree, final TreeItem<EdgeTreeItem> item) {
        // Returns null for anything other than a talkgroup item, so callers must handle a missing
        // menu.
        ContextMenu root = null;

        if (TreeType.TALKGROUP.equals(item.getValue().getTreeType())) {
            TalkgroupTreeItem talk = (TalkgroupTreeItem) item.getValue();

            root = new ContextMenu();

            final Talkgroup tg = talk.getTalkgroup();
            // Only ad hoc talkgroups get the online/offline and delete items. For other talkgroups
            // the menu holds just expand and collapse.
            if (tg != null && Incident.Type.TALKGROUP_ADHOC.equals(tg.getType())) {
                root.getItems().add(talkgroupStateChange(talk));
                root.getItems().add(talkgroupDelete(talk));
                root.getItems().add(new SeparatorMenuItem());
            }
            root.getItems().add(expandAll(tree));
            root.getItems().add(collapseAll(tree));
        }

        return root;
    }

    /**
     * Create a menu for a favorites list.
     *
     * @param tree the tree where the item exists
     * @param item the favorites item in the tree
     * @return created menu
     */
    public static ContextMenu createFavoritesMenu(final TreeView<?> tree, final TreeItem<EdgeTreeItem> item) {
        ContextMenu root = new ContextMenu();

        root.getItems().add(createNewFavorite());
        root.getItems().add(new SeparatorMenuItem());
        // The list-level actions identify the favorites list by its label, read when the item is
        // clicked.
        root.getItems().add(renameFavorite(item.getValue()));
        root.getItems().add(duplicateFavorite(item.getValue()));
        root.getItems().add(deleteFavorite(item.getValue()));

        root.getItems().add(new SeparatorMenuItem());
        // Item-level expand/collapse affects only this list's subtree. The pair after the next
        // separator affects the whole tree.
        root.getItems().add(expandAllItem(item));
        root.getItems().add(collapseAllItem(item));

        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Menu for the favorites tree - public access.
     *
     * @param tree the tree where to create a menu
     * @return menu for this tree
     */
    public static ContextMenu createFavoritesTreeMenu(final TreeView<?> tree) {
        ContextMenu root = new ContextMenu();

        root.getItems().add(createNewFavorite());
        root.getItems().add(new SeparatorMenuItem());

        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Menu for the smartlists tree.
     *
     * @param tree the tree where to create a menu
     * @return menu for this tree
     */
    public static ContextMenu createSearchTreeMenu(final TreeView<?> tree) {
        ContextMenu root = new ContextMenu();

        root.getItems().add(createNewSearch());
        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Menu for the smartlist list item.
     *
     * @param tree the tree where to create a menu
     * @param item the item for which to create a menu
     * @return menu for this tree
     */
    public static ContextMenu createSearchMenu(final TreeView<?> tree, final TreeItem<EdgeTreeItem> item) {
        ContextMenu root = new ContextMenu();

        root.getItems().add(createNewSearch());
        // The smartlist actions identify the list by the tree item's label, so labels serve as
        // list keys.
        root.getItems().add(modifySearch(item.getValue()));
        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(renameSearch(item.getValue()));
        root.getItems().add(duplicateSearch(item.getValue()));
        root.getItems().add(deleteSearch(item.getValue()));

        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAllItem(item));
        root.getItems().add(collapseAllItem(item));

        root.getItems().add(new SeparatorMenuItem());
        root.getItems().add(expandAll(tree));
        root.getItems().add(collapseAll(tree));

        return root;
    }

    /**
     * Create the zoom to endpoint menu item.
     *
     * @param item the endpoint item in the tree
     * @return created menu item
     */
    private static MenuItem zoomToEp(final EndpointTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_find_on_map"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Zoom to endpoint on map clicked on " + item.getEndpoint().getEndpointId());
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            edgeContext.getWorkspaceContext().requestMapZoomToEP(item.getEndpoint().getEndpointId());
        });

        return menuItem;
    }

    /**
     * Create a remove from talkgroup menu item.
     *
     * @param talk the talkgroup owning the endpoint
     * @param item the endpoint to remove from the talkgroup
     * @return created menu item
     */
    private static MenuItem removeFromTalkgroup(final TalkgroupTreeItem talk, final EndpointTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_remove_endpoint_talkgroup"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Context menu is clicked to remove "
                    + item.getLabel() + " from " + talk.getLabel());
            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            // Removal goes through a confirmation dialog owned by the primary stage. This method
            // itself changes nothing.
            ConfirmEndpointTGRemovalDialog confirmDialog =
                    new ConfirmEndpointTGRemovalDialog(primaryStage, talk.getTalkgroup(), item.getEndpoint());
            confirmDialog.show();
        });

        return menuItem;
    }

    /**
     * Create a modify, or edit, a smartlist menu item.
     *
     * @param item the smartlist item in the tree
     * @return create menu item
     */
    private static MenuItem modifySearch(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_modify_search_rules"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Modify search clicked on " + item.getLabel());

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            ModifySearchDialog modifySearchDialog = new ModifySearchDialog(primaryStage, item.getLabel());
            modifySearchDialog.show();
        });

        return menuItem;
    }

    /**
     * Rename a smartlist menu item.
     *
     * @param item the smartlist item in the tree
     * @return created menu item
     */
    private static MenuItem renameSearch(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_rename_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Renaming search clicked on " + item.getLabel());

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            RenameSearchDialog renameSearchDialog = new RenameSearchDialog(primaryStage, item.getLabel());
            renameSearchDialog.show();
        });

        return menuItem;
    }

    /**
     * Duplicate a smartlist menu item.
     *
     * @param item the smartlist item in the tree
     * @return created menu item
     */
    private static MenuItem duplicateSearch(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_duplicate_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Duplicate search clicked on " + item.getLabel());
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            // Without an EdgeContext, the duplicate click does nothing and logs nothing beyond the
            // debug line.
            if (edgeContext != null) {
                SearchManager searchManager = edgeContext.getWorkspaceContext().getSearchManager();
                searchManager.duplicateList(item.getLabel());
            }
        });

        return menuItem;
    }

    /**
     * Delete a smartlist menu item.
     *
     * @param item the smartlist item in the tree
     * @return created menu item
     */
    private static MenuItem deleteSearch(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_delete_search_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Delete search clicked on " + item.getLabel());

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            DeleteSearchDialog dialog = new DeleteSearchDialog(primaryStage, item.getLabel());
            dialog.show();
        });

        return menuItem;
    }

    /**
     * Create the new smartlist menu item.
     *
     * @return created menu item
     */
    private static MenuItem createNewSearch() {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_create_new_search_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Creating new search list context menu clicked");

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            NewSearchDialog searchDialog = new NewSearchDialog(primaryStage);
            searchDialog.show();
        });

        return menuItem;
    }

    /**
     * Remove an item from a favorite.
     *
     * @param favorite the favorite to remove the entry from
     * @param item the entry to remove from the favorites list
     * @return created menu item
     */
    private static MenuItem removeFromFavorite(final FavoriteTreeItem favorite, final NavigationTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_remove_from_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Removing " + item.getLabel() + " from favorite " + favorite.getLabel());
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            FavoritesManager favoritesManager = edgeContext.getWorkspaceContext().getFavoritesManager();
            favoritesManager.removeAgencyFromList(favorite.getLabel(), item.getLabel());
        });

        return menuItem;
    }

    /**
     * Create new favorites list menu.
     *
     * @return created menu item
     */
    private static MenuItem createNewFavorite() {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_create_new_search_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Create new favorites list is clicked");

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            NewFavoritesDialog favoritesDialog = new NewFavoritesDialog(primaryStage);
            favoritesDialog.show();
        });

        return menuItem;
    }

    /**
     * Rename favorite menu.
     *
     * @param item the favorites list item
     * @return created menu item
     */
    private static MenuItem renameFavorite(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_rename_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Rename favorite is clicked on " + item.getLabel());

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            RenameFavoriteDialog renameFavorite = new RenameFavoriteDialog(primaryStage, item.getLabel());
            renameFavorite.show();
        });

        return menuItem;
    }

    /**
     * Duplicate a favorites list.
     *
     * @param item the favorites list item in the tree
     * @return created menu item
     */
    private static MenuItem duplicateFavorite(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_duplicate_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Duplicating favorites list " + item);
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            // Same rule as for smartlists: duplication happens only when an EdgeContext is
            // available, and it is keyed by the list's label.
            if (edgeContext != null) {
                FavoritesManager favoritesManager = edgeContext.getWorkspaceContext().getFavoritesManager();
                favoritesManager.duplicateList(item.getLabel());
            }
        });

        return menuItem;
    }

    /**
     * Delete a favorites list.
     *
     * @param item the favorites list item
     * @return created menu item
     */
    private static MenuItem deleteFavorite(final EdgeTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_delete_search_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("delete favorite clicked on: " + item.getLabel());

            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            DeleteFavoriteDialog deleteFavoriteDialog = new DeleteFavoriteDialog(primaryStage, item.getLabel());
            deleteFavoriteDialog.show();
        });

        return menuItem;
    }

    /**
     * Create talkgroup state change.
     *
     * @param item the talkgroup item in the tree
     * @return created menu item
     */
    private static MenuItem talkgroupStateChange(final TalkgroupTreeItem item) {
        MenuItem menuItem = new MenuItem();

        // The oposit of the current state
        if (item.getTalkgroup().isActive()) {
            menuItem.textProperty().bind(I18N.createStringBinding("menu_take_talkgroup_offline"));
        } else {
            menuItem.textProperty().bind(I18N.createStringBinding("menu_take_talkgroup_online"));
        }

        menuItem.setOnAction(event -> {
            LOGGER.debug("taking talkgroup '" + item.getLabel() + "' online: " + !item.getTalkgroup().isActive());
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            // When no EdgeContext is available, the click only logs a warning and the state is
            // left unchanged.
            if (edgeContext != null) {
                edgeContext.getWorkspaceContext().setTalkgroupOnline(item.getTalkgroup(), !item.getTalkgroup().isActive());
            } else {
                LOGGER.warn("EdgeContext is null trying to change talkgroup state");
            }
        });

        return menuItem;
    }

    /**
     * Create talkgroup delete.
     *
     * @param item the talkgroup item in the tree
     * @return created menu item
     */
    private static MenuItem talkgroupDelete(final TalkgroupTreeItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_delete_talkgroup"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("Deleting talkgroup: " + item.getTalkgroup().getName());
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

            // Deletion is requested directly, without a confirmation dialog, and only when an
            // EdgeContext exists.
            if (edgeContext != null) {
                edgeContext.getWorkspaceContext().deleteTalkgroup(item.getTalkgroup());
            }
        });

        return menuItem;
    }

    /**
     * Invite items to a new incident.
     *
     * @param item the item to invite
     * @return created menu item
     */
    private static MenuItem inviteToNewIncident(final TreeItem<EdgeTreeItem> item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_invite_to_incident"));

        menuItem.setOnAction((ActionEvent event) -> {
            LOGGER.debug("ContextMenu - invite to new incident");
            PrimaryStageService primaryStageService =
                    ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();

            // Every click passes in a new list, so ids from earlier clicks are never carried over
            // into a later invitation.
            List<String> invitedEps = item.getValue().inviteEndpointsUnderItem(item, new ArrayList<>());
            NewIncidentDialog dialog = new NewIncidentDialog(
                    primaryStage, Incident.Type.INCIDENT, invitedEps.toArray(new String[]{}));
            dialog.show();
        });
        return menuItem;
    }

    /**
     * Collapse all items of the tree.
     *
     * @param tree the tree to collapse
     * @return created menu item
     */
    private static MenuItem collapseAll(final TreeView<?> tree) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_collapse_all"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - Collapse all");
            // Only the root's descendants are changed, and the root's own expanded state is left
            // as it is. The tree must have a root at click time. The tree is read on click, so a
            // root set after the menu was built is used.
            for (TreeItem<?> item : tree.getRoot().getChildren()) {
                collapseTreeView(item);
            }
        });

        return menuItem;
    }

    /**
     * Expand all items in the tree.
     *
     * @param tree the tree to expand
     * @return created menu item
     */
    private static MenuItem expandAll(final TreeView<?> tree) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_expand_all"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - Expand all");
            // Same rule as collapse: the root itself is untouched, and each top-level child is
            // expanded recursively.
            for (TreeItem<?> item : tree.getRoot().getChildren()) {
                expandTreeView(item);
            }
        });

        return menuItem;
    }

    /**
     * Collapse entire sublist of items.
     *
     * @param item the item to collapse
     * @return created menu item
     */
    private static MenuItem collapseAllItem(final TreeItem<?> item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_collapse_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - Collapse all");
            collapseTreeView(item);
        });

        return menuItem;
    }

    /**
     * Expand entire sublist of items.
     *
     * @param item the item to expand
     * @return created menu item
     */
    private static MenuItem expandAllItem(final TreeItem<?> item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_expand_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - expand all");
            expandTreeView(item);
        });

        return menuItem;
    }

    /**
     * Add to a new list menu item.
     *
     * @param favoritesManager the favorites manager in charge
     * @param item the agency item to add
     * @return creted menu item
     */
    private static MenuItem addToNewList(final FavoritesManager favoritesManager, final TreeItem<EdgeTreeItem> item) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_add_to_new_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - add to new list");

            EdgeTreeItem treeItem = item.getValue();
            // The dialog opens only for navigation items. On any other item the click does
            // nothing.
            if (treeItem != null && TreeType.NAVIGATION.equals(treeItem.getTreeType())) {
                PrimaryStageService primaryStageService =
                        ApplicationContext.get(PrimaryStageService.class);
                Stage primaryStage = primaryStageService.getPrimaryStage();

                NewFavoritesDialog newFavoritesDialog =
                        new NewFavoritesDialog(primaryStage, item.getValue().getLabel());
                newFavoritesDialog.show();
            }
        });

        return menuItem;
    }

    /**
     * Add an item to an already existing favorite from the navigation tree.
     *
     * @param favoritesManager the favorites manager to call
     * @param item the item to copy to the favorite
     * @param favListName the name of the favorites list to add to
     * @return creaed menu item
     */
    private static MenuItem addAgencyToList(final FavoritesManager favoritesManager,
                                            final TreeItem<EdgeTreeItem> item, final String favListName) {
        MenuItem menuItem = new MenuItem();
        // The list name is passed into the localized text, giving one distinct label per favorites
        // list.
        menuItem.textProperty().bind(I18N.createStringBinding("menu_add_to_list", favListName));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - add to new list");

            EdgeTreeItem treeItem = item.getValue();
            if (treeItem != null && TreeType.NAVIGATION.equals(treeItem.getTreeType())) {
                // The name added to the favorites list is the navigation node's label, not the
                // tree item's label.
                favoritesManager.addAgencyToList(favListName, ((NavigationTreeItem) treeItem).getNavigationNode().getLabel());
            }
        });

        return menuItem;
    }

    /**
     * Refresh managed talkgroups list.
     *
     * @param workspaceContext the backend to call
     * @return created menu item
     */
    private static MenuItem refreshManagedTalkgroups(final WorkspaceContext workspaceContext) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_refresh_list"));

        menuItem.setOnAction(event -> {
            LOGGER.debug("ContextMenu - refresh managed talkgroups");
            // The workspace context is captured when the menu is built. A null context makes the
            // click do nothing.
            if (workspaceContext != null) {
                workspaceContext.requestRefreshManagedTalkgroups();
            }
        });

        return menuItem;
    }

    /**
     * Expand a tree item and all children.
     *
     * @param item the item to expand
     */
    private static void expandTreeView(final TreeItem<?> item) {
        // A leaf is never marked expanded. Recursion depth equals the depth of the subtree, and a
        // null item is ignored.
        if (item != null && !item.isLeaf()) {
            item.setExpanded(true);
            for (TreeItem<?> child : item.getChildren()) {
                expandTreeView(child);
            }
        }
    }

    /**
     * Collapse a tree item and all children.
     *
     * @param item the item to collapse
     */
    private static void collapseTreeView(final TreeItem<?> item) {
        // Collapsing the descendants as well means that a later re-expand of this item shows its
        // children collapsed. A null item or a leaf is ignored.
        if (item != null && !item.isLeaf()) {
            item.setExpanded(false);
            for (TreeItem<?> child : item.getChildren()) {
                collapseTreeView(child);
            }
        }
    }
}
