/*
 * Builds an endpoint tree grouped by agency for one endpoint type and filter that subclasses
 * supply, and keeps it current from event-bus notifications. populateTree fetches the agencies in
 * ascending name order, fetches each agency's endpoints and passes both to the parent's
 * updateAgency. It then scrolls to the first agency whose label matches the context's current
 * agency. onEvent sends endpoint events to in-place updates, favourites changes to refreshTree, a
 * reconnect to rebuildList and scale changes to updateTextScale.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TreeItem;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextScaleEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseEndpointTree extends DefaultEndpointTree implements EventListener {

  @Override
  protected void init() {
    // The listener is registered before the parent's setup runs in super.init().
    getEdgeContext().addEventLisntener(this);
    super.init();
  }

  /**
   * Used by both the agency query and the endpoint query, so the agencies shown and the endpoints
   * under them come from the same type.
   */
  abstract Endpoint.Type getEndpointType();

  /**
   * Shared the same way as the type, so an agency appears only if the same filter also applies to
   * its endpoint list.
   */
  abstract EndpointFilter getEndpointFilter();

  @Override
  protected void populateTree(TreeItem<EdgeTreeItem> root) {
    // Stays -1 when no agency matches. For agencies [A, B, C] with current agency B it becomes 1,
    // the position in the agency list.
    int scrollToItem = -1;
    List<NavigationNode> nodes = getAgencies();
    for (int i = 0; i < nodes.size(); i++) {
      NavigationNode navigationNode = nodes.get(i);
      // The null-safe compare means a null label or null current agency simply does not match. The
      // scrollToItem < 0 check keeps only the first match.
      if (scrollToItem < 0 && StringUtils.equals(navigationNode.getLabel(), getEdgeContext().getAgency())) {
        scrollToItem = i;
      }
      updateAgency(root, navigationNode, getEndpointsInAgency(navigationNode.getLabel()));
    }
    if(scrollToItem >= 0) {
      getTreeView().scrollTo(scrollToItem);
    }
  }

  private List<NavigationNode> getAgencies() {
    EndpointOrderBy agencyOrderBy = new EndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING);
    return getEdgeContext().getWorkspaceContext().getAgencies(getEndpointType(), getEndpointFilter(), agencyOrderBy);
  }

  private List<Endpoint> getEndpointsInAgency(String agency) {
    // Endpoints are sorted by the talkgroup-enabled flag first and by name within each flag value.
    EndpointOrderBy orderBy = new EndpointOrderBy().orderByTalkgroupEnabled(OrderBy.ASCENDING)
        .orderByEndpointName(OrderBy.ASCENDING);
    return getEdgeContext().getWorkspaceContext().getEndpointsInAgencyWithType(agency, getEndpointType(), getEndpointFilter(), orderBy);
  }

  public void onEvent(Event event) {
    switch (event.getEventType()) {
      case EndpointAddedEvent: {
        onEndpointAdded(((EndpointAddedEvent) event).getEndpoint());
      }
      break;
      case EndpointUpdateEvent: {
        updateEndpoint(((EndpointUpdateEvent) event).getEndpoint());
      }
      break;
      case EndpointRemovedEvent: {
        removeEndpoint(((EndpointRemovedEvent) event).getEndpoint());
      }
      break;
      // Favourites changes call refreshTree rather than rebuildList.
      case FavoritesUpdatedEvent:
        refreshTree();
        break;
      case SessionStatusEvent: {
        SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
        // Only a RECONNECTED status rebuilds the list; every other session status is ignored.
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
        // Types outside getNotifyTypes end up here and are only logged at debug level.
        getLogger().debug("Unsupported event " + event.getEventType());
    }
  }

  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.EndpointAddedEvent);
    eventTypes.add(EventType.EndpointRemovedEvent);
    eventTypes.add(EventType.EndpointUpdateEvent);
    eventTypes.add(EventType.FavoritesUpdatedEvent);
    eventTypes.add(EventType.SessionStatusEvent);
    eventTypes.add(EventType.TextScaleEvent);
    return eventTypes;
  }

  /**
   * Re-runs the agency query with this tree's type and filter and adds the endpoint only if its id
   * appears in the result. Endpoints of another type, or ones the filter excludes, are never
   * inserted. The insertion goes through UiRunner.run and stops at the first matching id.
   */
  private void onEndpointAdded(Endpoint endpoint) {
    List<Endpoint> endpoints = getEndpointsInAgency(endpoint.getAgency());
    for (Endpoint temp : endpoints) {
      if (StringUtils.equals(temp.getEndpointId(), endpoint.getEndpointId())) {
        UiRunner.run(() -> addEndpoint(getRoot(), endpoint));
        break;
      }
    }
  }
}
