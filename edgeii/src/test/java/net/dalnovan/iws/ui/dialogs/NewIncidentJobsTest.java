/*
 * Drives the new-incident dialog through submit, which fills the name field and calls onOk on the
 * FX thread. Outcomes are counted from alice's recorded CreateCollaborationEvent events, her
 * member collaborations and bob's invitations. The first test checks that an empty name keeps the
 * dialog open with a prompt. It then creates one incident without an invitee and one with an
 * invitee, waiting between the two. The second test binds the create-incident key on fresh stages
 * and counts showing windows that hold the dialog's name field.
 */
package net.dalnovan.iws.ui.dialogs;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.collaboration.CreateCollaborationEvent;
import net.dalnovan.iws.invitation.InvitationStatus;
import net.dalnovan.iws.ui.events.ShortcutBindings;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The new-incident dialog as the menu, button, tree and map open it, and its hot key. */
class NewIncidentJobsTest {

    @AfterAll
    static void closeWindows() throws Exception {
        // Closes the windows left open by the tests, including submitted dialogs and the hot-key
        // stages, once all tests are done.
        EiiStandIn.closeAllWindows();
    }

    /** Fills the dialog's name field and presses OK, as the user does. */
    private static NewIncidentDialog submit(String name, String... invitees) throws Exception {
        return Fx.call(() -> {
            // With no invitees the two-argument constructor is used; otherwise the varargs are
            // passed on unchanged.
            NewIncidentDialog dialog = invitees.length == 0 ? new NewIncidentDialog(null, CollaborationKind.COLLABORATION)
                    : new NewIncidentDialog(null, CollaborationKind.COLLABORATION, invitees);
            dialog.show();
            ((TextField) dialog.getStage().getScene().lookup("#newIncidentTextField")).setText(name);
            dialog.onOk();
            return dialog;
        });
    }

    @Test
    void incidentsAreCreatedWithTheirInviteesAndAnEmptyNameIsRefused() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        // The event list is shared by the whole EiiStandIn setup, so counts below are taken
        // against this baseline rather than from zero.
        int created = s.aliceEvents.of(CreateCollaborationEvent.class).size();

        NewIncidentDialog empty = submit("");
        assertTrue(Fx.call(() -> empty.getStage().isShowing()), "an empty name keeps the dialog open");
        assertTrue(EiiStandIn.windowTexts().stream().anyMatch(t -> t.contains("Please enter an incident name.")));
        Fx.run(empty::close);
        // The prompt window is closed by its text so that it is not counted by later window
        // checks.
        EiiStandIn.closeWindowsWith("Please enter an incident name.");

        String plain = EiiStandIn.name("Bridge");
        String withBob = EiiStandIn.name("Spill");
        submit(plain);
        // an open dialog takes the next creation event as its own: the second waits for the first's
        await(() -> s.aliceEvents.of(CreateCollaborationEvent.class).size() == created + 1, 10);
        submit(withBob, EiiStandIn.BOB_ID);
        await(() -> s.aliceEvents.of(CreateCollaborationEvent.class).size() == created + 2, 10);
        var cm = s.alice.getClientSession().getCollaborationsManager();
        // Waits for exactly two MEMBER collaborations carrying either label; the count of 2
        // depends on these labels not matching any other incident.
        await(() -> cm.getAllCollaborations().stream().filter(c -> c.getState() == Collaboration.State.MEMBER)
                .filter(c -> c.getLabel().equals(plain) || c.getLabel().equals(withBob)).count() == 2, 10);
        // the tree and map starts pass their endpoints: bob gets the invitation
        await(() -> s.bob.getServiceRunner().getInvitations().stream().anyMatch(r -> r.getStatus() == InvitationStatus.PENDING
                && r.getCollaboration().getLabel().equals(withBob)), 10);
    }

    private static long openNewIncidentDialogs() throws Exception {
        // Any showing window whose scene holds the name field counts, whichever stage opened it.
        return Fx.call(() -> Window.getWindows().stream().filter(Window::isShowing)
                .filter(w -> w.getScene().lookup("#newIncidentTextField") != null).count());
    }

    @Test
    void shortcutOpensTheDialogOnlyForShortcutI() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        assertEquals(0, openNewIncidentDialogs());
        Fx.run(() -> {
            Stage main = new Stage();
            ShortcutBindings.bindCreateIncidentKey(main);
            main.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.J, false, true, false, false));
            main.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.I, false, false, false, false));
        });
        assertEquals(0, openNewIncidentDialogs());
        Stage main = Fx.call(() -> {
            Stage stage = new Stage();
            ShortcutBindings.bindCreateIncidentKey(stage);
            stage.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.I, false, true, false, false));
            return stage;
        });
        assertEquals(1, openNewIncidentDialogs());
        // pressed again while it is open: the open one is brought to front (one per class)
        Fx.run(() -> main.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.I, false, true, false, false)));
        assertEquals(1, openNewIncidentDialogs());
        // The UI controller hands back the one open dialog of this class, and closing it brings
        // the count back to zero.
        Fx.run(() -> s.alice.getUiController().getDialog(NewIncidentDialog.class).close());
        assertEquals(0, openNewIncidentDialogs());
    }
}
