/*
 * Builds a tree with one expandable node per saved search name from the SearchManager. Each node
 * holds the agencies and endpoints found by an advanced search over that name's agency text filter
 * and icon filter. populateTree rebuilds mSearchMap, which maps names to nodes so onEndpointAdded
 * can insert into the right one. Search changes and reconnects rebuild the whole tree, and
 * favourites changes call refreshTree. Endpoint events update items in place, and scale events
 * rescale.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.SearchTreeItem;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextScaleEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.SearchManager;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseSmartlistTree extends DefaultEndpointTree implements EventListener {

  /**
   * Maps a search name to its top-level node. populateTree rewrites it and onEndpointAdded reads
   * it. A repeated name keeps only the last node.
   */
  private final Map<String, TreeItem<EdgeTreeItem>> mSearchMap = new HashMap<>();

  @Override
  protected void init() {
    getEdgeContext().addEventLisntener(this);
    super.init();
  }

  @Override
  protected void populateTree(TreeItem<EdgeTreeItem> root) {
    // Clearing first stops nodes from an earlier build from receiving additions.
    mSearchMap.clear();
    List<String> searchNames = getSearchNames();
    for (int i = 0; i < searchNames.size(); i++) {
      TreeItem<EdgeTreeItem> treeItem = new TreeItem<>(new SearchTreeItem(searchNames.get(i)));
      initializeExpandableTreeItem(treeItem);
      root.getChildren().add(treeItem);
      for (NavigationNode agency : getAgencies(searchNames.get(i))) {
        // getEndpoints reads the search's filters again for every agency, so a search with n
        // agencies fetches its filters n + 1 times per build.
        updateAgency(treeItem, agency, getEndpoints(searchNames.get(i), agency.getLabel()));
      }
      mSearchMap.put(searchNames.get(i), treeItem);
    }
  }

  private List<String> getSearchNames() {
    SearchManager searchManager = getEdgeContext().getWorkspaceContext().getSearchManager();
    return searchManager.getSearchListNames();
  }

  private List<NavigationNode> getAgencies(String searchName) {
    SearchManager searchManager = getEdgeContext().getWorkspaceContext().getSearchManager();
    // Both filter lists must be non-null, since isEmpty is called on each.
    List<String> textSearch = searchManager.getAgencyFilter(searchName);
    List<String> iconSearch = searchManager.getIconFilter(searchName);

    List<NavigationNode> agencies;
    // With no text and no icon criteria, no query is made and the search's node gets no agencies.
    // One non-empty list is enough to run the advanced search.
    if (textSearch.isEmpty() && iconSearch.isEmpty()) {
      agencies = new ArrayList<>();
    } else {
      agencies = getEdgeContext().getWorkspaceContext().advancedSearchAgencies(textSearch, iconSearch,
          new EndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING));
    }
    return agencies;
  }

  private List<Endpoint> getEndpoints(String searchName, String agency) {
    SearchManager searchManager = getEdgeContext().getWorkspaceContext().getSearchManager();
    List<String> textSearch = searchManager.getAgencyFilter(searchName);
    List<String> iconSearch = searchManager.getIconFilter(searchName);

    List<net.dalnovan.commons.data.Endpoint> endpoints;
    // Same guard as getAgencies, so a search without criteria also yields no endpoints for any
    // agency.
    if (textSearch.isEmpty() && iconSearch.isEmpty()) {
      endpoints = new ArrayList<>();
    } else {
      // Endpoints are ordered by name only, with no talkgroup-enabled key.
      endpoints = getEdgeContext().getWorkspaceContext().advancedSearchEndpointsInAgency(agency, textSearch, iconSearch,
          new EndpointOrderBy().orderByEndpointName(OrderBy.ASCENDING));
    }
    return endpoints;
  }

  public void onEvent(Event event) {
    switch (event.getEventType()) {
      case SearchUpdatedEvent:
        // Search names and criteria are read inside populateTree, so a rebuild is what shows
        // edited, added or removed searches.
        rebuildList();
        break;
      case EndpointAddedEvent: {
        EndpointAddedEvent addedEvent = (EndpointAddedEvent) event;
        onEndpointAdded(addedEvent.getEndpoint());
      }
      break;
      case EndpointRemovedEvent: {
        EndpointRemovedEvent removedEvent = (EndpointRemovedEvent) event;
        removeEndpoint(removedEvent.getEndpoint());
      }
      break;
      case EndpointUpdateEvent: {
        EndpointUpdateEvent updateEvent = (EndpointUpdateEvent) event;
        updateEndpoint(updateEvent.getEndpoint());
      }
      break;
      case FavoritesUpdatedEvent:
        // Favourites changes only call refreshTree, since the search results don't depend on them.
        refreshTree();
        break;
      case SessionStatusEvent: {
        SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
        if (SessionStatusEvent.Status.RECONNECTED.equals(sessionStatusEvent.getStatus())) {
          // Only RECONNECTED triggers a rebuild; other statuses fall through to the break.
          rebuildList();
        }
      }
      break;
      case TextScaleEvent: {
        TextScaleEvent textScaleEvent = (TextScaleEvent) event;
        updateTextScale(textScaleEvent.getScale());
      }
      break;
      default:
        getLogger().warn("Unhandled event type: " + event.getEventType());
    }
  }

  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.SearchUpdatedEvent);
    eventTypes.add(EventType.EndpointAddedEvent);
    eventTypes.add(EventType.EndpointRemovedEvent);
    eventTypes.add(EventType.EndpointUpdateEvent);
    eventTypes.add(EventType.FavoritesUpdatedEvent);
    eventTypes.add(EventType.SessionStatusEvent);
    eventTypes.add(EventType.TextScaleEvent);
    return eventTypes;
  }

  /**
   * For each search, re-runs that search's endpoint query for the new endpoint's agency and
   * schedules an add into the search's node when its id is in the result. The break ends the scan
   * after the first match, so each search adds the endpoint at most once. With searches S1 and S2
   * where only S2 matches, one add goes to S2's node.
   */
  private void onEndpointAdded(Endpoint endpoint) {
    List<String> searchNames = getSearchNames();
    for (String name : searchNames) {
      List<Endpoint> endpoints = getEndpoints(name, endpoint.getAgency());
      for (Endpoint temp : endpoints) {
        if (StringUtils.equals(temp.getEndpointId(), endpoint.getEndpointId())) {
          UiRunner.run(() -> addEndpoint(mSearchMap.get(name), endpoint));
          break;
        }
      }
    }
  }
}
