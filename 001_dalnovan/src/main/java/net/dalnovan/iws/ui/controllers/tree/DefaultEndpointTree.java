/*
 * Maintains a JavaFX tree of agencies, groups and endpoints beneath a hidden root, and keeps three
 * lookup maps (agency label, group id, endpoint id) in step with the tree items so that later
 * adds, updates and removals can find every copy of a node. Subclasses supply the TreeView, the
 * preference id, a logger and the initial content through populateTree. init builds the tree once,
 * and rebuildList clears the maps and the root and then builds it again. Most public mutators do
 * their work directly on the FX application thread or hand it to UiRunner from other threads.
 * Endpoints are filed under an agency node, inside a group node when they carry a group id, and
 * siblings are kept in EndpointComparator order.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.FilterMatcher;
import net.dalnovan.commons.dao.Operator;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.NavigationNodeImpl;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.GroupTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TreeType;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

public abstract class DefaultEndpointTree {

    /**
     * Each map value is a list because the same agency label, group id or endpoint id can have one
     * tree item per parent. The methods take the parent or root as an argument and compare it with
     * each item's parent to tell the copies apart.
     */
    private final Map<String, List<TreeItem<EdgeTreeItem>>> mAgencyItems;
    private final Map<String, List<TreeItem<EdgeTreeItem>>> mGroupItems;
    private final Map<String, List<TreeItem<EdgeTreeItem>>> mEndpointItems;

    private final Preferences mPreference;
    private final EdgeContext mEdgeContext;

    /**
     * Hidden root, because buildList turns off setShowRoot, so its children are shown as the
     * top-level rows.
     */
    private final TreeItem<EdgeTreeItem> mRoot;

    public DefaultEndpointTree(){
        mAgencyItems = new HashMap<>();
        mGroupItems = new HashMap<>();
        mEndpointItems = new HashMap<>();
        mPreference = ApplicationContext.get(Preferences.class);
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mRoot = new TreeItem<>();
        mRoot.setExpanded(true);
    }

    /**
     * The unique tree id keys the saved expanded states, so trees with distinct ids keep separate
     * expansion memory.
     */
    abstract String getUniqueTreeId();
    abstract TreeView<EdgeTreeItem> getTreeView();
    abstract void populateTree(TreeItem<EdgeTreeItem> root);
    abstract Logger getLogger();

    protected EdgeContext getEdgeContext() { return mEdgeContext; }
    protected TreeItem<EdgeTreeItem> getRoot() { return mRoot; }

    /**
     * The JavaFX scene graph is only to be touched on the FX application thread. The work
     * therefore runs inline there and is passed to UiRunner from any other thread, and the same
     * pattern repeats in the other dispatching methods below.
     */
    protected void refreshTree() {
        if (Platform.isFxApplicationThread()) {
            getTreeView().refresh();
        } else {
            UiRunner.run(() -> getTreeView().refresh());
        }
    }

    protected void rebuildList() {
        if (Platform.isFxApplicationThread()) {
            rebuildListInternal();
        } else {
            UiRunner.run(this::rebuildListInternal);
        }
    }

    /**
     * Clears the maps together with the root's children so that lookups never return items
     * detached from the previous build.
     */
    private void rebuildListInternal() {
        mAgencyItems.clear();
        mGroupItems.clear();
        mEndpointItems.clear();
        mRoot.getChildren().clear();
        buildList();
    }

    protected void init() {
        buildList();
    }

    /**
     * Shared by init and rebuildListInternal. It configures the view and installs the cell
     * factory, then lets the subclass fill the root before attaching it, so the view receives an
     * already populated tree.
     */
    private void buildList() {
        getTreeView().setShowRoot(false);
        getTreeView().setEditable(true);
        // Each visible cell is an EdgeTreeCell, which renders the item's own node and supplies its
        // drag content and context menu.
        getTreeView().setCellFactory(param -> new EdgeTreeCell(getTreeView()));
        // The handler listens to every mouse event type but consumes only primary-button events
        // whose click count is two, so those stop propagating past the tree view.
        getTreeView().addEventHandler(MouseEvent.ANY,
                event -> {
                    if(event.getClickCount() == 2) {
                        if (event.getButton().equals(MouseButton.PRIMARY)) {
                            if (event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                                // TODO: Invoke double click action, if any
                            }
                            event.consume();
                        }
                    }
                });

        populateTree(mRoot);
        getTreeView().setRoot(mRoot);
    }

    /**
     * Replaces the node for one agency under the given root. The first existing item with that
     * label whose parent is this root is detached and dropped from the map, then createAgency
     * builds a fresh node with the supplied endpoints. Removing inside the loop works only because
     * the loop breaks right after. This method does no thread hand-off, so a caller off the FX
     * thread has to wrap it.
     */
    public void updateAgency(TreeItem<EdgeTreeItem> root, NavigationNode agency, List<Endpoint> endpointList) {
        // First check if we have previous entries for this agency
        List<TreeItem<EdgeTreeItem>> agencyList = mAgencyItems.get(agency.getLabel());
        if(agencyList == null) {
            agencyList = new ArrayList<>();
            mAgencyItems.put(agency.getLabel(), agencyList); // may not contain the item for this dispatcher
        }

        // Remove agencyItem if it already exists for the dispatcher
        for(TreeItem<EdgeTreeItem> agencyNode: agencyList) {
            if(root.equals(agencyNode.getParent())) {
                root.getChildren().remove(agencyNode);
                agencyList.remove(agencyNode);
                break;
            }
        }

        // Now create new tree item for the agency
        createAgency(root, agency, endpointList);
    }

    /**
     * Attaches the agency node, re-sorts the root's children, registers the node in mAgencyItems,
     * then files each endpoint under it. The saved expansion state is applied before the node is
     * attached.
     */
    private void createAgency(TreeItem<EdgeTreeItem> root, NavigationNode agency, List<Endpoint> endpointList) {
        TreeItem<EdgeTreeItem> agencyNode = new TreeItem<>(new NavigationTreeItem(agency, root.getValue()));
        initializeExpandableTreeItem(agencyNode);
        root.getChildren().add(agencyNode);

        // Orders labels case-insensitively with null labels last: labels "b", null and "A" end up
        // as "A", "b", null. Every child of root needs a non-null value for this to work.
        root.getChildren().sort((o1, o2) -> {
            String item1 = o1.getValue().getLabel();
            String item2 = o2.getValue().getLabel();
            if (item1 == null && item2 == null) {
                return 0;
            } else if (item1 == null) {
                return 1;
            } else if (item2 == null) {
                return -1;
            } else {
                return item1.toLowerCase().compareTo(item2.toLowerCase());
            }
        });

        List<TreeItem<EdgeTreeItem>> list = mAgencyItems.get(agency.getLabel());
        if(list == null) {
            list = new ArrayList<>();
            mAgencyItems.put(agency.getLabel(), list);
        }
        list.add(agencyNode);

        for (Endpoint endpoint : endpointList) {
            createEndpoint(agencyNode, endpoint);
        }
    }

    /**
     * Files one endpoint under an agency, either directly or inside its group, and records the new
     * item under the endpoint id. The id may already have items under other agencies or roots.
     * Only an item already under this agency, directly or one group level down, causes a skip, so
     * adding the same endpoint to the same agency twice has no effect.
     */
    private void createEndpoint(TreeItem<EdgeTreeItem> agencyItem, Endpoint endpoint) {
        List<TreeItem<EdgeTreeItem>> endpointItems = mEndpointItems.get(endpoint.getEndpointId());
        if(endpointItems == null) {
            endpointItems = new ArrayList<>();
            mEndpointItems.put(endpoint.getEndpointId(), endpointItems);
        }

        // skip if the endpoint is already under this agency or one of its groups
        for (TreeItem<EdgeTreeItem> endpointItem : endpointItems) {
            TreeItem<EdgeTreeItem> parent = endpointItem.getParent();
            if (agencyItem.equals(parent) || agencyItem.equals(parent.getParent())) {
                return;
            }
        }

        TreeItem<EdgeTreeItem> endpointItem = new TreeItem<>(new EndpointTreeItem(endpoint, agencyItem));

        // if it belongs to a group, is this a group item.
        if(!StringUtils.isBlank(endpoint.getGroupId())) {
            List<TreeItem<EdgeTreeItem>> groupList = mGroupItems.get(endpoint.getGroupId());
            if(groupList == null) {
                groupList = new ArrayList<>();
                mGroupItems.put(endpoint.getGroupId(), groupList);
            }

            TreeItem<EdgeTreeItem> group = null;
            for(TreeItem<EdgeTreeItem> groupItem : groupList) {
                if(groupItem.getParent().equals(agencyItem)) {
                    group = groupItem;
                    break;
                }
            }

            if(group == null) {
                // A newly created group takes its id and name from the first endpoint that carries
                // that group id.
                group = new TreeItem<>(new GroupTreeItem(endpoint.getGroupId(), endpoint.getGroupName()));
                initializeExpandableTreeItem(group);
                groupList.add(group);

                if(agencyItem != null) {
                    agencyItem.getChildren().add(group);
                    // Re-sorting after each insertion keeps the agency's children in
                    // EndpointComparator order without a separate sort pass.
                    agencyItem.getChildren().sort(new EndpointComparator());
                }
            }
            group.getChildren().add(endpointItem);

        } else {
            if(agencyItem != null) {
                agencyItem.getChildren().add(endpointItem);
                agencyItem.getChildren().sort(new EndpointComparator());
            }
        }

        endpointItems.add(endpointItem);
    }

    public void addEndpoint(TreeItem<EdgeTreeItem> root, Endpoint endpoint) {
        if (Platform.isFxApplicationThread()) {
            addEndpointInternal(root, endpoint);
        } else {
            UiRunner.run(() -> addEndpointInternal(root, endpoint));
        }
    }

    /**
     * Adds one endpoint beneath the given root, reusing the root's existing agency node when there
     * is one. Example: an endpoint of agency "Fire" with no "Fire" node under root gets a new
     * agency node, resolved through getNavigationNode, holding only that endpoint.
     */
    private void addEndpointInternal(TreeItem<EdgeTreeItem> root, Endpoint endpoint) {
        // Agency nodes are keyed by label, so this lookup relies on the endpoint's agency string
        // matching the label that createAgency stored.
        List<TreeItem<EdgeTreeItem>> agencyList = mAgencyItems.get(endpoint.getAgency());
        boolean needToAdd = true;
        if(agencyList != null) {
            for(TreeItem<EdgeTreeItem> agency : agencyList) {
                if(root.equals(agency.getParent())) {
                    needToAdd = false;
                    createEndpoint(agency, endpoint);
                }
            }
        }

        if(needToAdd) {
            List<Endpoint> endpoints = new ArrayList<>();
            endpoints.add(endpoint);
            createAgency(root, getNavigationNode(endpoint.getType(), endpoint.getAgency()), endpoints);
        }
    }

    public void removeEndpoint(Endpoint endpoint) {
        if (Platform.isFxApplicationThread()) {
            removeEndpointInternal(endpoint);
        } else {
            UiRunner.run(() -> removeEndpointInternal(endpoint));
        }
    }

    /**
     * Drops the endpoint id from the map outright and prunes each of its items through
     * removeTreeItem, which also removes any group or agency left empty.
     */
    private void removeEndpointInternal(Endpoint endpoint) {
        List<TreeItem<EdgeTreeItem>> endpointItems = mEndpointItems.remove(endpoint.getEndpointId());
        if(endpointItems != null) {
            for(TreeItem<EdgeTreeItem> endpointItem : endpointItems) {
                removeTreeItem(endpointItem);
            }
        }
    }

    public void removeEndpoint(Endpoint endpoint, TreeItem<EdgeTreeItem> parent) {
        if(parent != null) {
            if (Platform.isFxApplicationThread()) {
                removeEndpointInternal(endpoint, parent);
            } else {
                UiRunner.run(() -> removeEndpointInternal(endpoint, parent));
            }
        }
    }

    /**
     * Removes only those items of the endpoint that sit anywhere below the given parent, leaving
     * items under other parents in place. Unlike the single-argument overload, it keeps the id's
     * map entry and does not prune emptied groups or agencies.
     */
    private void removeEndpointInternal(Endpoint endpoint, TreeItem<EdgeTreeItem> parent) {
        List<TreeItem<EdgeTreeItem>> removeList = new ArrayList<>();
        List<TreeItem<EdgeTreeItem>> endpointItems = mEndpointItems.get(endpoint.getEndpointId());
        if(endpointItems == null) {
            return;
        }
        for(TreeItem<EdgeTreeItem> endpointItem : endpointItems) {
            if(hasParent(endpointItem, parent)) {
                removeList.add(endpointItem);
                endpointItem.getParent().getChildren().remove(endpointItem);
            }
        }
        endpointItems.removeAll(removeList);
    }

    public void updateEndpoint(Endpoint endpoint) {
        if (Platform.isFxApplicationThread()) {
            updateEndpointInternal(endpoint);
        } else {
            UiRunner.run(() -> updateEndpointInternal(endpoint));
        }
    }

    /**
     * Replacing the value instead of mutating it fires a value change, so the cell redraws with
     * the new endpoint data. The item's current parent, an agency or group node, is passed as its
     * context.
     */
    private void updateEndpointInternal(Endpoint endpoint) {
        List<TreeItem<EdgeTreeItem>> endpointItems = mEndpointItems.get(endpoint.getEndpointId());
        if(endpointItems != null) {
            for(TreeItem<EdgeTreeItem> endpointItem : endpointItems) {
                endpointItem.setValue(new EndpointTreeItem(endpoint, endpointItem.getParent()));
            }
        }
    }

    /**
     * Walks up the ancestor chain and returns true when parent is any ancestor of child, not only
     * the direct parent. It returns false once it passes the top of the tree, and parent must be
     * non-null.
     */
    private boolean hasParent(TreeItem<EdgeTreeItem> child, TreeItem<EdgeTreeItem> parent) {
        if(child != null) {
            if(parent.equals(child.getParent())) {
                return true;
            } else {
                return hasParent(child.getParent(), parent);
            }
        }
        return false;
    }

    /**
     * Prunes bottom-up. A childless item is detached and its map bookkeeping dropped, then its
     * parent is tried again, so an agency left with no groups or endpoints disappears too. Items
     * that still have children, and the hidden root, are left alone.
     */
    private void removeTreeItem(TreeItem<EdgeTreeItem> treeItem) {
        if(treeItem.getChildren().size() == 0) {
            TreeItem<EdgeTreeItem> parent = treeItem.getParent();
            if(parent != null && !treeItem.equals(mRoot)) {
                switch(treeItem.getValue().getTreeType()) {
                    case ENDPOINT:
                        mEndpointItems.remove(treeItem.getValue().getLabel());
                        break;

                    case GROUP:
                        GroupTreeItem groupItem = (GroupTreeItem)treeItem.getValue();
                        List<TreeItem<EdgeTreeItem>> groupItems = mGroupItems.get(groupItem.getGroupId());
                        List<TreeItem<EdgeTreeItem>> removeList = new ArrayList<>();
                        // For group and agency nodes, every list entry whose parent matches this
                        // parent is dropped from the map.
                        for(TreeItem<EdgeTreeItem> item : groupItems) {
                            if(item.getParent().equals(parent)) {
                                removeList.add(item);
                            }
                        }
                        groupItems.removeAll(removeList);
                        break;

                    case NAVIGATION:
                        List<TreeItem<EdgeTreeItem>> navItems = mAgencyItems.get(treeItem.getValue().getLabel());
                        List<TreeItem<EdgeTreeItem>> removeList2 = new ArrayList<>();
                        for(TreeItem<EdgeTreeItem> item : navItems) {
                            if(item.getParent().equals(parent)) {
                                removeList2.add(item);
                            }
                        }
                        navItems.removeAll(removeList2);
                        break;
                }

                parent.getChildren().remove(treeItem);
                removeTreeItem(parent);
            }
        }
    }

    /**
     * Restores this item's saved expanded state under this tree's id and saves it again on every
     * later toggle. With no Preferences in the context, items keep the default collapsed state of
     * a JavaFX TreeItem.
     */
    void initializeExpandableTreeItem(TreeItem<EdgeTreeItem> treeItem) {
        if (mPreference != null) {
            treeItem.setExpanded(mPreference.isTreeItemExpanded(treeItem, getUniqueTreeId()));
            treeItem.expandedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> mPreference.saveTreeItemExpanded(treeItem, getUniqueTreeId()));
        }
    }

    /**
     * Returns the first agency whose name exactly matches, or, when none matches, a node labelled
     * with the given name.
     */
    NavigationNode getNavigationNode(Endpoint.Type type, String agency) {
        // The query is sorted by agency name and filtered to an exact agency match, so the first
        // result is the one used. The fallback node carries only the label, which is the key the
        // agency map uses.
        EndpointOrderBy agencyOrderBy = new EndpointOrderBy()
                .orderByAgencyName(OrderBy.ASCENDING);

        EndpointFilter filter = new EndpointFilter()
                .addAgencyFilter(agency, FilterMatcher.EXACT, Operator.AND);

        List<NavigationNode> node = mEdgeContext.getWorkspaceContext().getAgencies(type, filter, agencyOrderBy);
        return node.size() > 0 ? node.get(0) : new NavigationNodeImpl().setLabel(agency);
    }

    void updateTextScale(double scale) {
        if (Platform.isFxApplicationThread()) {
            internalUpdateTextScale(getRoot(), scale);
        } else {
            UiRunner.run(() -> internalUpdateTextScale(getRoot(), scale));
        }
    }

    /**
     * Recurses depth-first over all descendants. The starting item's own value is not scaled,
     * which suits the hidden root.
     */
    private void internalUpdateTextScale(TreeItem<EdgeTreeItem> treeItem, double scale) {
        for(TreeItem<EdgeTreeItem> child : treeItem.getChildren()) {
            EdgeTreeItem edgeTreeItem = child.getValue();
            if(edgeTreeItem != null) {
                edgeTreeItem.setFontScale(scale);
            }
            internalUpdateTextScale(child, scale);
        }
    }

    /**
     * Orders siblings under an agency. Groups and non-talkgroup endpoints are interleaved by
     * case-insensitive label, and talkgroup-capable endpoints come after them, sorted by label
     * among themselves. Example: group "Beta", device "alpha" and talkgroup "Aaa" sort as alpha,
     * Beta, Aaa.
     */
    private static class EndpointComparator implements Comparator<TreeItem<EdgeTreeItem>> {

        @Override
        public int compare(TreeItem<EdgeTreeItem> o1, TreeItem<EdgeTreeItem> o2) {
            EdgeTreeItem item1 = o1.getValue();
            EdgeTreeItem item2 = o2.getValue();
            if(TreeType.ENDPOINT.equals(item1.getTreeType()) && TreeType.ENDPOINT.equals(item2.getTreeType())) {

                EndpointTreeItem a = (EndpointTreeItem)item1;
                EndpointTreeItem b = (EndpointTreeItem)item2;

                boolean aT = isTalkgroup(a.getEndpoint());
                boolean bT = isTalkgroup(b.getEndpoint());

                if((!aT && !bT) || (aT && bT)) {
                    return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
                }

                if(aT) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                if(TreeType.GROUP.equals(item1.getTreeType()) && TreeType.GROUP.equals(item2.getTreeType())) {
                    return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
                } else {
                    if(TreeType.ENDPOINT.equals(item1.getTreeType()) && TreeType.GROUP.equals(item2.getTreeType())) {
                        EndpointTreeItem a = (EndpointTreeItem)item1;
                        boolean t = isTalkgroup(a.getEndpoint());
                        if(t) {
                            return 1;
                        } else {
                            // groups and physical devices are sorted together by name
                            return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
                        }
                    } else {
                        if(TreeType.GROUP.equals(item1.getTreeType()) && TreeType.ENDPOINT.equals(item2.getTreeType())) {
                            EndpointTreeItem b = (EndpointTreeItem)item2;
                            boolean t = isTalkgroup(b.getEndpoint());
                            if(t) {
                                return -1;
                            } else {
                                return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
                            }
                        } else {
                            return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
                        }
                    }
                }
            }
        }

        /**
         * An endpoint counts as talkgroup-capable when its capability string contains "talkgroup".
         * A null capability yields false.
         */
        private boolean isTalkgroup(Endpoint endpoint) {
            return StringUtils.contains(endpoint.getCapability(), "talkgroup");
        }
    }
}
