/*
 * Keeps a vertical list of member rows for one incident in sync with workspace events.
 * setIncidentContext registers for events, loads every current member that passes the filter,
 * sorts the rows and puts them into the VBox. Update and remove events for the same incident then
 * change the shared WidgetList on the UI thread, and the VBox children are reset from it. Each row
 * node carries its IncidentMember as user data, and matching and sorting read it from there.
 * dispose, also run on logout, unregisters the listener and disposes every row controller.
 */
package net.dalnovan.iws.ui.controllers.incident.member;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.components.Widget;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.VideoManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MembersListController implements EventListener, DisposableController {

  private final Logger LOGGER = LogManager.getLogger(MembersListController.class);
  private final WidgetList mData = new WidgetList();
  private IncidentContext mIncidentContext;
  private Incident mIncident;
  private VideoManager mVideoManager;
  /**
   * Defaults to accepting every member. It is read during the first load and on each update, so a
   * filter set after setIncidentContext affects only later updates.
   */
  private MemberFilter mMemberFilter = member -> true;

  @FXML
  private VBox memberVBox;

  @FXML
  public void initialize() {
    LOGGER.debug("Loading ListIncidentMembersController");
    memberVBox.setUserData(this);
  }

  /**
   * Call this before setIncidentContext so the first load is filtered too. Null is rejected
   * because accept is called without a check.
   */
  public void setMemberFilter(MemberFilter memberFilter) {
    if (memberFilter == null)
      throw new NullPointerException("member filter must not be null");
    mMemberFilter = memberFilter;
  }

  public void setIncidentContext(IncidentContext incidentContext) {
    LOGGER.debug("Set incident context on ListIncidentMembersController");
    mIncidentContext = incidentContext;
    mIncidentContext.getWorkspaceContext().addEventLisntener(this);
    mIncident = mIncidentContext.getIncident();
    mVideoManager = mIncidentContext.getVideoManager();
    // Both arguments are null, and the full member list of the incident is loaded before
    // filtering.
    final List<IncidentMember> members = mIncidentContext.getMembers(null, null);
    for (IncidentMember member : members) {
      if (mMemberFilter.accept(member))
        mData.add(loadNode(member));
    }
    // The comparator needs every node's user data, so sorting happens after all rows are added.
    // setAll then replaces the VBox children in one step.
    FXCollections.sort(mData.getData(), new MemberComparator());
    memberVBox.getChildren().setAll(mData.getData());
    // Any click on the list marks its unseen videos as seen.
    memberVBox.setOnMouseClicked(event -> {
      clearSeenItems();
    });
  }

  public void clearSeenItems() {
    if (mVideoManager != null)
      mVideoManager.clearUnseenVideos();
  }

  /**
   * Returns null if loading fails, and WidgetList.add ignores a null widget, so a failed row is
   * dropped after the error is logged.
   */
  private Widget<HBox, MembersListItemController> loadNode(IncidentMember member) {
    try {
      Widget<HBox, MembersListItemController> widget = MembersListItemController.create(mIncidentContext, member);
      widget.getNode().setPrefHeight(Control.USE_COMPUTED_SIZE);
      widget.getNode().setPrefWidth(Control.USE_COMPUTED_SIZE);
      return widget;
    } catch (IOException e) {
      LOGGER.error("Unable to load member item", e);
      return null;
    }
  }

  /**
   * Filtered-out members are ignored here. Work on the nodes runs through UiRunner because events
   * can come from outside the UI thread.
   */
  private void memberUpdate(IncidentMember incidentMember) {
    if (!mMemberFilter.accept(incidentMember))
      return;
    UiRunner.run( () -> {
          boolean updated = false;
          for (Node node : mData.getData()) {
            final IncidentMember member = (IncidentMember) node.getUserData();
            // Members are matched by endpoint id. For a known member only the node's user data is
            // replaced, and the list is neither rebuilt nor sorted again.
            if (member != null && StringUtils.equals(member.getEndpointId(), incidentMember.getEndpointId())) {
              LOGGER.debug("Updating " + incidentMember.getEndpointId() + " in " +
                  incidentMember.getIncidentNetId());
              updated = true;
              node.setUserData(incidentMember);
              break;
            }
          }
          // A member not yet listed gets a new row, and the list is sorted again so the new row
          // lands in comparator order.
          if (!updated) {
            LOGGER.debug("Adding " + incidentMember.getEndpointId() + " in " +
                incidentMember.getIncidentNetId());
            mData.add(loadNode(incidentMember));
            FXCollections.sort(mData.getData(), new MemberComparator());
            memberVBox.getChildren().setAll(mData.getData());
          }
        }
    );
  }

  /**
   * Unlike memberUpdate, this does not consult the filter. The first node with the same endpoint
   * id is removed from the shown nodes and the VBox is reset.
   */
  private void memberRemoved(IncidentMember incidentMember) {
    UiRunner.run( () -> {
          int removePos = -1;
          for (int i = 0; i < mData.getData().size(); i++) {
            final IncidentMember member = (IncidentMember) mData.getData().get(i).getUserData();
            if (StringUtils.equals(incidentMember.getEndpointId(), member.getEndpointId())) {
              removePos = i;
              break;
            }
          }
          if (removePos > -1) {
            LOGGER.debug("Removing " + incidentMember.getEndpointId() + " in " +
                incidentMember.getIncidentNetId());
            mData.getData().remove(removePos);
            memberVBox.getChildren().setAll(mData.getData());
          }
        }
    );
  }

  @Override
  public void dispose() {
    mIncidentContext.getWorkspaceContext().removeEventListener(this);
    // Clearing the list also disposes each row controller that WidgetList still holds.
    mData.clear();
  }

  @Override
  public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
    switch (event.getEventType()) {
      case MemberUpdatedEvent:
        MemberUpdatedEvent updatedEvent = (MemberUpdatedEvent) event;
        // Events are shared across the workspace, so only members whose incident net id matches
        // this incident are handled.
        if (updatedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          memberUpdate(updatedEvent.getIncidentMember());
        }
        break;
      case MemberRemovedEvent:
        MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
        if (removedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          memberRemoved(removedEvent.getIncidentMember());
        }
        break;
      case  IncidentRemovedEvent:
        IncidentRemovedEvent removedIncidentEvent = (IncidentRemovedEvent) event;
          // When this incident is removed the controller only stops listening, and its rows stay
          // in place until dispose.
          if (removedIncidentEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
            mIncidentContext.getWorkspaceContext().removeEventListener(this);
          }
        break;
      case LogoutEvent:
        dispose();
        break;
      default:
        LOGGER.warn("Unhandled event type: " + event.getEventType());
    }
  }

  /**
   * These four types are the events that onEvent handles.
   */
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.MemberUpdatedEvent);
    eventTypes.add(EventType.IncidentRemovedEvent);
    eventTypes.add(EventType.MemberRemovedEvent);
    eventTypes.add(EventType.LogoutEvent);
    return eventTypes;
  }

  /**
   * Row nodes and their controllers are kept side by side: add appends to both, and clear empties
   * both and disposes the controllers.
   */
  private static class WidgetList {
    private final ObservableList<Node> mData = FXCollections.observableArrayList();
    private final List<MembersListItemController> mControllers = new ArrayList<>();

    public void add(Widget<HBox, MembersListItemController> widget) {
      if (widget == null)
        return;
      mData.add(widget.getNode());
      mControllers.add(widget.getController());
    }

    public void clear() {
      mData.clear();
      mControllers.forEach(MembersListItemController::dispose);
      mControllers.clear();
    }

    public ObservableList<Node> getData() {
      return mData;
    }

    public List<MembersListItemController> getControllers() {
      return mControllers;
    }
  }

  /**
   * Orders rows as follows: our own endpoint first, then members of the same agency by type and
   * name, then our own agency, then other agencies alphabetically ignoring case.
   */
  private static class MemberComparator implements Comparator<Node> {

    private static final Logger LOGGER = LogManager.getLogger(MemberComparator.class);
    private final String mOurEndpointId;
    private final String mOurAgency;

    public MemberComparator() {
      EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
      if (edgeContext != null) {
        mOurEndpointId = edgeContext.getEndpointId();
        mOurAgency = edgeContext.getAgency();
      } else {
        LOGGER.warn("Unable to get EdgeContext for member comparator");
        // Without an EdgeContext, "a" is compared as the own endpoint id and agency, so the
        // own-first rules only apply to members whose id or agency is exactly that.
        mOurEndpointId = "a";
        mOurAgency = "a";
      }
    }

    @Override
    public int compare(Node o1, Node o2) {
      final IncidentMember member1 = (IncidentMember) o1.getUserData();
      final IncidentMember member2 = (IncidentMember) o2.getUserData();
        int agencyCompare = member1.getAgency().toLowerCase().compareTo(member2.getAgency().toLowerCase());
        if (StringUtils.equals(mOurEndpointId, member1.getEndpointId()))
          return -1;
        else if (StringUtils.equals(mOurEndpointId, member2.getEndpointId()))
          return 1;
        else if (agencyCompare == 0) {
          // Within one agency, the "a" and "b" prefixes put IWS-type members ahead of the others,
          // and names break ties ignoring case. Example: IWS "Zed" becomes "azed" and a non-IWS
          // "Amy" becomes "bamy", so Zed sorts first.
          String member1Name = Endpoint.Type.IWS.equals(member1.getType()) ?
              "a" + member1.getName() : "b" + member1.getName();
          String member2Name = Endpoint.Type.IWS.equals(member2.getType()) ?
              "a" + member2.getName() : "b" + member2.getName();
          return member1Name.toLowerCase().compareTo(member2Name.toLowerCase());
        }
        else {
          // Between different agencies our own agency comes first. Otherwise the case-insensitive
          // agency comparison decides, so "fire" sorts before "Police".
          if (StringUtils.equals(mOurAgency, member1.getAgency()))
            return -1;
          else if (StringUtils.equals(mOurAgency, member2.getAgency()))
            return 1;
          else
            return agencyCompare;
        }
    }
  }
}
