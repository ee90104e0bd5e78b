/*
 * Builds a tree with one expandable node per favourites list, each holding the agencies that
 * list's filter selects and the IWS endpoints in them. Events keep the tree current. populateTree
 * rebuilds mFavoritesMap, which maps each list name to its node so onEndpointAdded can find where
 * to insert. A favourites change or a reconnect rebuilds everything. Endpoint events update items
 * in place, and text scale events rescale them.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteTreeItem;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextScaleEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.FavoritesManager;

public abstract class BaseFavoriteTree extends DefaultEndpointTree implements EventListener {

  /**
   * Maps a favourites list name to its top-level node. populateTree rewrites it and
   * onEndpointAdded reads it. If a name appears twice, the later put wins, so only the last node
   * with that name receives additions.
   */
  private final Map<String, TreeItem<EdgeTreeItem>> mFavoritesMap = new HashMap<>();

  @Override
  protected void init() {
    getEdgeContext().addEventLisntener(this);
    super.init();
  }

  @Override
  protected void populateTree(TreeItem<EdgeTreeItem> root) {
    // Clearing first drops nodes from an earlier build, so they no longer receive added endpoints.
    mFavoritesMap.clear();
    List<String> favoriteNames = getFavoriteNames();
    for (String favorite : favoriteNames) {
      TreeItem<EdgeTreeItem> treeItem = new TreeItem<>(new FavoriteTreeItem(favorite));
      initializeExpandableTreeItem(treeItem);
      root.getChildren().add(treeItem);
      for (NavigationNode node : getAgencies(favorite)) {
        // The endpoint query ignores the list's filter. Each selected agency shows all of its IWS
        // endpoints in name order.
        updateAgency(treeItem, node, getEndpoints((node.getLabel())));
      }
      mFavoritesMap.put(favorite, treeItem);
    }
  }


  private List<String> getFavoriteNames() {
    FavoritesManager favoritesManager = getEdgeContext().getWorkspaceContext().getFavoritesManager();
    return favoritesManager.getFavorites();
  }

  private List<NavigationNode> getAgencies(String favoriteName) {
    EndpointFilter endpointFilter = getEdgeContext().getWorkspaceContext().getFavoritesManager().getFilterForList(favoriteName);
    List<NavigationNode> agencies;
    // A list with no filter gets an empty agency list, so its node is added but stays empty.
    if (endpointFilter != null) {
      agencies = getEdgeContext().getWorkspaceContext().getAgencies(endpointFilter, new EndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING));
    } else {
      agencies = new ArrayList<>();
    }
    return agencies;
  }

  private List<Endpoint> getEndpoints(String agency) {
    // The null filter and fixed IWS type mean only the agency narrows this query.
    return getEdgeContext().getWorkspaceContext().getEndpointsInAgencyWithType(agency, net.dalnovan.commons.data.Endpoint.Type.IWS,
        null, new EndpointOrderBy().orderByEndpointName(OrderBy.ASCENDING));
  }

  public void onEvent(Event event) {
    switch (event.getEventType()) {
      case FavoritesUpdatedEvent:
        // List names and filters are read inside populateTree, so a full rebuild is what picks up
        // added, removed or edited favourites lists.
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
      case SessionStatusEvent: {
        SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
        if (SessionStatusEvent.Status.RECONNECTED.equals(sessionStatusEvent.getStatus())) {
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
        // Unrequested types are logged at warn level here, unlike the debug log in the plain
        // endpoint tree.
        getLogger().warn("Unhandled event type: " + event.getEventType());
    }
  }

  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.FavoritesUpdatedEvent);
    eventTypes.add(EventType.EndpointAddedEvent);
    eventTypes.add(EventType.EndpointRemovedEvent);
    eventTypes.add(EventType.EndpointUpdateEvent);
    eventTypes.add(EventType.SessionStatusEvent);
    eventTypes.add(EventType.TextScaleEvent);
    return eventTypes;
  }

  private void onEndpointAdded(net.dalnovan.commons.data.Endpoint endpoint) {
    // Non-IWS endpoints are dropped, matching the fixed type used by getEndpoints.
    if (endpoint.getType() != net.dalnovan.commons.data.Endpoint.Type.IWS) {
      return;
    }
    // Every list whose filtered agencies include the endpoint's agency gets an add scheduled for
    // its node. The endpoint itself is not checked against the list's filter, only its agency.
    // With lists X and Y where only Y selects the agency, one add goes to Y's node.
    List<String> favoriteNames = getFavoriteNames();
    for (String name : favoriteNames) {
      List<NavigationNode> agencies = getAgencies(name);
      for (NavigationNode navigationNode : agencies) {
        if (navigationNode.getLabel().equals(endpoint.getAgency())) {
          UiRunner.run(() -> addEndpoint(mFavoritesMap.get(name), endpoint));
        }
      }
    }
  }
}
