/*
 * Builds a tree whose top level is the favorites lists, each expanded into the agencies stored for
 * it, with deeper levels read from the identity selectors. loadRoot creates one FavoriteItem per
 * list name, publishes them as top-level items and then loads each list's children directly.
 * loadChildren tells a list name from a selector uuid by checking the favorites store, so a
 * selector whose uuid equals a list name would be handled as a list. A favorites update rebuilds
 * the top level on the FX thread.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.Stash;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.FavoritesStore;
import net.dalnovan.iws.core.events.FavoritesUpdatedEvent;
import net.dalnovan.iws.storage.NodeFactory;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItem;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class IdentityTreeController extends BaseTreeController {

    /**
     * Fixed to identity selectors, unlike SelectorTreeController, which takes its type as a
     * parameter.
     */
    private final SelectorType selectorType = SelectorType.IDENTITY;
    private final FavoritesStore favorites;
    private final ApplicationContext app;

    public IdentityTreeController(String id, TreeView<TreeItemData> treeView) {
        super(id, treeView);
        favorites = ApplicationContext.getInstance().getFavoritesManager();
        app = ApplicationContext.getInstance();
    }

    @Override
    void loadRoot() {
        List<String> listNames = favorites.getListNames();
        List<TreeItemData> collect = new ArrayList<>(listNames.size());
        for (String listName : listNames) {
            collect.add(new FavoriteItem( listName ));
        }
        setChildren(null, collect);
        for (String listName : listNames) {
            loadChildren(listName);
        }
    }

    @Override
    final void loadChildren(String parentItemUuid) {
        // First branch: parentItemUuid names a favorites list, so its stored agencies become the
        // children.
        if (ApplicationContext.getInstance().getFavoritesManager().getListNames().contains(parentItemUuid)) {
            List<NodeFactory> agencies = ApplicationContext.getInstance().getFavoritesManager().getAgencies(parentItemUuid);
            List<TreeItemData> collect = new ArrayList<>();
            for (NodeFactory entry : agencies) {
                final SelectorItem item;
                // An entry without a parent is matched by uuid against the root identity
                // selectors; when none matches, item stays null.
                if (entry.getParent() == null) {
                    item = app.getClientSession().getSelectorsManager().getRootSelector(SelectorType.IDENTITY, new DeliveryType[0]).get().stream().filter(i->StringUtils.equals(i.getUuid(), entry.getUuid())).findFirst().orElse(null);
                } else {
                    // Otherwise the parent's children are requested over web sockets before the
                    // entry is looked up by its own uuid; the Stash returned by that request is
                    // not used here.
                    app.getClientSession().getSelectorsManager().getChildren(entry.getParent(), selectorType, new DeliveryType[]{DeliveryType.WEB_SOCKETS});
                    item = app.getClientSession().getSelectorsManager().getSelector(entry.getUuid());
                }
                // When the selector cannot be resolved, the entry's stored uuid and label are
                // used, so the favorite still shows without its live selector.
                if (item != null)
                    collect.add(new NavigationTreeItem(entry.getParent(), item.getUuid(), item.getLabel(), true));
                else
                    collect.add(new NavigationTreeItem(entry.getParent(), entry.getUuid(), entry.getLabel(), true));
            }
            setChildren(parentItemUuid, collect);
        } else {
            // Any other uuid is a selector: SELECTOR-typed children become navigation branches and
            // every other type an EndpointItem.
            Stash<List<SelectorItem>> items = ApplicationContext.getInstance().getClientSession().getSelectorsManager().getChildren(parentItemUuid, selectorType, new DeliveryType[]{DeliveryType.WEB_SOCKETS});
            List<TreeItemData> collect = items.get().stream().<TreeItemData>map(item -> {
                if (item.getType() == SelectorType.SELECTOR)
                    return new NavigationTreeItem(parentItemUuid, item.getUuid(), item.getLabel(), true);
                else
                    return new EndpointItem(item);
            }).collect(Collectors.toList());
            setChildren(parentItemUuid, collect);
        }
    }

    /**
     * Rebuilding the top level is enough, because loadRoot reloads the children of every list
     * itself.
     */
    @Subscribe
    public void onFavoritesUpdated(FavoritesUpdatedEvent e) {
        FxUtils.runLater( this::loadRoot );
    }
}
