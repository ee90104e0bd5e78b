/*
 * Signs in as alice and follows CollaborationsManager's lists while bob changes incidents through
 * the REST API. A radio joining bob's new incident adds it to the limited-control list, and bob's
 * invitations to alice appear in the service runner. Accepting an invitation moves its incident
 * into alice's list; declining leaves it out of both lists. A reload posts
 * ReloadCollaborationsEvent, and after invalidateAll the next read fetches from the server again.
 * The second test drops an endpoint on two incidents through EndpointDragSerializer; only the
 * incident alice fully belongs to gets the invitation. Lists fill asynchronously, so every check
 * polls with until.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import static net.dalnovan.testsupport.SignedInEdgeII.BOB;
import static net.dalnovan.testsupport.SignedInEdgeII.INCIDENT_TEMPLATE;
import static net.dalnovan.testsupport.SignedInEdgeII.WAREHOUSE_FIRE;
import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.MemberState;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.events.ReloadCollaborationsEvent;
import net.dalnovan.iws.invitation.InvitationRecord;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.StandInServer;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The active, pending (accept / decline) and other incidents as their node factories read them
 * (CollaborationsManager, InvitationManager), kept current by the server's pushes; reload;
 * an endpoint dropped on an incident (EndpointDragSerializer → InviteDragAction).
 */
class IncidentListsJobTest {

    /**
     * An empty delivery-type array, passed to every list read below.
     */
    private static final DeliveryType[] NONE = new DeliveryType[0];
    private static final String UNIT_12 = "resource:77777777-7777-4777-8777-777777777777";

    @Test
    void listsFollowInvitationsAnswersAndReload(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            CollaborationsManager cm = app.session.getCollaborationsManager();
            // At sign-in alice has two incidents of her own and one, Warehouse Fire, in the
            // limited-control list.
            until(() -> labels(cm.getMyCollaborations(NONE)).equals(Set.of("TG Fire Main", "TG Operations")));
            until(() -> labels(cm.getLimitedControl(NONE)).equals(Set.of("Warehouse Fire")));
            // Waits on awaitPushes before bob acts, since the later list changes are only ever
            // seen by polling the lists, never by an explicit reload.
            app.awaitPushes();

            // a radio joins Bob's new incident: COLLABS_LIMITED/UPDATE, the other list reads again
            String bridge = app.rest("bob", "POST", "/world/v1/world/collaboration", new JSONObject()
                    .put("collaborationTemplate", INCIDENT_TEMPLATE).put("label", "Bridge Collapse").toString())
                    .getJSONObject("collaboration").getString("uuid");
            app.rest("bob", "POST", "/world/v1/world/collaboration/" + bridge + "/invite",
                    new JSONObject().put("inviteeUuid", UNIT_12).toString());
            // Bridge Collapse, which alice is not in, now shows up beside Warehouse Fire in the
            // limited list.
            until(() -> labels(cm.getLimitedControl(NONE)).equals(Set.of("Warehouse Fire", "Bridge Collapse")));

            String gasLeak = app.rest("bob", "POST", "/world/v1/world/collaboration", new JSONObject()
                    .put("collaborationTemplate", INCIDENT_TEMPLATE).put("label", "Gas Leak").toString())
                    .getJSONObject("collaboration").getString("uuid");
            // Warehouse Fire is already limited for alice and Gas Leak is new; bob invites alice
            // to both, giving two pending invitations.
            for (String c : List.of(WAREHOUSE_FIRE, gasLeak)) {
                app.rest("bob", "POST", "/world/v1/world/collaboration/" + c + "/invite",
                        new JSONObject().put("inviteeUuid", StandInServer.ALICE).toString());
            }
            until(() -> app.ac.getServiceRunner().getInvitations().size() == 2);
            // Each invitation is checked to come from bob, then Warehouse Fire is accepted and Gas
            // Leak declined.
            for (InvitationRecord r : app.ac.getServiceRunner().getInvitations()) {
                assertEquals(BOB, r.getInvitation().getInviterUuid());
                if (WAREHOUSE_FIRE.equals(r.getInvitation().getCollaborationUuid())) {
                    cm.acceptInvitation(r.getInvitation(), "");
                } else {
                    cm.declineInvitation(r.getInvitation(), "");
                }
            }
            // Both answered invitations leave the pending list.
            until(() -> app.ac.getServiceRunner().getInvitations().isEmpty());
            // Accepting moved Warehouse Fire out of the limited list into alice's incidents, and
            // the declined Gas Leak is in neither list.
            until(() -> labels(cm.getMyCollaborations(NONE)).equals(Set.of("TG Fire Main", "TG Operations", "Warehouse Fire")));
            until(() -> labels(cm.getLimitedControl(NONE)).equals(Set.of("Bridge Collapse")));

            // Action > Reload incidents, and what DesktopController does on it
            int fetches = app.events.of(GetMyCollaborationsEvent.class).size();
            app.ac.postRefresh();
            assertEquals(1, app.events.of(ReloadCollaborationsEvent.class).size());
            // Mirrors what DesktopController does on the reload event: drop the cached lists, then
            // read again, which must post another GetMyCollaborationsEvent.
            cm.invalidateAll();
            cm.getMyCollaborations(NONE);
            until(() -> app.events.of(GetMyCollaborationsEvent.class).size() > fetches);
            // Three incidents: alice's two own plus the accepted Warehouse Fire.
            assertEquals(3, cm.getMyCollaborations(NONE).size());
        }
    }

    @Test
    void droppedEndpointIsInvitedUnlessTheIncidentIsLimited(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            CollaborationsManager cm = app.session.getCollaborationsManager();
            // The same starting state as the first test: two own incidents and one limited.
            until(() -> cm.getMyCollaborations(NONE).size() == 2 && cm.getLimitedControl(NONE).size() == 1);
            Collaboration fireMain = find(cm.getMyCollaborations(NONE), "TG Fire Main");
            Collaboration limited = cm.getLimitedControl(NONE).get(0);
            // The drag payload as created for carol, turned into its string form.
            String dragged = EndpointDragSerializer.createInviteContent(StandInServer.CAROL).getString();

            EndpointDragSerializer.deserialize(limited, dragged).execute();
            EndpointDragSerializer.deserialize(fireMain, dragged).execute();
            // On TG Fire Main carol must appear among the members with state INVITED.
            until(() -> cm.getCollaborationMembers(fireMain.getUuid()).get().stream()
                    .anyMatch(m -> StandInServer.CAROL.equals(m.getUuid()) && m.getState() == MemberState.INVITED));
            JSONObject warehouse = app.rest("bob", "GET", "/world/v1/world/collaboration/" + limited.getUuid() + "/member", null);
            assertFalse(warehouse.toString().contains(StandInServer.CAROL));
        }
    }

    /**
     * A set ignores order and duplicates, so the order the server returns incidents in does not
     * matter.
     */
    private static Set<String> labels(List<Collaboration> list) {
        return list.stream().map(Collaboration::getLabel).collect(Collectors.toSet());
    }

    private static Collaboration find(List<Collaboration> list, String label) {
        // Throws NoSuchElementException when no incident has the label, which fails the test.
        return list.stream().filter(c -> label.equals(c.getLabel())).findFirst().orElseThrow();
    }
}
