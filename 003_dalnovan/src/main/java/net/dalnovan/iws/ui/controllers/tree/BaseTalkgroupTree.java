/*
 * Shows the talkgroups of one kind as a JavaFX tree, with each talkgroup's online agencies and
 * their endpoints beneath it, and keeps the tree current by reacting to backend events.
 * populateTree builds one expandable item per talkgroup, fills it agency by agency, and records it
 * in a map keyed by name. Later membership and endpoint events use that map to patch single items
 * in place. Creation, deletion, refresh and reconnection events instead rebuild the whole list.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TalkgroupTreeItem;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupCreationEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupDeletedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextScaleEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseTalkgroupTree extends DefaultEndpointTree implements EventListener {

    // Tree items of the talkgroups, keyed by talkgroup name
    private final Map<String, TreeItem<EdgeTreeItem>> mTalkgroupMap;

    /**
     * Chosen by the subclass; getTalkgroups only understands TALKGROUP_ADHOC and
     * TALKGROUP_MANAGED, and any other type leaves the tree without talkgroups.
     */
    abstract Incident.Type getTalkgroupType();

    public BaseTalkgroupTree() {
        mTalkgroupMap = new HashMap<>();
    }

    @Override
    protected void init() {
        // The listener is added before the superclass initialization runs.
        getEdgeContext().addEventLisntener(this);
        super.init();
    }

    @Override
    protected void populateTree(TreeItem<EdgeTreeItem> root) {
        // Clearing first drops entries for talkgroups that no longer exist; if two talkgroups
        // share a name, the later one overwrites the earlier in the map.
        mTalkgroupMap.clear();
        final List<Talkgroup> talkgroups = getTalkgroups();
        for (Talkgroup talkgroup : talkgroups) {
            TreeItem<EdgeTreeItem> treeItem = new TreeItem<>(new TalkgroupTreeItem(talkgroup));
            initializeExpandableTreeItem(treeItem);
            root.getChildren().add(treeItem);
            final List<NavigationNode> nodes = getAgencies(talkgroup);
            for (NavigationNode node : nodes) {
                // For a talkgroup with agencies A and B this makes two workspace queries, each
                // returning that agency's online endpoints in this talkgroup sorted by endpoint
                // name, which updateAgency attaches under the talkgroup item.
                updateAgency(treeItem, node, getEndpoints(talkgroup, node.getLabel()));
            }
            mTalkgroupMap.put(talkgroup.getName(), treeItem);
        }
    }

    /**
     * Queries the workspace context on every call with no caching, so callers that loop over
     * talkgroups pay one query per talkgroup.
     */
    private List<Endpoint> getEndpoints(Talkgroup talkgroup, String agency) {
        return getEdgeContext().getWorkspaceContext().getOnlineEndpointsInAgencyInTalkgroup
                (talkgroup, agency, new TalkgroupEndpointOrderBy().orderByEndpointName(OrderBy.ASCENDING));
    }

    private List<NavigationNode> getAgencies(Talkgroup talkgroup) {
        return getEdgeContext().getWorkspaceContext().getOnlineAgenciesInTalkgroup
                (talkgroup, new TalkgroupEndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING));
    }

    private List<Talkgroup> getTalkgroups() {
        List<Talkgroup> talkgroups;
        // Both supported branches sort by talkgroup name ascending, which fixes the order of the
        // root's children built in populateTree.
        switch (getTalkgroupType()) {
            case TALKGROUP_ADHOC:
                talkgroups = getEdgeContext().getWorkspaceContext()
                        .getAdhocTalkgroups(new TalkgroupOrderBy().orderByTalkgroupName(OrderBy.ASCENDING));
                break;
            case TALKGROUP_MANAGED:
                talkgroups = getEdgeContext().getWorkspaceContext()
                        .getManagedTalkgroups(new TalkgroupOrderBy().orderByTalkgroupName(OrderBy.ASCENDING));
                break;
            default:
                talkgroups = new ArrayList<>();
        }
        return talkgroups;
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case TalkgroupMemberEvent:
                final TalkgroupMemberEvent talkgroupMemberEvent = (TalkgroupMemberEvent) event;
                // Failed member events change nothing. An ADD re-checks every talkgroup through
                // onEndpointAdded, while a REMOVE finds the item directly by the event's talkgroup
                // name and removes on the UI thread via UiRunner.
                if (talkgroupMemberEvent.isSuccessfull()) {
                    if (TalkgroupMemberEvent.Action.ADD.equals(talkgroupMemberEvent.getAction()))
                        onEndpointAdded(talkgroupMemberEvent.getEndpoint());
                    else if (TalkgroupMemberEvent.Action.REMOVE.equals(talkgroupMemberEvent.getAction()))
                        UiRunner.run(() -> removeEndpoint(talkgroupMemberEvent.getEndpoint(),
                                mTalkgroupMap.get(talkgroupMemberEvent.getTalkgroupName())));
                }
                break;
            case TalkgroupCreationEvent:
                final TalkgroupCreationEvent creationEvent = (TalkgroupCreationEvent) event;
                if (creationEvent.isSuccessful()) {
                    rebuildList();
                }
                break;
            // A state change only refreshes the existing items, whereas creation, deletion and
            // refresh events rebuild the list so the map and children match the backend again.
            case TalkgroupStateEvent:
                refreshTree();
                break;
            case TalkgroupDeletedEvent:
                final TalkgroupDeletedEvent deletedEvent = (TalkgroupDeletedEvent) event;
                if (deletedEvent.isSuccessful())
                    rebuildList();
                break;
            case TalkgroupRefreshEvent:
                rebuildList();
                break;

            case EndpointAddedEvent:
                final EndpointAddedEvent addedEvent = (EndpointAddedEvent) event;
                onEndpointAdded(addedEvent.getEndpoint());
                break;
            case EndpointRemovedEvent:
                final EndpointRemovedEvent removedEvent = (EndpointRemovedEvent) event;
                removeEndpoint(removedEvent.getEndpoint());
                break;
            case EndpointUpdateEvent:
                final EndpointUpdateEvent updateEvent = (EndpointUpdateEvent) event;
                updateEndpoint(updateEvent.getEndpoint());
                break;
            case FavoritesUpdatedEvent:
                refreshTree();
                break;
            case SessionStatusEvent:
                final SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
                // Only a RECONNECTED status triggers a rebuild; every other session status is
                // ignored here.
                if (SessionStatusEvent.Status.RECONNECTED.equals(sessionStatusEvent.getStatus())) {
                    rebuildList();
                }
                break;
            case TextScaleEvent:
                final TextScaleEvent textScaleEvent = (TextScaleEvent) event;
                updateTextScale(textScaleEvent.getScale());
                break;
            default:
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A fresh list is built on each call; a type listed here without a matching case in
        // onEvent falls to the default branch and is ignored.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.TalkgroupMemberEvent);
        eventTypes.add(EventType.TalkgroupCreationEvent);
        eventTypes.add(EventType.TalkgroupStateEvent);
        eventTypes.add(EventType.TalkgroupDeletedEvent);
        eventTypes.add(EventType.TalkgroupRefreshEvent);

        eventTypes.add(EventType.EndpointAddedEvent);
        eventTypes.add(EventType.EndpointRemovedEvent);
        eventTypes.add(EventType.EndpointUpdateEvent);
        eventTypes.add(EventType.FavoritesUpdatedEvent);
        eventTypes.add(EventType.SessionStatusEvent);
        eventTypes.add(EventType.TextScaleEvent);
        return eventTypes;
    }

    /**
     * For every talkgroup of this tree's type, fetches the online endpoints of the new endpoint's
     * agency and looks for a matching endpoint id. The break leaves only the inner loop, so an
     * endpoint that is in talkgroups T1 and T2 is added under both. StringUtils.equals also counts
     * two null ids as equal.
     */
    private void onEndpointAdded(Endpoint endpoint) {
        List<Talkgroup> talkgroups = getTalkgroups();
        for (Talkgroup talkgroup : talkgroups) {
            List<Endpoint> endpoints = getEndpoints(talkgroup, endpoint.getAgency());
            for (Endpoint temp : endpoints) {
                if (StringUtils.equals(temp.getEndpointId(), endpoint.getEndpointId())) {
                    // The map lookup runs inside the runnable, so it uses whatever item is mapped
                    // to the name when UiRunner executes it, not when it was scheduled.
                    UiRunner.run(() -> addEndpoint(mTalkgroupMap.get(talkgroup.getName()), endpoint));
                    break;
                }
            }
        }
    }
}
