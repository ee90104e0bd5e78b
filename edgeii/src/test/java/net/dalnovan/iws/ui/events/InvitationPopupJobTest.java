/*
 * Alice creates two incidents and invites bob to both while bob's context is current, so his
 * invitation pop-ups open; the test presses Accept on one and Reject on the other by window text.
 * It then waits until no pop-up for either incident remains and bob is a member of the accepted
 * incident. His pending received list and his service runner's pending invitations must both be
 * empty, and alice's issued list must no longer hold the rejected invite. popUps counts the
 * matching windows and stateOf reads a manager's collaborations for these waits.
 */
package net.dalnovan.iws.ui.events;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.invitation.InvitationStatus;
import net.dalnovan.testsupport.EiiStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Alice invites bob twice; bob's pop-ups (InvitationService) accept one and reject the other. */
class InvitationPopupJobTest {

    @AfterAll
    static void closeWindows() throws Exception {
        EiiStandIn.closeAllWindows();
    }

    @Test
    void popUpsAcceptAndReject() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        Collaboration fire = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Fire"));
        Collaboration flood = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Flood"));
        EiiStandIn.as(s.bob);
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();
        alice.inviteEntity(fire.getUuid(), EiiStandIn.BOB_ID);
        alice.inviteEntity(flood.getUuid(), EiiStandIn.BOB_ID);

        // Both pop-ups must be showing before either is pressed, since press fails at once when no
        // matching window shows.
        await(() -> popUps(fire, flood) == 2, 15);
        EiiStandIn.press(fire.getLabel(), "Accept");
        EiiStandIn.press(flood.getLabel(), "Reject");

        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        await(() -> popUps(fire, flood) == 0, 10);
        await(() -> stateOf(bob, fire) == Collaboration.State.MEMBER, 10);
        await(() -> bob.getPendingReceivedInvites().isEmpty(), 10);
        assertEquals(List.of(), s.bob.getServiceRunner().getInvitations().stream()
                .filter(r -> r.getStatus() == InvitationStatus.PENDING).toList());
        // Alice created the flood incident, so she stays a member of it; what is checked is that
        // the rejected invite has left her issued list.
        await(() -> stateOf(alice, flood) == Collaboration.State.MEMBER && alice.getPendingIssuedInvites().stream()
                .noneMatch(i -> i.getCollaborationUuid().equals(flood.getUuid())), 10);
    }

    private static long popUps(Collaboration... collaborations) throws Exception {
        List<String> texts = EiiStandIn.windowTexts();
        // A window counts when its joined labels hold "invites you" and one incident label as a
        // whole |label| entry, so each incident's pop-up counts once.
        return texts.stream().filter(t -> t.contains("invites you")).filter(t -> java.util.Arrays.stream(collaborations)
                .anyMatch(c -> t.contains("|" + c.getLabel() + "|"))).count();
    }

    private static Collaboration.State stateOf(CollaborationsManager cm, Collaboration c) {
        return cm.getAllCollaborations().stream().filter(x -> x.getUuid().equals(c.getUuid())).map(Collaboration::getState)
                .findFirst().orElse(null);
    }
}
