/*
 * Builds an incident that two signed-in clients share, in a fixed order. Alice creates the
 * incident and invites bob. Bob waits for the matching pending invite and accepts it. Then the
 * helper polls until both clients list bob as a member and both have the incident's text and
 * events media, giving each await a limit of 10. Finally it closes any "Missed invitations"
 * windows before handing back the collaboration.
 */
package net.dalnovan.testsupport;

import static net.dalnovan.testsupport.EiiStandIn.await;

import java.util.List;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;

/** A new incident of alice's that bob has joined (invitation accepted), both with its media. */
public final class IncidentOfTwo {
    private IncidentOfTwo() {
    }

    public static Collaboration start(EiiStandIn s, String prefix) throws Exception {
        EiiStandIn.as(s.alice);
        Collaboration c = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name(prefix));
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();
        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        alice.inviteEntity(c.getUuid(), EiiStandIn.BOB_ID);
        await(() -> bob.getPendingReceivedInvites().stream().anyMatch(i -> i.getCollaborationUuid().equals(c.getUuid())), 10);
        // Uses the same filter as the wait above to pick bob's invite for this incident;
        // orElseThrow fails if the invite is gone by this second read.
        bob.acceptInvitation(bob.getPendingReceivedInvites().stream()
                .filter(i -> i.getCollaborationUuid().equals(c.getUuid())).findFirst().orElseThrow(), "");
        await(() -> members(alice, c).contains(EiiStandIn.BOB_ID) && members(bob, c).contains(EiiStandIn.BOB_ID), 10);
        await(() -> hasMedia(alice, c) && hasMedia(bob, c), 10);
        EiiStandIn.closeWindowsWith("Missed invitations");
        return c;
    }

    private static List<String> members(CollaborationsManager cm, Collaboration c) {
        List<Member> list = cm.getCollaborationMembers(c.getUuid()).get();
        // A null member list counts as empty, so the await keeps polling instead of failing.
        return list == null ? List.of() : list.stream().map(Member::getUuid).toList();
    }

    private static boolean hasMedia(CollaborationsManager cm, Collaboration c) {
        // media are fetched only for collaborations in the user's list, which the incident list keeps
        cm.getMyCollaborations();
        Media text = cm.getTextDatagramMedia(c.getUuid());
        // Both text and events media must be present; if either is missing, the await keeps going.
        return text != null && cm.getEventsDatagramMedia(c.getUuid()) != null;
    }
}
