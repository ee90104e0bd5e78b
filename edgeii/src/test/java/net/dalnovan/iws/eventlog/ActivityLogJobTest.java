package net.dalnovan.iws.eventlog;

import static net.dalnovan.testsupport.EiiStandIn.await;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import net.dalnovan.client.pjsipwrapper.event.CallTalkerEvent;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.iws.events.ActivityLogEvent;
import net.dalnovan.iws.ui.element.incident.event.ListActivityController;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.IncidentOfTwo;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;

/**
 * The activity log of an incident: the server's EVENTS datagrams (invitation, file, text) and
 * radio Tx/Rx turned into ActivityLogEvents by EventLogSync, shown in bob's activity view and
 * written to the incident log.
 */
class ActivityLogJobTest {

    /**
     * Joins the entry values of the incident's ActivityLogEvents, in arrival order, one per line,
     * so the regexes below can check order across events.
     */
    private static String lines(TestApp.Events events, Collaboration c) {
        return String.join("\n", events.of(ActivityLogEvent.class).stream().filter(e -> e.getCollaborationUuid().equals(c.getUuid()))
                .flatMap(e -> e.getEntries().stream()).map(p -> p.getValue()).toList());
    }

    private static String page(Parent view) throws Exception {
        // Yields an empty string until the page defines extractActivityLog, so an await keeps
        // polling instead of failing on a script error.
        return Fx.call(() -> String.valueOf(((WebView) view.lookup(".web-view")).getEngine()
                .executeScript("typeof extractActivityLog == 'function' ? extractActivityLog().join('\\n') : ''")));
    }

    @Test
    void datagramsAndRadioMakeTheLog() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        Collaboration c = IncidentOfTwo.start(s, "Activity");
        EiiStandIn.as(s.bob);
        // The view is built and shown on the FX thread. Showing the stage loads the web page that
        // page() reads.
        Parent view = Fx.call(() -> {
            Parent root = ListActivityController.create(c).getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 420, 240));
            stage.show();
            return root;
        });
        await(() -> lines(s.bobEvents, c).contains("Bob Field Unit was invited by ")
                && lines(s.bobEvents, c).contains("Bob Field Unit accepted the invitation from "), 15);

        // a text message and a file of alice's become entries for bob, in order
        EiiStandIn.as(s.alice);
        CollaborationsManager alice = s.alice.getClientSession().getCollaborationsManager();
        alice.postTextMessage(c.getUuid(), "status?");
        // each batch of new entries is posted from a thread of its own: the file goes out once
        // bob has the text's entry, else the two batches may reach his log in either order
        await(() -> lines(s.bobEvents, c).contains("Alice Dispatcher sent a text message"), 15);
        Path notes = Files.writeString(Files.createTempDirectory("e5").resolve("notes.txt"), "n");
        s.alice.getInviteManager().shareFile(c.getUuid(), notes.toFile());
        // (?s) lets .* cross newlines, and the regex requires the text message's line to come
        // before the file's.
        await(() -> lines(s.bobEvents, c).matches("(?s).*Alice Dispatcher sent a text message\n.*Alice Dispatcher shared file notes.txt.*"), 15);
        // The page's text must start with a bracketed prefix and list the invitation, text and
        // file entries in that order.
        await(() -> page(view).matches("(?s)\\[.*\\] .*Bob Field Unit was invited by .*Alice Dispatcher"
                + ".*Alice Dispatcher sent a text message.*Alice Dispatcher shared file notes.txt"), 15);

        // radio: alice transmits (Tx), bob hears her (Rx: the talker's SSRC on the radio call)
        var radio = alice.getTxMedia(c.getUuid());
        // Unmuting and then muting alice's transmit media produces her TX started and TX stopped
        // entries.
        s.alice.getAppServices().setMuted(radio.getUri(), false);
        s.alice.getAppServices().setMuted(radio.getUri(), true);
        await(() -> lines(s.aliceEvents, c).matches("(?s).*TX started: .*Alice Dispatcher\n.*TX stopped: .*Alice Dispatcher.*"), 10);
        CollaborationsManager bob = s.bob.getClientSession().getCollaborationsManager();
        // Waits until bob's session knows alice's SSRC on the radio media. The SSRC found is then
        // parsed as a long for the talker events.
        await(() -> bob.getMediaSsrc(radio.getUuid(), true).stream().anyMatch(m -> m.getIdentityUuid().equals(EiiStandIn.ALICE_ID)), 10);
        long ssrc = Long.parseLong(bob.getMediaSsrc(radio.getUuid(), false).stream()
                .filter(m -> m.getIdentityUuid().equals(EiiStandIn.ALICE_ID)).map(MediaSsrc::getSsrc).findFirst().orElseThrow());
        EiiStandIn.as(s.bob);
        // A talker-on then talker-off event for that SSRC stands in for bob hearing alice, and
        // gives him the same TX started/stopped lines.
        s.bob.getAppServices().onCallTalker(new CallTalkerEvent(radio.getUri(), ssrc, true));
        s.bob.getAppServices().onCallTalker(new CallTalkerEvent(radio.getUri(), ssrc, false));
        await(() -> lines(s.bobEvents, c).matches("(?s).*TX started: .*Alice Dispatcher\n.*TX stopped: .*Alice Dispatcher.*"), 10);
        await(() -> page(view).contains("TX stopped"), 10);

        // the incident log (marked lines) in the program's log file
        Path log = Paths.get(System.getProperty("logfile.dir", "target/test-logs"), "edgeii-test.log");
        // The log file sits in the folder named by the logfile.dir system property, default
        // target/test-logs. It must record both the file share and the join of this incident's
        // label.
        await(() -> Files.readAllLines(log).stream().filter(l -> l.contains("Dispatcher shared file notes.txt")).count() >= 1
                && Files.readAllLines(log).stream().anyMatch(l -> l.contains("joined incident " + c.getLabel())), 10);
    }
}
