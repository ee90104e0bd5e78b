/*
 * Opens the incident desktop built by DesktopController in a stage of its own and checks three
 * things: every incident the user belongs to or is invited to gets a window, the desktop's context
 * menu arranges those windows, and a window's leave button takes the user out. openDesktop runs
 * once and keeps the DesktopPane it finds in the shown scene. windows and window read that pane's
 * children on the FX thread. The tests poll them with await because incidents show up
 * asynchronously after they are created.
 */
package net.dalnovan.iws.ui.element.main;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Comparator;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.iws.ui.components.mdi.DesktopPane;
import net.dalnovan.iws.ui.components.mdi.DesktopWindow;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Alice's incident desktop (mdi_incidents.fxml) with its windows, auto-arrange and leave. */
class IncidentDesktopJobsTest {

    @AfterAll
    static void closeWindows() throws Exception {
        EiiStandIn.closeAllWindows();
    }
    private static EiiStandIn s;
    private static DesktopPane desktop;

    @BeforeAll
    static void openDesktop() throws Exception {
        // The acting user is set before DesktopController.create, so the desktop is built while
        // that user is current.
        s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        desktop = Fx.call(() -> {
            Parent root = DesktopController.create().getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 1100, 700));
            stage.show();
            // The pane is found by type among all nodes below the root; orElseThrow makes setup
            // fail if the loaded view holds none.
            return (DesktopPane) root.lookupAll("*").stream().filter(DesktopPane.class::isInstance).findFirst().orElseThrow();
        });
    }

    private static List<DesktopWindow> windows() throws Exception {
        // Runs on the FX thread because it reads the live child list of the pane, which the
        // desktop changes as incidents arrive.
        return Fx.call(() -> desktop.getChildren().stream().filter(DesktopWindow.class::isInstance).map(n -> (DesktopWindow) n).toList());
    }

    private static DesktopWindow window(String title) throws Exception {
        // Returns null instead of throwing, so await conditions can poll until a window with this
        // exact title appears or disappears; when two titles are equal the first child wins.
        return windows().stream().filter(w -> title.equals(w.getTitle())).findFirst().orElse(null);
    }

    @Test
    void desktopHasAWindowPerIncidentAndArrangesThem() throws Exception {
        // Each test sets the acting user again because test order is not fixed.
        EiiStandIn.as(s.alice);
        Collaboration one = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Alpha"));
        Collaboration two = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Beta"));
        await(() -> window(one.getLabel()) != null && window(two.getLabel()) != null, 10);
        CollaborationsManager cm = s.alice.getClientSession().getCollaborationsManager();
        // The window count must match the MEMBER plus INVITED collaborations, including any left
        // over from the other test, not just the two made here.
        await(() -> windows().size() == cm.getAllCollaborations().stream().filter(c -> c.getState() == Collaboration.State.MEMBER
                || c.getState() == Collaboration.State.INVITED).count(), 10);

        // A secondary click at (900, 600), in the lower right of the 1100 by 700 scene, with the
        // popup-trigger flag set, so the desktop opens its context menu.
        Fx.run(() -> desktop.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 900, 600, 900, 600, MouseButton.SECONDARY, 1,
                false, false, false, false, false, false, true, false, true, true, null)));
        // Finds the showing ContextMenu among all windows and fires its first item, which the
        // checks below treat as the arrange command.
        Fx.run(() -> Window.getWindows().stream().filter(ContextMenu.class::isInstance).map(w -> (ContextMenu) w)
                .filter(ContextMenu::isShowing).findFirst().orElseThrow().getItems().get(0).fire());

        List<DesktopWindow> arranged = windows();
        // The window whose title sorts first, ignoring case, must land at layout (0, 0); for
        // example, the Alpha incident sorts before Beta.
        DesktopWindow first = arranged.stream().min(Comparator.comparing(w -> w.getTitle().toLowerCase())).orElseThrow();
        assertEquals(0.0, Fx.call(first::getLayoutX));
        assertEquals(0.0, Fx.call(first::getLayoutY));
        // Checks every ordered pair of windows; a != b skips comparing a window with itself, and
        // any two intersecting bounds in the pane fail with both titles.
        for (DesktopWindow a : arranged) {
            for (DesktopWindow b : arranged) {
                assertFalse(a != b && Fx.call(() -> a.getBoundsInParent().intersects(b.getBoundsInParent())),
                        a.getTitle() + " overlaps " + b.getTitle());
            }
        }
    }

    @Test
    void leaveButtonTakesAliceOutOfTheIncident() throws Exception {
        EiiStandIn.as(s.alice);
        Collaboration shared = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Shared"));
        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        // The second user joins first, so the incident still has a member once the first user has
        // left.
        s.bobJoins(shared);
        await(() -> window(shared.getLabel()) != null, 10);
        DesktopWindow incident = window(shared.getLabel());
        Fx.run(() -> ((Button) incident.lookup("#leaveButton")).fire());
        // Confirms the dialog titled "Leave " plus the incident label with its OK button.
        EiiStandIn.press("Leave " + shared.getLabel(), "OK");
        await(() -> window(shared.getLabel()) == null, 10);
        // Polls the second user's view until the member list is exactly his own id; a null list
        // means the answer has not arrived yet.
        await(() -> {
            List<Member> members = bob.getCollaborationMembers(shared.getUuid()).get();
            return members != null && members.stream().map(Member::getUuid).toList().equals(List.of(EiiStandIn.BOB_ID));
        }, 10);
    }
}
