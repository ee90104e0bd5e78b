/*
 * Opens alice's incident window for a collaboration in a stage of its own and finds expand bars by
 * the start of their title label. The first test checks that all five bars exist and that the
 * member count reaches two once bob joins. It then checks that the Messages header's style changes
 * while bob's messages arrive with the bar closed, and returns to no inline style once the bar is
 * expanded. The second test sets two colours through the window's picker. For each it checks the
 * stored state, the window's inline style, and a newly opened window for the same incident.
 */
package net.dalnovan.iws.ui.element.incident;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Alice's incident window (collab_window.fxml): its expand bars, blinking and colour. */
class IncidentWindowJobsTest {

    @AfterAll
    static void closeWindows() throws Exception {
        // Closes every stage opened by open, including the extra windows from the colour test.
        EiiStandIn.closeAllWindows();
    }

    private static Parent open(Collaboration c) throws Exception {
        return Fx.call(() -> {
            // The first element of create's result is the window root. It is shown in a 350 by 700
            // stage so that lookups find styled nodes.
            Parent root = CollabWindowController.create(c).getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 350, 700));
            stage.show();
            return root;
        });
    }

    /** The expand bar whose title starts so (on the FX thread). */
    private static TitledPane bar(Parent window, String title) {
        // Matches by prefix, so a title with a count such as "Members (2/2)" matches "Members";
        // returns null if no bar matches. Must run on the FX thread, as every caller does through
        // Fx.call.
        return window.lookupAll(".titled-pane").stream().map(n -> (TitledPane) n)
                .filter(p -> p.lookup("#expandBarTitleLabel") != null
                        && ((Label) p.lookup("#expandBarTitleLabel")).getText().startsWith(title)).findFirst().orElse(null);
    }

    @Test
    void expandBarsAndMessagesBarBlinksUntilOpened() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        Collaboration c = EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Blink"));
        s.bobJoins(c);
        Parent window = open(c);
        for (String title : List.of("Members", "Videos", "Messages", "Files", "Activity")) {
            assertTrue(Fx.call(() -> bar(window, title)) != null, title);
        }
        // "Members (2/2)" is the title expected once alice and bob are both members.
        await(() -> Fx.call(() -> ((Label) bar(window, "Members").lookup("#expandBarTitleLabel")).getText()).equals("Members (2/2)"), 10);

        var bob = s.bob.getClientSession().getCollaborationsManager();
        // Bob's manager must hold the incident's text media before he can post.
        await(() -> { // bob's own incident window reads the media first
            bob.getMedia(c.getUuid());
            return bob.getTextDatagramMedia(c.getUuid()) != null;
        }, 10);
        // The blinking is checked on this one header node, which is captured once and read again
        // on every poll.
        Node header = Fx.call(() -> bar(window, "Messages").lookup(".title"));
        Set<String> styles = new HashSet<>();
        // String.valueOf turns a null style into "null", so even an unset starting style adds a
        // distinct entry to the set.
        styles.add(String.valueOf(Fx.call(header::getStyle)));
        bob.postTextMessage(c.getUuid(), "first");
        // messages are stored by their creation millisecond: two posted at once may share one and
        // count as one, so the second goes out once alice holds the first
        var alice = s.alice.getClientSession().getCollaborationsManager();
        await(() -> alice.getTextMessages(c.getUuid()).size() == 1, 10);
        bob.postTextMessage(c.getUuid(), "second");
        await(() -> {
            styles.add(String.valueOf(Fx.call(header::getStyle)));
            // Three distinct values means the starting style plus two alternating blink styles
            // were seen.
            return styles.size() >= 3; // none yet, then on and off
        }, 10);

        await(() -> alice.getTextMessages(c.getUuid()).size() == 2, 10);
        TitledPane messages = Fx.call(() -> bar(window, "Messages"));
        // Expanding the bar is what stops the blinking; the wait below gives it up to 5 seconds.
        Fx.run(() -> messages.setExpanded(true));
        await(() -> { // the blinker is disposed: the header's own style again
            String style = Fx.call(header::getStyle);
            return style == null || style.isEmpty();
        }, 5);
    }

    @Test
    void colourPickerRecoloursEachIncident() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        EiiStandIn.as(s.alice);
        List<Collaboration> incidents = List.of(EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Red")),
                EiiStandIn.createIncident(s.alice, s.aliceEvents, EiiStandIn.name("Blue")));
        // Each stored component must equal the (int)(component * 255) value computed from these
        // colours below.
        List<Color> colours = List.of(Color.rgb(204, 0, 0), Color.rgb(0, 51, 204));
        for (int i = 0; i < 2; i++) {
            Parent window = open(incidents.get(i));
            Color colour = colours.get(i);
            Fx.run(() -> {
                ColorPicker picker = (ColorPicker) window.lookup(".color-picker");
                picker.setValue(colour);
                // The ActionEvent is fired after setValue so the picker's action handler runs, as
                // when a user picks a colour.
                picker.fireEvent(new ActionEvent());
            });
            RgbColor stored = s.alice.getCollaborationState(incidents.get(i));
            assertEquals(List.of((int) (colour.getRed() * 255), (int) (colour.getGreen() * 255), (int) (colour.getBlue() * 255)),
                    List.of(stored.getRed(), stored.getGreen(), stored.getBlue()));
            // Two-digit lowercase hex; for example, 204, 0, 0 gives "#cc0000", matched against the
            // lower-cased window style.
            String hex = String.format("#%02x%02x%02x", stored.getRed(), stored.getGreen(), stored.getBlue());
            await(() -> Fx.call(window::getStyle).toLowerCase().contains(hex), 5);
            // a window opened later (after a restart, a reload) takes the stored colour
            assertTrue(Fx.call(open(incidents.get(i))::getStyle).toLowerCase().contains(hex));
        }
    }
}
