/*
 * Builds an incident with a user, a radio resource and a phone member, then shows its member list
 * in a stage. Row buttons are found by the member's label and the button's exact text. The phone
 * invitation asks for a telephone number, so a Dialer subscriber answers it while the invitations
 * go out and is unregistered afterwards. The test then checks that the phone and monitor buttons
 * are absent and drives a dial pad directly. Finally it removes two members through the
 * confirmation dialog and waits until bob's shared camera gives his row an enabled play button.
 */
package net.dalnovan.iws.ui.element.incident.member;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.event.invite.RequestInvitationTelephoneEvent;
import net.dalnovan.iws.ui.dialogs.DialPadDialog;
import net.dalnovan.iws.ui.dialogs.tnic.TnicInvitationDialog;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;

import org.greenrobot.eventbus.Subscribe;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The member list's buttons (remove: uninvite or remove, video) and the dial pad. */
class MemberButtonsJobTest {

    @AfterAll
    static void closeWindows() throws Exception {
        EiiStandIn.closeAllWindows();
    }
    /**
     * Resource id invited alongside the users; inviteEntity takes it the same way as a plain user
     * id.
     */
    private static final String UNIT12 = "resource:77777777-7777-4777-8777-777777777777";
    /**
     * Id of a user who is invited but never joins, so her invitation is still pending when she is
     * removed.
     */
    private static final String CAROL = "33333333-3333-4333-8333-333333333333";

    /** Answers the telephone prompt with a number, as the user does in the TNIC dialog. */
    public static final class Dialer {
        /**
         * Registered on alice's side only while the invitations are sent, so only the phone
         * invitation's request is answered, with a fixed number.
         */
        @Subscribe
        public void onTelephone(RequestInvitationTelephoneEvent event) {
            event.commit("5550100");
        }
    }

    /** The button with this text in the row of this member (on the FX thread). */
    private static Button find(Parent list, String member, String text) {
        // Finds labels ending with the member's display name and treats each label's parent as the
        // row. Returns the first button in that row whose text matches exactly, or null; this
        // relies on the label and its buttons sharing one parent.
        return list.lookupAll(".label").stream().filter(n -> ((Label) n).getText() != null
                        && ((Label) n).getText().endsWith(member)).map(Node::getParent)
                .flatMap(row -> row.lookupAll(".button").stream()).map(n -> (Button) n)
                .filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }

    /**
     * FX-thread wrapper so that await polls can call find from the test thread.
     */
    private static Button button(Parent list, String member, String text) throws Exception {
        return Fx.call(() -> find(list, member, text));
    }

    private static List<String> members(CollaborationsManager cm, Collaboration c) {
        // A null list, as before the members are known, becomes an empty list so the polls below
        // keep retrying.
        List<Member> list = cm.getCollaborationMembers(c.getUuid()).get();
        return list == null ? List.of() : list.stream().map(Member::getUuid).toList();
    }

    @Test
    void removeDialPadRadioMonitorAndVideoButtons() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        Collaboration c = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Members"));
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();
        Dialer dialer = new Dialer();
        s.alice.register(dialer);
        alice.inviteEntity(c.getUuid(), CAROL);
        alice.inviteEntity(c.getUuid(), UNIT12);
        alice.inviteEntity(c.getUuid(), EiiStandIn.PHONE_ID);
        // All three, the phone member included, must be members before the view is built.
        await(() -> members(alice, c).containsAll(List.of(CAROL, UNIT12, EiiStandIn.PHONE_ID)), 15);
        s.alice.unregister(dialer);
        // The invitation dialog the phone invitation opened is closed here; nothing else in the
        // test closes it.
        Fx.run(() -> s.alice.getUiController().getDialog(TnicInvitationDialog.class).close());

        Parent list = Fx.call(() -> {
            Parent root = MemberListController.create(c).getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 340, 200));
            stage.show();
            return root;
        });
        // Rows fill in asynchronously, so the remove buttons are awaited rather than looked up
        // once.
        await(() -> button(list, "Carol Supervisor", "✕") != null && button(list, "Unit 12 Radio", "✕") != null, 15);
        // as coded, addPhoneButton and addRadioMonitor are never called: no dial pad or monitor button
        assertNull(button(list, "County Phone Gateway", "☎"));
        assertNull(button(list, "Unit 12 Radio", "R"));

        // the dial pad addPhoneButton would open: digits gather in the number field, Send clears it
        DialPadDialog dialPad = Fx.call(() -> {
            // Built with the incident and the phone member, the same arguments a phone row's dial
            // pad would take.
            DialPadDialog d = new DialPadDialog(null, c.getUuid(), EiiStandIn.PHONE_ID);
            d.show();
            return d;
        });
        // Digits 5, 1 and hash are fired in order, which gives "51#" in the number field.
        Fx.run(() -> List.of("#digit_5", "#digit_1", "#digit_hash").forEach(id -> ((Button) dialPad.getStage().getScene().lookup(id)).fire()));
        assertEquals("51#", Fx.call(() -> ((TextField) dialPad.getStage().getScene().lookup("#call_number")).getText()));
        Fx.run(() -> ((Button) dialPad.getStage().getScene().lookup("#btn_send")).fire());
        assertEquals("", Fx.call(() -> ((TextField) dialPad.getStage().getScene().lookup("#call_number")).getText()));
        Fx.run(dialPad::close);

        // remove: carol's pending invitation is withdrawn, the radio taken out
        Fx.run(() -> find(list, "Carol Supervisor", "✕").fire());
        // Each remove asks for confirmation in a "Remove member" window, answered OK before the
        // next remove starts.
        EiiStandIn.press("Remove member", "OK");
        Fx.run(() -> find(list, "Unit 12 Radio", "✕").fire());
        EiiStandIn.press("Remove member", "OK");
        await(() -> !members(alice, c).contains(UNIT12) && !members(alice, c).contains(CAROL), 10);
        // No issued invitation for this incident remains, so the pending one was withdrawn rather
        // than left open.
        assertTrue(alice.getPendingIssuedInvites().stream().noneMatch(i -> i.getCollaborationUuid().equals(c.getUuid())));

        // video: once bob is in and shares his camera, his row gets the video button
        s.bobJoins(c);
        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        await(() -> members(alice, c).contains(EiiStandIn.BOB_ID), 10);
        // his window has read the incident's media since he joined (else his own new video, read
        // back in that list before the create answer, counts as lingering and is removed)
        await(() -> bob.getMedia(c.getUuid()).isValid() && !bob.getMedia(c.getUuid()).isPendingUpdate(), 10);
        // A fixed one-second pause after bob's media has settled and before the video is created.
        Thread.sleep(1000);
        bob.createVideoMedia(c.getUuid(), "Bob camera");
        await(() -> {
            alice.getMedia(c.getUuid()); // as the incident window's video list reads it after the push
            return button(list, "Bob Field Unit", "▶") != null;
        }, 15);
        // The play button must be present and enabled, not just shown.
        assertFalse(Fx.call(() -> find(list, "Bob Field Unit", "▶").isDisabled()));
    }
}
