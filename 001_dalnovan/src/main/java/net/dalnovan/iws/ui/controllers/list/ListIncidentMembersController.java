/*
 * Shows the members of one incident as rows loaded from an FXML template, kept in a sorted list of
 * nodes that is copied into a VBox. setIncidentContext subscribes to the workspace event bus,
 * loads a row per current member, sorts the rows and fills the VBox. Member update and removal
 * events for the incident run through UiRunner, where rows are matched by the endpoint id in each
 * node's user data. MemberComparator puts this endpoint first, then members of its own agency,
 * then other agencies alphabetically, with IWS endpoints ahead of others by name within an agency.
 */
package net.dalnovan.iws.ui.controllers.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListIncidentMembersController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(ListIncidentMembersController.class);

    private IncidentContext mIncidentContext;

    /**
     * Row nodes in display order, each carrying its IncidentMember as user data; memberVBox's
     * children are reset from this list after every change.
     */
    private ObservableList<Node> data = FXCollections.observableArrayList();

    private Incident mIncident;

    @FXML
    private VBox memberVBox;

    @FXML
    public void initialize(){
        LOGGER.debug("Loading ListIncidentMembersController");
        // Stores the controller on the VBox so code holding the VBox can reach it.
        memberVBox.setUserData(this);
    }

    public void setIncidentContext(IncidentContext incidentContext){
        LOGGER.debug("Set incident context on ListIncidentMembersController");
        mIncidentContext = incidentContext;
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);
        mIncident = mIncidentContext.getIncident();
        List<IncidentMember> members = mIncidentContext.getMembers(null,null);
        for (IncidentMember member : members) {
            data.add(loadNode(member));
        }
        // Sorted once after all rows are loaded, then setAll replaces the VBox children with the
        // whole ordered list.
        FXCollections.sort(data,new MemberComparator());
        memberVBox.getChildren().setAll(data);
    }

    private Node loadNode(IncidentMember member){
        HBox node = null;
        try {
            FXMLLoader loader = new FXMLLoader(
                    getClass().getResource("/layout/shared/view/item_incident_member.fxml"));
            node = loader.load();
            node.setUserData(member);
            node.prefWidthProperty().bind(memberVBox.widthProperty());
            // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the row's maximum width
            // follows its preferred width, which is bound to the VBox width.
            node.setMaxWidth(Double.NEGATIVE_INFINITY);
            IncidentMemberController memberController = loader.getController();
            // The row's controller gets both the context and the member; if the FXML fails to
            // load, the error is logged and null is returned.
            memberController.setIncidentMember(mIncidentContext,member);
        } catch (IOException e ){
            LOGGER.error("Unable to load member item", e);
        }
        return node;
    }

    /**
     * An update for a known endpoint id only swaps the node's user data: the row and its
     * controller stay as they were, and the list is not re-sorted. An unknown endpoint id gets a
     * new row, after which the whole list is sorted and copied to the VBox.
     */
    private void memberUpdate(IncidentMember incidentMember){
        UiRunner.run(()-> {
            boolean updated = false;
            for (Node node : data) {
                IncidentMember member = (IncidentMember) node.getUserData();
                if (member != null) {
                    if (StringUtils.equals(member.getEndpointId(), incidentMember.getEndpointId())) {
                        LOGGER.debug("Updating " + incidentMember.getEndpointId() + " in " + incidentMember.getIncidentNetId());
                        updated = true;
                        node.setUserData(incidentMember);
                        break;
                    }
                }
            }
            if (!updated) {
                LOGGER.debug("Adding " + incidentMember.getEndpointId() + " in " + incidentMember.getIncidentNetId());
                data.add(loadNode(incidentMember));
                FXCollections.sort(data,new MemberComparator());
                memberVBox.getChildren().setAll(data);
            }
        });
    }

    /**
     * Finds the first row whose member has the removed endpoint id. Removal keeps the remaining
     * order, so no re-sort is needed; e.g. [own, x, y] minus x gives [own, y].
     */
    private void memberRemoved(IncidentMember incidentMember){
        UiRunner.run(()-> {
            int removePos = -1;
            for(int i = 0; i < data.size(); i++){
                IncidentMember member = (IncidentMember) data.get(i).getUserData();
                if(StringUtils.equals(incidentMember.getEndpointId(),member.getEndpointId())){
                    removePos = i;
                    break;
                }
            }
            if(removePos > -1){
                LOGGER.debug("Removing " + incidentMember.getEndpointId() + " in " + incidentMember.getIncidentNetId());
                data.remove(removePos);
                memberVBox.getChildren().setAll(data);
            }
        });
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()){
            case MemberUpdatedEvent:
                MemberUpdatedEvent updatedEvent = (MemberUpdatedEvent) event;
                // Events for other incidents are dropped here, before any work is queued on
                // UiRunner.
                if(updatedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())){
                    memberUpdate(updatedEvent.getIncidentMember());
                }
                break;
            case MemberRemovedEvent:
                MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
                if(removedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())){
                    memberRemoved(removedEvent.getIncidentMember());
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedIncidentEvent = (IncidentRemovedEvent) event;
                if(removedIncidentEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())){
                    //Meaning this is for my incident
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            default:
                // Types outside getNotifyTypes fall through to here and are logged at warn level.
                LOGGER.warn("Unhandled event type: " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.MemberUpdatedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        return eventTypes;
    }

    /**
     * Orders row nodes by the IncidentMember in their user data, using this endpoint's id and
     * agency read from EdgeContext when the comparator is built.
     */
    private static class MemberComparator implements Comparator<Node> {
        private static final Logger LOGGER = LogManager.getLogger(ListIncidentMembersController.class);
        private final String mOurEndpointId;
        private final String mOurAgency;

        public MemberComparator(){
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            if(edgeContext != null){
                mOurEndpointId = edgeContext.getEndpointId();
                mOurAgency = edgeContext.getAgency();
            } else {
                LOGGER.warn("Unable to get EdgeContext for member comparator");
                mOurEndpointId = "a";
                mOurAgency = "a";
            }
        }

        @Override
        public int compare(Node o1, Node o2) {
            IncidentMember member1 = (IncidentMember) o1.getUserData();
            IncidentMember member2 = (IncidentMember) o2.getUserData();
            // Agency order ignores case and is computed up front, but it is used only after the
            // own-endpoint checks; e.g. agencies Fire and police compare as fire before police.
            int agencyCompare = member1.getAgency().toLowerCase().compareTo(member2.getAgency().toLowerCase());
            // This endpoint's row sorts ahead of every other row, whichever side of the comparison
            // it is on.
            if(StringUtils.equals(mOurEndpointId,member1.getEndpointId())){
                return -1;
            } else if (StringUtils.equals(mOurEndpointId,member2.getEndpointId())){
                return 1;
            } else if (agencyCompare == 0) {
                // Within one agency, a prefix of a for IWS members and b for others puts every IWS
                // member first, then names compare case-insensitively: IWS Zed gives azed and
                // non-IWS Amy gives bamy, so Zed comes first.
                String member1Name = (Endpoint.Type.IWS.equals(member1.getType()))?"a" + member1.getName():"b" + member1.getName();
                String member2Name = (Endpoint.Type.IWS.equals(member2.getType()))?"a" + member2.getName():"b" + member2.getName();
                return member1Name.toLowerCase().compareTo(member2Name.toLowerCase());
            } else if(StringUtils.equals(mOurAgency, member1.getAgency())){
                    return -1;
            } else if(StringUtils.equals(mOurAgency, member2.getAgency())){
                return 1;
            } else {
                // Otherwise the case-insensitive agency order decides.
                return agencyCompare;
            }
        }
    }
}
