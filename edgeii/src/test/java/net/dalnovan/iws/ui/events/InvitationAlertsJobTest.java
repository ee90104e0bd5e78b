/*
 * Uses the shared EiiStandIn server and its two signed-in users to provoke three invitation
 * failures from alice's side. For each one the test waits on both the client event and the alert
 * window the program shows. alert matches a window whose joined label texts include an Alert label
 * and the given message. Alice's context is made current first, so program code that fetches
 * ApplicationContext.getInstance() acts for her. Windows are closed at the end of the test and
 * again after the class, so later classes in the JVM start without them.
 */
package net.dalnovan.iws.ui.events;

import static net.dalnovan.testsupport.EiiStandIn.await;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.invite.InvitationNotSupportedEvent;
import net.dalnovan.eii.client.event.invite.InviteEntityEvent;
import net.dalnovan.testsupport.EiiStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The inviter's alerts for a forbidden invite (403), a rejected one and an unserviceable endpoint. */
class InvitationAlertsJobTest {

    @AfterAll
    static void closeWindows() throws Exception {
        EiiStandIn.closeAllWindows();
    }

    private static boolean alert(String text) throws Exception {
        // windowTexts joins each window's labels as |a|b|, so "|Alert|" only matches a label whose
        // whole text is Alert.
        return EiiStandIn.windowTexts().stream().anyMatch(t -> t.contains("|Alert|") && t.contains(text));
    }

    @Test
    void forbiddenRejectedAndUnserviceableInvitesAreReported() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();

        // 403: alice invites into bob's incident, which she is not in
        Collaboration bobs = EiiStandIn.createIncident(s.bob, s.bobEvents, EiiStandIn.name("Bobs"));
        alice.inviteEntity(bobs.getUuid(), "33333333-3333-4333-8333-333333333333");
        // Only an error event with code 403 counts; any other outcome keeps the wait running until
        // its 10 s timeout.
        await(() -> s.aliceEvents.of(InviteEntityEvent.class).stream().anyMatch(e -> e.hasError() && e.getError().getCode() == 403), 10);
        await(() -> alert("You are not allowed to invite this endpoint."), 10);

        // rejected: bob declines; the issued list, read again as the member list does, reports it
        Collaboration mine = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Mine"));
        alice.inviteEntity(mine.getUuid(), EiiStandIn.BOB_ID);
        // Both pending lists are awaited before the decline, so bob's search finds the received
        // invite and alice's issued list has held it before it goes away.
        await(() -> alice.getPendingIssuedInvites().stream().anyMatch(i -> i.getCollaborationUuid().equals(mine.getUuid())), 10);
        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        await(() -> bob.getPendingReceivedInvites().stream().anyMatch(i -> i.getCollaborationUuid().equals(mine.getUuid())), 10);
        bob.declineInvitation(bob.getPendingReceivedInvites().stream()
                .filter(i -> i.getCollaborationUuid().equals(mine.getUuid())).findFirst().orElseThrow(), "");
        await(() -> {
            // The result is discarded; the call is made each round only so that the issued list is
            // read again.
            alice.getPendingIssuedInvites();
            // the invitee's name only if his identity is already cached
            return alert("rejected the invitation to " + mine.getLabel() + ".");
        }, 15);

        // unserviceable: a radio with no channel in service is refused (485) and cannot be asked for one
        alice.inviteEntity(mine.getUuid(), EiiStandIn.ENGINE9_ID);
        // Waiting for InvitationNotSupportedEvent first ties the alert below to this refused
        // invite.
        await(() -> !s.aliceEvents.of(InvitationNotSupportedEvent.class).isEmpty(), 10);
        await(() -> alert("Engine 9 Radio cannot be invited."), 10);
        // Closing the alerts and this incident's windows keeps them out of windowTexts for later
        // tests in this JVM.
        EiiStandIn.closeWindowsWith("Alert");
        EiiStandIn.closeWindowsWith(mine.getLabel());
    }
}
