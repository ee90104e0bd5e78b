/*
 * Uses the shared EiiStandIn session signed in as alice, with one saved contact and a new
 * incident. Inviting the phone gateway opens a window with a contacts table and a combo box.
 * Entering a number and pressing OK must make the gateway an accepted member and store the number
 * as the last call. Inviting Engine 7 opens a list of three channels, and selecting one must
 * accept the radio and close that window. window finds a showing window by a CSS selector in its
 * scene, and accepted reads the incident's member list for await to poll.
 */
package net.dalnovan.iws.ui.dialogs;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.MemberState;
import net.dalnovan.iws.app.core.ContactRecord;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Inviting the phone gateway asks for a number (TNIC contacts), a multichannel radio for a channel. */
class InviteByPhoneAndChannelJobTest {

    /**
     * The session is shared, so windows left open here would otherwise remain for later tests in
     * the same JVM.
     */
    @AfterAll
    static void closeWindows() throws Exception {
        EiiStandIn.closeAllWindows();
    }

    /**
     * Returns null rather than throwing when no showing window matches, so await can keep polling
     * it.
     */
    private static Window window(String selector) throws Exception {
        return Fx.call(() -> Window.getWindows().stream().filter(Window::isShowing)
                .filter(w -> w.getScene().lookup(selector) != null).findFirst().orElse(null));
    }

    private static boolean accepted(CollaborationsManager cm, Collaboration c, String uuid) {
        // The member list may still be null before it has loaded, and that counts as not accepted.
        List<Member> members = cm.getCollaborationMembers(c.getUuid()).get();
        return members != null && members.stream().anyMatch(m -> m.getUuid().equals(uuid) && m.getState() == MemberState.ACCEPTED);
    }

    @Test
    void phoneNumberFromTheContactsDialogAndChannelFromTheList() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        s.alice.getSettingsProvider().saveContacts(List.of(new ContactRecord("Fire Chief", "5551234", "5559876", "", "")));
        // The incident both invitations go to.
        Collaboration c = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Calls"));
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();

        alice.inviteEntity(c.getUuid(), EiiStandIn.PHONE_ID);
        await(() -> window(".table-view") != null, 10);
        Window tnic = window(".table-view");
        assertEquals(1, (int) Fx.call(() -> ((TableView<?>) tnic.getScene().lookup(".table-view")).getItems().size()));
        // Typing into the combo box's editor supplies the number directly instead of picking a
        // contact.
        Fx.run(() -> ((ComboBox<?>) tnic.getScene().lookup(".combo-box")).getEditor().setText("5551234"));
        // The dialog is found by its prompt text and confirmed with OK.
        EiiStandIn.press("Enter a number to call:", "OK");
        await(() -> accepted(alice, c, EiiStandIn.PHONE_ID), 10);
        // The number just called is stored as the last call.
        assertEquals("5551234", s.alice.getSettingsProvider().loadLastCall());

        alice.inviteEntity(c.getUuid(), EiiStandIn.ENGINE7_ID);
        await(() -> window(".list-view") != null, 10);
        Window channels = window(".list-view");
        assertEquals(3, (int) Fx.call(() -> ((ListView<?>) channels.getScene().lookup(".list-view")).getItems().size()));
        // Selecting index 1, the second of three channels, is enough to send the choice; no button
        // press follows.
        Fx.run(() -> ((ListView<?>) channels.getScene().lookup(".list-view")).getSelectionModel().select(1));
        await(() -> accepted(alice, c, EiiStandIn.ENGINE7_ID), 10);
        // The channel window closes by itself once the selection is made.
        assertTrue(!Fx.call(channels::isShowing));
    }
}
