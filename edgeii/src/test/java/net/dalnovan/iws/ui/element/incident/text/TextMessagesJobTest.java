/*
 * Starts a two-member incident and shows a message view for bob and then alice, each in its own
 * stage; alice sends text from her view by button and by Enter. Messages are checked in three
 * ways: alice's DatagramPostedEvent count, both users' stored text contents in order, and each
 * view's page lines read through a JavaScript function. The last step selects bob's message list
 * and copies it from his context menu. show makes its user active before building a view, so the
 * active user at each step decides whose view and session act.
 */
package net.dalnovan.iws.ui.element.incident.text;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.event.media.DatagramPostedEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.IncidentOfTwo;

import org.junit.jupiter.api.Test;

/** Text messages between alice and bob in one incident, sent from the message view and shown in both. */
class TextMessagesJobTest {

    private static Parent show(EiiStandIn s, ApplicationContext who, Collaboration c) throws Exception {
        // Sets the active user before create, so the controller is built for that user's session.
        EiiStandIn.as(who);
        return Fx.call(() -> {
            Parent root = ListTextMessageScrollController.create(c).getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 360, 260));
            stage.show();
            return root;
        });
    }

    /** The page's lines (the text "Save to file" writes). */
    private static String page(Parent view) throws Exception {
        // Returns an empty string until the page defines extractActivityLog, so polls keep waiting
        // instead of failing; lines are joined with newline characters.
        return Fx.call(() -> String.valueOf(((WebView) view.lookup(".web-view")).getEngine()
                .executeScript("typeof extractActivityLog == 'function' ? extractActivityLog().join('\\n') : ''")));
    }

    private static void type(Parent view, String text, boolean enter) throws Exception {
        Fx.run(() -> {
            // The first text field and the first button in the view are the message input and
            // Send.
            TextField field = (TextField) view.lookup(".text-field");
            field.setText(text);
            if (enter) {
                // With enter set, a KEY_PRESSED Enter goes to the field; otherwise the button is
                // fired.
                field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            } else {
                ((Button) view.lookup(".button")).fire();
            }
        });
    }

    private static List<String> texts(CollaborationsManager cm, Collaboration c) {
        return cm.getTextMessages(c.getUuid()).stream().map(Datagram::getContent).toList();
    }

    @Test
    void sentFromTheViewReceivedInOrderCopied() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        Collaboration c = IncidentOfTwo.start(s, "Texts");
        Parent bobView = show(s, s.bob, c);
        Parent aliceView = show(s, s.alice, c);

        // alice: Send button, Enter, and a blank text that is not sent (the field is cleared all the same)
        type(aliceView, "first", false);
        // Each send is awaited before the next, so the posting order, and the order bob receives,
        // follow the typing order.
        await(() -> s.aliceEvents.of(DatagramPostedEvent.class).size() == 1, 10);
        type(aliceView, "second", true);
        await(() -> s.aliceEvents.of(DatagramPostedEvent.class).size() == 2, 10);
        // Spaces only and an empty field post nothing; the count reaches only 3, and that only
        // after "third".
        type(aliceView, "   ", false);
        type(aliceView, "", true);
        type(aliceView, "third", false);
        await(() -> s.aliceEvents.of(DatagramPostedEvent.class).size() == 3, 10);
        // The field is empty again after a send.
        assertEquals("", Fx.call(() -> ((TextField) aliceView.lookup(".text-field")).getText()));

        // bob gets them through the push and the datagram fetch, in order, in his view too
        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        await(() -> texts(bob, c).equals(List.of("first", "second", "third")), 15);
        assertEquals("Alice Dispatcher", bob.getTextMessages(c.getUuid()).get(0).getCreatorLabel());
        // (?s) lets .* cross newlines; the three lines must show "Alice Dispatcher:" and the texts
        // in sending order, the first preceded by a bracketed prefix.
        await(() -> page(bobView).matches("(?s)\\[.*\\] Alice Dispatcher: first\n.* Alice Dispatcher: second\n.* Alice Dispatcher: third"), 15);

        // bob answers; alice sees the answer after her own three
        EiiStandIn.as(s.bob);
        bob.postTextMessage(c.getUuid(), "roger");
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();
        await(() -> texts(alice, c).equals(List.of("first", "second", "third", "roger")), 15);
        await(() -> page(aliceView).endsWith("Bob Field Unit: roger"), 15);
        await(() -> page(bobView).endsWith("Bob Field Unit: roger"), 15);

        // Copy in bob's context menu puts the selected text on the clipboard
        String copied = Fx.call(() -> {
            WebView web = (WebView) bobView.lookup(".web-view");
            web.getEngine().executeScript("window.getSelection().selectAllChildren(document.getElementById('list'))");
            // A click with the secondary button held, click count 1, no modifier keys,
            // popupTrigger false and stillSincePress true; it must open a context menu window.
            web.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 10, 10, 10, 10, MouseButton.SECONDARY, 1,
                    false, false, false, false, false, false, true, false, false, true, null));
            // The menu is looked up among showing windows, and the test fails with orElseThrow if
            // none opened.
            ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                    .findFirst().orElseThrow();
            MenuItem copy = menu.getItems().stream().filter(i -> "Copy".equals(i.getText())).findFirst().orElseThrow();
            copy.fire();
            menu.hide();
            // Read inside the same FX call, because the system clipboard is accessed on the FX
            // thread.
            return Clipboard.getSystemClipboard().getString();
        });
        // Only non-blank lines containing no double space are compared; they must be exactly the
        // four message texts in order.
        assertEquals(List.of("first", "second", "third", "roger"),
                copied.lines().filter(l -> !l.isBlank() && !l.contains("  ")).toList());
    }
}
