/*
 * Builds and maintains a JavaFX tree of endpoints arranged as agency nodes, optional group nodes
 * under each agency, and endpoint leaves, while subclasses supply the tree view and the initial
 * contents of the root. Three maps index the live tree items by agency label, group id and
 * endpoint id, each keeping a list because the same agency, group or endpoint can appear under
 * several parents; add, update and remove look items up through these maps instead of walking the
 * tree. Public mutators run their work directly on the JavaFX application thread and otherwise
 * hand it to UiRunner.run. Subclasses call init once their tree view exists, and rebuildList
 * clears the maps and children before repeating the same build. Cell font scale and fixed row
 * height are kept in step through weakly held cells and a shared LayoutSize.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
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
     * Agency label to the agency nodes with that label, one per root they were added under;
     * updateAgency and addEndpoint pick the node for a given root by its parent.
     */
    private final Map<String, List<TreeItem<EdgeTreeItem>>> mAgencyItems;
    /**
     * Group id to group nodes; createEndpoint keeps at most one per agency node by matching each
     * group's parent.
     */
    private final Map<String, List<TreeItem<EdgeTreeItem>>> mGroupItems;
    /**
     * Endpoint id to every tree item showing that endpoint, so update and remove can reach all
     * copies.
     */
    private final Map<String, List<TreeItem<EdgeTreeItem>>> mEndpointItems;
    private final EdgeContext mEdgeContext;
    private final TreeItem<EdgeTreeItem> mRoot;
    private final Preferences mPreference;

    /**
     * Cells made by the cell factory, held weakly so this list does not keep discarded cells
     * reachable; cleared references are pruned on the next text scale change.
     */
    private final List<WeakReference<EdgeTreeCell>> mTreeCells = new ArrayList<>();
    /**
     * Turns the current font scale into the fixed row height given to the tree view.
     */
    private final LayoutSize mLayoutSize = new LayoutSize();

    public DefaultEndpointTree() {
        mPreference = ApplicationContext.get(Preferences.class);
        mAgencyItems = new HashMap<>();
        mGroupItems = new HashMap<>();
        mEndpointItems = new HashMap<>();
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mRoot = new TreeItem<>();
        mRoot.setExpanded(true);
    }

    /**
     * Key under which expanded states are stored in the preferences, keeping each tree's states
     * apart.
     */
    abstract String getUniqueTreeId();
    abstract TreeView<EdgeTreeItem> getTreeView();
    /**
     * Fills the root with the subclass's initial nodes; buildList calls it before the root is
     * attached to the view.
     */
    abstract void populateTree(TreeItem<EdgeTreeItem> root);
    abstract Logger getLogger();

    protected EdgeContext getEdgeContext() {
        return mEdgeContext;
    }

    protected TreeItem<EdgeTreeItem> getRoot() {
        return mRoot;
    }

    protected void refreshTree() {
        if(Platform.isFxApplicationThread()) {
            getTreeView().refresh();
        } else {
            UiRunner.run(() -> getTreeView().refresh());
        }
    }

    protected void rebuildList() {
        if(Platform.isFxApplicationThread()) {
            rebuildListInternal();
        } else {
            UiRunner.run(() -> rebuildListInternal());
        }
    }

    /**
     * Clearing the three maps together with the root's children keeps the indexes from pointing at
     * items no longer in the tree before populateTree refills it.
     */
    private void rebuildListInternal() {
        mAgencyItems.clear();
        mGroupItems.clear();
        mEndpointItems.clear();
        mRoot.getChildren().clear();
        buildList();
    }

    /**
     * Relies on getTreeView, so a subclass calls it once its view exists; the fixed cell height is
     * set from the current text scale so rows match the cells' font.
     */
    protected void init() {
        buildList();
        mLayoutSize.setFontScale(mEdgeContext.getTextScaleSize());
        getTreeView().setFixedCellSize(mLayoutSize.getHeight());
    }

    private void buildList() {
        getTreeView().setShowRoot(false);
        getTreeView().setEditable(true);
        // Each new cell gets the current text scale and is recorded so later scale changes can
        // reach it.
        getTreeView().setCellFactory(view -> {
            EdgeTreeCell cell = new EdgeTreeCell(getTreeView());
            cell.setFontScale(mEdgeContext.getTextScaleSize());
            mTreeCells.add(new WeakReference<>(cell));
            return cell;
        });

        // Swallow primary-button double clicks so they don't toggle or edit the tree items
        getTreeView().addEventHandler(MouseEvent.ANY,
                event -> {
                    // The handler is registered for MouseEvent.ANY, so the pressed, released and
                    // clicked events of a primary double click are all consumed, not only the
                    // click.
                    if (event.getClickCount() == 2 && event.getButton().equals(MouseButton.PRIMARY)) {
                        if (event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                        }
                        event.consume();
                    }
                });

        // The subclass fills the root before it is set on the view.
        populateTree(mRoot);
        getTreeView().setRoot(mRoot);
    }


    /**
     * Replaces this root's agency node with a freshly built one: the first node with this label
     * whose parent is root is detached and dropped from the index, then createAgency rebuilds it
     * with the given endpoints.
     */
    public void updateAgency(TreeItem<EdgeTreeItem> root, NavigationNode agency, List<Endpoint> endpointList) {
        List<TreeItem<EdgeTreeItem>> agencyList = mAgencyItems.get(agency.getLabel());
        if(agencyList == null) {
            agencyList = new ArrayList<>();
            mAgencyItems.put(agency.getLabel(), agencyList);
        }

        for(TreeItem<EdgeTreeItem> node : agencyList) {
            if(root.equals(node.getParent())) {
                root.getChildren().remove(node);
                agencyList.remove(node);
                // Stopping here matters because agencyList was just modified inside its own
                // for-each loop.
                break;
            }
        }

        createAgency(root, agency, endpointList);
    }


    /**
     * Adds a new agency node under root, restores its expanded state, re-sorts root's children,
     * indexes it by label and then places each endpoint through createEndpoint.
     */
    private void createAgency(TreeItem<EdgeTreeItem> root, NavigationNode agency, List<Endpoint> endpointList) {
        TreeItem<EdgeTreeItem> agencyNode = new TreeItem<>(new NavigationTreeItem(agency, root.getValue()));
        initializeExpandableTreeItem(agencyNode);
        root.getChildren().add(agencyNode);
        // Case-insensitive label order: two null labels compare equal and a null first label sorts
        // after a non-null second, so "beta" and "Alpha" end up as "Alpha", "beta".
        root.getChildren().sort((o1, o2) -> {
            String item1 = o1.getValue().getLabel();
            String item2 = o2.getValue().getLabel();
            if (item1 == null && item2 == null) {
                return 0;
            }

            if (item1 == null && item2 != null) {
                return 1;
            }

            if (item2 == null && item2 == null) {
                return -1;
            }

            return item1.toLowerCase().compareTo(item2.toLowerCase());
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
     * Places one endpoint under an agency node, either directly or inside the group named by its
     * group id, and indexes the new item by endpoint id.
     */
    private void createEndpoint(TreeItem<EdgeTreeItem> agencyItem, Endpoint endpoint) {
        List<TreeItem<EdgeTreeItem>> endpointItems = mEndpointItems.get(endpoint.getEndpointId());
        if(endpointItems == null) {
            endpointItems = new ArrayList<>();
            mEndpointItems.put(endpoint.getEndpointId(), endpointItems);
        }

        // Skips the endpoint if a copy already sits directly under this agency or in one of its
        // groups; copies under other agencies do not block it.
        for(TreeItem<EdgeTreeItem> item : endpointItems) {
            TreeItem<EdgeTreeItem> parent = item.getParent();
            if(agencyItem.equals(parent) || agencyItem.equals(parent.getParent())) {
                return;
            }
        }

        TreeItem<EdgeTreeItem> endpointItem = new TreeItem<>(new EndpointTreeItem(endpoint, agencyItem));
        // A null or blank group id puts the endpoint straight under the agency.
        if(!StringUtils.isBlank(endpoint.getGroupId())) {
            List<TreeItem<EdgeTreeItem>> groupList = mGroupItems.get(endpoint.getGroupId());
            if(groupList == null) {
                groupList = new ArrayList<>();
                mGroupItems.put(endpoint.getGroupId(), groupList);
            }

            TreeItem<EdgeTreeItem> group = null;
            // One group node per group id per agency: the one whose parent is this agency is
            // reused, otherwise a new one is made.
            for(TreeItem<EdgeTreeItem> item : groupList) {
                if(item.getParent().equals(agencyItem)) {
                    group = item;
                    break;
                }
            }

            if (group == null) {
                group = new TreeItem<>(new GroupTreeItem(endpoint.getGroupId(), endpoint.getGroupName()));
                initializeExpandableTreeItem(group);
                groupList.add(group);
                // Agency children are re-sorted with EndpointComparator after each insertion,
                // while endpoints added to a group are only appended and keep their insertion
                // order.
                if (agencyItem != null) {
                    agencyItem.getChildren().add(group);
                    agencyItem.getChildren().sort(new EndpointComparator());
                }
            }
            group.getChildren().add(endpointItem);
        } else if(agencyItem != null) {
            agencyItem.getChildren().add(endpointItem);
            agencyItem.getChildren().sort(new EndpointComparator());
        }

        endpointItems.add(endpointItem);
    }

    public void addEndpoint(TreeItem<EdgeTreeItem> root, Endpoint endpoint) {
        if(Platform.isFxApplicationThread()) {
            addEndpointInternal(root, endpoint);
        } else {
            UiRunner.run(() -> addEndpointInternal(root, endpoint));
        }
    }

    /**
     * When the endpoint's agency label already has nodes under root, the endpoint goes into each
     * of them, since the loop does not stop at the first; otherwise an agency node from
     * getNavigationNode is created holding just this endpoint.
     */
    private void addEndpointInternal(TreeItem<EdgeTreeItem> root, Endpoint endpoint) {
        List<TreeItem<EdgeTreeItem>> agencyList = mAgencyItems.get(endpoint.getAgency());
        boolean needToAdd = true;
        if(agencyList != null) {
            for (TreeItem<EdgeTreeItem> agency : agencyList) {
                if (root.equals(agency.getParent())) {
                    createEndpoint(agency, endpoint);
                    needToAdd = false;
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
        if(Platform.isFxApplicationThread()) {
            removeEndpointInternal(endpoint);
        } else {
            UiRunner.run(() -> removeEndpointInternal(endpoint));
        }
    }

    /**
     * Drops the endpoint's index entry first, then removes each copy with removeTreeItem, which
     * also prunes groups and agencies left empty.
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
        if(parent == null) {
            return;
        }

        if(Platform.isFxApplicationThread()) {
            removeEndpointInternal(endpoint, parent);
        } else {
            UiRunner.run(() -> removeEndpointInternal(endpoint, parent));
        }
    }

    /**
     * Removes only copies that have the given item somewhere among their ancestors, so an endpoint
     * shown under agencies A and B loses just its A copy when A is passed; groups and agencies
     * emptied this way stay in the tree.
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
        if(Platform.isFxApplicationThread()) {
            updateEndpointInternal(endpoint);
        } else {
            UiRunner.run(() -> updateEndpointInternal(endpoint));
        }
    }

    /**
     * Replaces the value of each copy whose shown endpoint differs in a compared field, and always
     * replaces a value that is not an EndpointTreeItem; setting a new value fires the item's value
     * change so cells showing it redraw.
     */
    private void updateEndpointInternal(Endpoint endpoint) {
        List<TreeItem<EdgeTreeItem>> endpointItems = mEndpointItems.get(endpoint.getEndpointId());
        if(endpointItems != null) {
            for(TreeItem<EdgeTreeItem> endpointItem : endpointItems) {
                if(endpointItem.getValue() instanceof EndpointTreeItem) {
                    EndpointTreeItem eti = (EndpointTreeItem) endpointItem.getValue();
                    if(endpointEquals(endpoint, eti.getEndpoint())) {
                        continue;
                    }
                }

                // The new value is given the item's current parent, which is the group node for
                // grouped endpoints.
                endpointItem.setValue(new EndpointTreeItem(endpoint, endpointItem.getParent()));
            }
        }
    }

    /**
     * Only these eight fields are compared, so a change elsewhere, such as the group id, does not
     * count as a difference; StringUtils.equals treats two nulls as equal.
     */
    private boolean endpointEquals(Endpoint e1, Endpoint e2) {
        if(!StringUtils.equals(e1.getCapability(), e2.getCapability())) {
            return false;
        }
        if(!StringUtils.equals(e1.getName(), e2.getName())) {
            return false;
        }

        if(!StringUtils.equals(e1.getControllable(), e2.getControllable())) {
            return false;
        }

        if(!StringUtils.equals(e1.getDoNotDisturb(), e2.getDoNotDisturb())) {
            return false;
        }

        if(!StringUtils.equals(e1.getIconIndex(), e2.getIconIndex())) {
            return false;
        }

        if(e1.isLocationValid() != e2.isLocationValid()) {
            return false;
        }

        if(!StringUtils.equals(e1.getSecured(), e2.getSecured())) {
            return false;
        }

        return e1.getStatus() == e2.getStatus();
    }

    /**
     * Walks up from child until it meets parent or runs out of ancestors; parent must be non-null,
     * and a null child ends the walk with false.
     */
    private boolean hasParent(TreeItem<EdgeTreeItem> child, TreeItem<EdgeTreeItem> parent) {
        if(child != null) {
            if (parent.equals(child.getParent())) {
                return true;
            } else {
                return hasParent(child.getParent(), parent);
            }
        }

        return false;
    }

    /**
     * Removes treeItem only when it has no children, updates the index for its type, detaches it
     * and then repeats on its parent, so taking the last endpoint out of a group also removes the
     * group, and an agency left empty goes too.
     */
    private void removeTreeItem(TreeItem<EdgeTreeItem> treeItem) {
        if(treeItem.getChildren().size() == 0) {
            TreeItem<EdgeTreeItem> parent = treeItem.getParent();
            // The walk stops at a detached item or at the root, so the root itself is never
            // removed.
            if (parent == null || treeItem.equals(mRoot)) {
                return;
            }

            GroupTreeItem groupItem;
            switch (treeItem.getValue().getTreeType()) {
                case ENDPOINT:
                    mEndpointItems.remove(treeItem.getValue().getLabel());
                    break;
                case GROUP:
                    groupItem = (GroupTreeItem)treeItem.getValue();
                    List<TreeItem<EdgeTreeItem>> groupItems = mGroupItems.get(groupItem.getGroupId());
                    List<TreeItem<EdgeTreeItem>> removeList = new ArrayList<>();
                    // Only group nodes under the same parent leave the index, so the same group id
                    // under other agencies keeps its entries.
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

    /**
     * The stored state is applied before the listener is added, so restoring it is not written
     * back; after that every expand or collapse is saved under this tree's id, and without
     * preferences items keep TreeItem's default collapsed state.
     */
    void initializeExpandableTreeItem(TreeItem<EdgeTreeItem> treeItem) {
        if(mPreference != null) {
            treeItem.setExpanded(mPreference.isTreeItemExpanded(treeItem, getUniqueTreeId()));
            treeItem.expandedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                mPreference.saveTreeItemExpanded(treeItem, getUniqueTreeId());
            });
        }
    }

    /**
     * Returns the first agency whose name matches exactly, or, when none matches, a node labelled
     * with the given name.
     */
    NavigationNode getNavigationNode(Endpoint.Type type, String agency) {
        // Exact match on the agency name; when several agencies match, the ascending name order
        // decides which is returned.
        EndpointOrderBy agencyOrderBy = new EndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING);
        EndpointFilter filter = new EndpointFilter().addAgencyFilter(agency, FilterMatcher.EXACT, Operator.AND);
        List<NavigationNode> node = mEdgeContext.getWorkspaceContext().getAgencies(type, filter, agencyOrderBy);
        // With no match, a new node carrying only the label stands in so the endpoint still gets
        // an agency parent.
        return node.size() > 0 ? node.get(0) : new NavigationNodeImpl().setLabel(agency);
    }


    void updateTextScale(double scale) {
        if(Platform.isFxApplicationThread()) {
            internalUpdateTextScale(scale);
        } else {
            UiRunner.run(() -> internalUpdateTextScale(scale));
        }
    }

    /**
     * Updates each live cell and drops references whose cells have been collected, then recomputes
     * the fixed row height for the new scale.
     */
    private void internalUpdateTextScale(double scale) {
        Iterator<WeakReference<EdgeTreeCell>> iter = mTreeCells.iterator();
        while(iter.hasNext()) {
            EdgeTreeCell cell = iter.next().get();
            if(cell == null) {
                iter.remove();
            } else {
                cell.setFontScale(scale);
            }
        }

        mLayoutSize.setFontScale(scale);
        getTreeView().setFixedCellSize(mLayoutSize.getHeight());
    }

    /**
     * Orders agency children: groups and non-talkgroup endpoints by case-insensitive label, with
     * endpoints whose capability contains "talkgroup" placed after all of them.
     */
    private static class EndpointComparator implements Comparator<TreeItem<EdgeTreeItem>> {
        public int compare(TreeItem<EdgeTreeItem> o1, TreeItem<EdgeTreeItem> o2) {
            EdgeTreeItem item1 = o1.getValue();
            EdgeTreeItem item2 = o2.getValue();
            EndpointTreeItem a,b;

            if(TreeType.ENDPOINT.equals(item1.getTreeType())  && TreeType.ENDPOINT.equals(item2.getTreeType())) {
                a = (EndpointTreeItem)item1;
                b = (EndpointTreeItem)item2;

                boolean aT = isTalkgroup(a.getEndpoint());
                boolean bT = isTalkgroup(b.getEndpoint());

                // Example: talkgroup "Alpha" against plain endpoint "Zulu" returns 1, so "Zulu"
                // comes first; two talkgroups fall back to label order.
                if(aT || bT) {
                    if(aT && bT) {
                        return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
                    }
                    return aT ? 1 : -1;
                }

                return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
            }

            if(TreeType.GROUP.equals(item1.getTreeType())  && TreeType.GROUP.equals(item2.getTreeType())) {
                return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
            } else if(TreeType.ENDPOINT.equals(item1.getTreeType()) && (TreeType.GROUP.equals(item2.getTreeType()))) {
                a = (EndpointTreeItem)item1;
                boolean t = isTalkgroup(a.getEndpoint());
                // A talkgroup endpoint sorts after any group whatever the labels; a plain endpoint
                // and a group compare by label.
                if(t) {
                    return 1;
                }
                return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
            } else if(TreeType.GROUP.equals(item1.getTreeType()) && TreeType.ENDPOINT.equals(item2.getTreeType())) {
                b = (EndpointTreeItem)item2;
                boolean t = isTalkgroup(b.getEndpoint());
                if(t) {
                    return -1;
                }
                return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
            }

            return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
        }

        private boolean isTalkgroup(Endpoint endpoint) {
           // StringUtils.contains is case-sensitive and returns false for a null capability.
           return StringUtils.contains(endpoint.getCapability(), "talkgroup");
        }
    }
}
