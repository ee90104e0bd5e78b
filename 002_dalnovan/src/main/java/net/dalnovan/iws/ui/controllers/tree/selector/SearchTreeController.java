/*
 * Shows one top-level item per saved search, each filled with the identity selector tree but cut
 * down to the branches named in that search's result filter set. Expanding a search sends a prefix
 * search of its comma-joined entries; the answer arrives later as a SearchSelectorPrefixEvent,
 * which stores the filter set and loads the root identity selectors under the matching search.
 * Deeper levels load like any selector tree. The filter installed in the constructor hides each
 * branch whose uuid is absent from the filter set of the search it sits under, and filterSets is
 * written only inside runLater work.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.Stash;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.selector.BaseSearchEvent;
import net.dalnovan.eii.client.event.selector.SearchSelectorPrefixEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.ListStore;
import net.dalnovan.iws.core.events.SearchUpdatedEvent;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.SearchTreeItem;

import org.greenrobot.eventbus.Subscribe;

public class SearchTreeController extends BaseTreeController {

    private final SelectorType selectorType = SelectorType.IDENTITY;
    private final ListStore searchService;
    private final ApplicationContext app;
    /**
     * Maps a search key to the filter set from its latest results; the filter looks up branch
     * uuids among the inner map's keys.
     */
    private final Map<String, Map<String, BaseSearchEvent.Level>> filterSets = new HashMap<>();

    public SearchTreeController(String id, TreeView<TreeItemData> treeView) {
        super(id, treeView);

        // Assigned before setFilter below, because setFilter triggers reload and loadRoot reads
        // searchService.
        searchService = ApplicationContext.getInstance().getRecordingManager();
        app = ApplicationContext.getInstance();

        // only show branches that appear in the filter set of the search they belong to
        setFilter((TreeItem<TreeItemData> item, TreeItemData data) -> {
            if (data.isLeaf())
                return true;
            if (item.getValue() == null)
                return true;
            final String keyUuid = rootUuidOf(item);
            return filterSets.getOrDefault(keyUuid, new HashMap<>()).containsKey(data.getUuid());
        });
    }

    @Override
    void loadRoot() {
        // Only the search keys are published here; their content comes from the prefix search that
        // loadChildren sends.
        List<String> searchKeys = searchService.getKeys();
        List<TreeItemData> collect = new ArrayList<>(searchKeys.size());
        for (String searchKey : searchKeys) {
            collect.add(new SearchTreeItem( searchKey ));
        }
        setChildren(null, collect);
    }

    @Override
    final void loadChildren(String parentItemUuid) {
        if (searchService.getKeys().contains(parentItemUuid)) {
            String joined = joinedFilters(parentItemUuid);
            // Nothing is added here; the results arrive later through onSearchResults, which
            // matches them back to the search by this joined text.
            app.getClientSession().getIdentityManager().searchSelectorPrefix(joined, 0, 999, SelectorType.IDENTITY.toString());
        } else {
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


    @Subscribe
    public void onSearchUpdated(SearchUpdatedEvent e) {
        // Any change to the saved searches rebuilds the whole tree, and the scheduler then loads
        // each search item again, which sends fresh prefix searches.
        FxUtils.runLater( this::reload );
    }

    @Subscribe
    public void onSearchResults(SearchSelectorPrefixEvent e) {

        // Errors and empty results leave the current tree unchanged.
        if (e.hasError() || e.getResults().size() == 0) {
            return;
        }

        List<String> searchKeys = searchService.getKeys();
        for (final String searchKey : searchKeys) {
            String joinedFilters = joinedFilters(searchKey);
            // The event names no search, so each search's joined entries are recomputed and
            // compared as text; every search with the same joined text receives these results. A
            // search without entries has null joined filters and never matches.
            if (e.getSearchText().equals(joinedFilters)) {
                FxUtils.runLater( () -> {
                    // The filter set is stored before any item is added, so the filter can use it
                    // when the new branches arrive; the branch is emptied and then refilled with
                    // the root identity selectors.
                    filterSets.put(searchKey, e.getFilterSet());
                    setChildren(searchKey, new ArrayList<>(0));
                    List<SelectorItem> selectorItems = app.getClientSession().getSelectorsManager().getRootSelector(SelectorType.IDENTITY, new DeliveryType[]{DeliveryType.WEB_SOCKETS}).get();
                    List<TreeItemData> collect = selectorItems.stream().<TreeItemData>map(item -> {
                        if (item.getType() == SelectorType.SELECTOR)
                            return new NavigationTreeItem(searchKey, item.getUuid(), item.getLabel(), true);
                        else
                            return new EndpointItem(item);
                    }).collect(Collectors.toList());
                    setChildren(searchKey, collect);
                });
            }
        }

    }


    /**
     * Climbs until the parent is the valueless tree root and returns the top-level item's uuid.
     * Example: for B under A under search S it returns S's uuid; an item with no value yields the
     * empty string.
     */
    private String rootUuidOf(TreeItem<TreeItemData> item) {
        while (item.getParent() != null && item.getParent().getValue() != null) {
            item = item.getParent();
        }
        return item.getValue() == null ? "" : item.getValue().getUuid();
    }

    /**
     * Example: entries a and b give "a,b"; no entries give null.
     */
    private String joinedFilters(String parentItemUuid) {
        List<String> entries = searchService.getEntries(parentItemUuid);
        StringBuilder joinedFilters = new StringBuilder();
        for (String entry: entries) {
            joinedFilters.append(entry).append(",");
        }
        if (joinedFilters.length() == 0) {
            return null;
        }
        joinedFilters.deleteCharAt(joinedFilters.length()-1);
        return joinedFilters.toString();
    }

}
