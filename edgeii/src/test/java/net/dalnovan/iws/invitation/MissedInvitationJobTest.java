/*
 * Has alice invite bob to two fresh incidents, then withdraw each invitation before he answers.
 * Bob's invitation records must move from PENDING to MISSED one at a time. The missed-invitations
 * notice is switched on for the test and reset in finally. It must count both and close when its
 * View button is pressed.
 */
package net.dalnovan.iws.invitation;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.iws.events.ShowInvitationsTabEvent;
import net.dalnovan.testsupport.EiiStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Invitations withdrawn before bob answered become missed ones, and the notice counts them. */
class MissedInvitationJobTest {

    @AfterAll
    static void closeWindows() throws Exception {
        // Closes windows the pop-ups left open so later test classes do not start with them.
        EiiStandIn.closeAllWindows();
    }

    @Test
    void withdrawnInvitationsAreCountedAsMissed() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.bob);
        s.bob.setDisplayMissedInvites(true);
        try {
            List<Collaboration> incidents = List.of(EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Leak")),
                    EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Outage")));
            CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();
            incidents.forEach(c -> alice.inviteEntity(c.getUuid(), EiiStandIn.BOB_ID));
            await(() -> records(s, incidents, InvitationStatus.PENDING) == 2, 15);

            int missed = 0;
            for (Collaboration c : incidents) {
                Invitation issued = alice.getPendingIssuedInvites().stream()
                        .filter(i -> i.getCollaborationUuid().equals(c.getUuid())).findFirst().orElseThrow();
                alice.uninviteEntity(c.getUuid(), issued.getUuid());
                // missed changes each round, so its new value is copied to an effectively final
                // local for the lambda. Waiting for 1 and then 2 makes each withdrawal land before
                // the next.
                int expected = ++missed;
                await(() -> records(s, incidents, InvitationStatus.MISSED) == expected, 15);
            }
            // the pop-ups close, the missed notice counts both
            await(() -> EiiStandIn.windowTexts().stream().noneMatch(t -> t.contains("invites you")), 10);
            // With bars on both sides, a text such as "You missed 12 invitation(s)." does not
            // match.
            await(() -> EiiStandIn.windowTexts().stream().anyMatch(t -> t.contains("|You missed 2 invitation(s).|")), 10);
            EiiStandIn.press("You missed 2 invitation(s).", "View");
            await(() -> !s.bobEvents.of(ShowInvitationsTabEvent.class).isEmpty(), 5);
            assertEquals(0, EiiStandIn.windowTexts().stream().filter(t -> t.contains("You missed")).count());
        } finally {
            // Marks the records seen and turns the notice off so later tests find no leftover
            // missed invitations.
            s.bob.getServiceRunner().markInvitationsSeen();
            s.bob.setDisplayMissedInvites(false);
        }
    }

    private static long records(EiiStandIn s, List<Collaboration> incidents, InvitationStatus status) {
        return s.bob.getServiceRunner().getInvitations().stream().filter(r -> r.getStatus() == status)
                .filter(r -> incidents.stream().anyMatch(c -> c.getUuid().equals(r.getInvitation().getCollaborationUuid()))).count();
    }
}
