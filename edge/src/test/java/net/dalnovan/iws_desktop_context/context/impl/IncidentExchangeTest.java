/*
 * Each test builds the two stations through TwoStations, with the nested Peer handling the second
 * station's commands. It then creates an incident that invites the peer and has the peer join
 * before anything is exchanged. The local station is driven through its incident context and, for
 * texts, through the JavaFX panel, which is loaded on the FX thread. The peer answers string
 * commands whose replies the tests compare directly or poll. Every effect that crosses stations is
 * awaited with a 20-second until before it is asserted. Stations are closed after each test, and
 * each whole test is limited to 100 seconds.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.ui.dialogs.FileShareWarningDialog;
import net.dalnovan.iws_desktop_context.backend.event.FileProgressEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageSeenEvent;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;
import net.dalnovan.stubs.edge.EdgeServer;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.Station;
import net.dalnovan.testsupport.StationPeer;
import net.dalnovan.testsupport.TwoStations;

/**
 * Text messages, file sharing over FTPS and the activity log between two
 * workstations in one incident: alice in this class loader, driven through her incident context (and
 * for texts through the message panel's own controller), bob a second program instance in a class
 * loader of his own (the program keeps its database and contexts in statics), driven by one-line
 * commands. Both log in to the stand-in servers started here as the login dialog does.
 */
@Timeout(value = 100, unit = TimeUnit.SECONDS)
class IncidentExchangeTest {

    /**
     * Incident name shared by both sides: start creates it, and the peer's join looks up the
     * invitation by it.
     */
    static final String INCIDENT = "Pier 9";
    /**
     * Endpoint ID invited when the incident is created, so the peer's station receives the
     * invitation.
     */
    static final String BOB = "/CountyFire/Bob";

    @TempDir
    Path mDir;

    private EdgeServer mServer;
    private Station mAlice;
    private Function<String, String> mBob;
    private TwoStations mStations;
    /**
     * Set by start; tests that never call start leave all of these null, which is why stop checks
     * mStations.
     */
    private IncidentContext mPier;

    /** Servers on free ports, both stations logged in, alice's incident with bob in it. */
    private void start(String... options) throws Exception {
        // The options go to the server setup, for example the FTP rate the file test uses.
        mStations = new TwoStations(mDir, Peer.class, options);
        mServer = mStations.server;
        mAlice = mStations.alice;
        mBob = mStations.bob;
        mAlice.workspace().createIncident(INCIDENT, false, BOB);
        // The peer must answer ok to join before the incident context is fetched, so both stations
        // are members when a test begins.
        assertEquals("ok", mBob.apply("join"));
        mPier = mAlice.incident(INCIDENT);
    }

    @AfterEach
    void stop() {
        // Null when the test never called start, as in
        // warnListCoversProgramsAndScriptsButNotDocuments.
        if (mStations != null) {
            mStations.close();
        }
    }

    @Test
    void textsGoOutByButtonAndEnterArriveInOrderWithSoundAndAreShownInTheWebView() throws Exception {
        start();
        // The FX toolkit must be running before FXML is loaded, and all UI work below goes through
        // Fx.call.
        Fx.start();
        // the incident window's message panel, as IncidentController loads it
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/text/list_text_message_scroll.fxml"));
        Parent panel = Fx.call(() -> {
            Parent root = loader.load();
            // The root goes into a 400 by 300 scene before the controller is given the incident
            // context.
            new Scene(root, 400, 300);
            loader.<net.dalnovan.iws.ui.controllers.incident.text.ListTextMessageScrollController>getController()
                    .setIncidentContext(mPier);
            return root;
        });
        // The controls are read from the FXML namespace by their fx:id.
        TextField field = (TextField) loader.getNamespace().get("textField");
        Button send = (Button) loader.getNamespace().get("sendButton");

        Fx.call(() -> { field.setText("Hello Bob"); send.fire(); return null; });
        Fx.call(() -> { field.setText("   "); send.fire(); return null; }); // blank: refused, field cleared
        // The Enter key is tested with text that holds a space, an ampersand and a percent sign,
        // all of which must reach the peer unchanged.
        Fx.call(() -> { field.setText("a b&c 100%"); enter(field); return null; });
        // An empty field on Enter sends nothing, so exactly two texts go out in all.
        Fx.call(() -> { field.setText(""); enter(field); return null; });
        // After the send, blank and empty cases the field is left empty.
        assertEquals("", Fx.call(field::getText));

        // Delivery to the peer is asynchronous, so this waits until the joined reply splits into 2
        // parts, meaning both texts have arrived.
        until(() -> bobSays("texts").split("\\|").length == 2);
        // The order is kept, and the blank and empty inputs added nothing between the two texts.
        assertEquals("MetroPD: Alice: Hello Bob|MetroPD: Alice: a b&c 100%", bobSays("texts"));
        // each new message plays the new-message sound and counts as unseen (the texts bar blinks)
        // the text is stored before it is handed on to the incident (sound, unseen count): wait for both
        until(() -> bobSays("unseen").equals("unseen 2, sounds 2 newmsg.wav"));
        assertEquals("ok", bobSays("send Reply from Bob"));

        // Only the reply counts as unseen here; the two texts sent from this station add nothing
        // to the count.
        until(() -> mPier.getMessageManager().unseenMessageCount() == 1);
        until(() -> mAlice.events.stream().anyMatch(e -> e instanceof TextMessageSeenEvent));
        List<String> texts = mPier.getMessageManager().getTextMessages().stream().map(TextMessage::getMessage)
                .collect(Collectors.toList());
        // The message manager holds both sent and received texts, in arrival order.
        assertEquals(List.of("Hello Bob", "a b&c 100%", "Reply from Bob"), texts);
        // The WebView is found by its style class inside the loaded panel.
        WebView view = (WebView) panel.lookup(".web-view");
        // The page renders after the manager stores the text, so the view is polled until the
        // reply appears.
        until(() -> shown(view).contains("Reply from Bob"));
        String shown = shown(view);
        // The reply's sender label must come after both earlier messages, which proves the display
        // order matches the arrival order.
        assertTrue(shown.indexOf("Hello Bob") < shown.indexOf("a b&c 100%")
                && shown.indexOf("a b&c 100%") < shown.indexOf("CountyFire: Bob"), shown);
    }

    private static void enter(TextField field) {
        // A KEY_PRESSED event for ENTER with no modifiers, fired at the field as a keyboard would;
        // the two empty strings are its character and text.
        field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    private static String shown(WebView view) {
        // The script returns an empty string until the page has built the messages element, and
        // String.valueOf turns the result into text, so polling never gets null.
        try {
            return Fx.call(() -> String.valueOf(view.getEngine()
                    .executeScript("document.getElementById('messages') ? document.getElementById('messages').innerText : ''")));
        } catch (Exception e) {
            // Checked exceptions from the FX call become AssertionError, so the helper can run
            // inside until's BooleanSupplier.
            throw new AssertionError(e);
        }
    }

    @Test
    void fileIsSharedDownloadedEqualCancelledAndUnshared() throws Exception {
        start("--ftp-rate", "1000000"); // 1 MB/s, so a download can be cancelled while it runs
        Path report = Files.write(mDir.resolve("report.pdf"), "Harbor report\n".getBytes());
        // At 1,000,000 bytes per second, 3,000,000 bytes take about 3 seconds, long enough to read
        // progress below 100 and cancel before the end.
        byte[] bigBytes = new byte[3_000_000];
        // Seed 7 makes the file content the same on every run.
        new Random(7).nextBytes(bigBytes);
        Path big = Files.write(mDir.resolve("big.bin"), bigBytes);

        IncidentFile shared = mPier.getFileManager().shareFile(report.toFile());
        mPier.getFileManager().shareFile(big.toFile());
        // The peer lists files sorted as title=STATE, so big.bin comes before report.pdf.
        until(() -> bobSays("files").equals("big.bin=AVAILABLE,report.pdf=AVAILABLE"));
        // as in activityLogRecordsMembersAndFilesOnBothStations: unsharing before the server's echo of a share is handled would let the echo track it again
        until(() -> logs(mPier).containsAll(List.of("File shared: " + report, "File shared: " + big)));

        Path got = mDir.resolve("bob-downloads").resolve("report.pdf");
        // The target folder must exist before the peer downloads into it.
        Files.createDirectories(got.getParent());
        bobSays("download report.pdf " + got);
        // The state command waits for a final state, so the content comparison runs only after the
        // download has ended.
        assertEquals("DOWNLOAD_COMPLETE", bobSays("state report.pdf"));
        assertArrayEquals(Files.readAllBytes(report), Files.readAllBytes(got));

        Path partial = got.resolveSibling("big.bin");
        bobSays("download big.bin " + partial);
        // The peer replies with the first progress percent above 0 for this title; a value under
        // 100 shows the download is still running.
        assertTrue(Integer.parseInt(bobSays("progress big.bin")) < 100);
        bobSays("cancel big.bin");
        // After the cancel, the peer's state command reports DOWNLOAD_FAILED, not
        // DOWNLOAD_CANCELED.
        assertEquals("DOWNLOAD_FAILED", bobSays("state big.bin"));
        assertFalse(Files.exists(partial), "a cancelled download leaves no file under its name");

        mPier.getFileManager().unshareFile(shared);
        // The result of sharing big.bin was not kept, so the file is looked up again by title in
        // the current list.
        mPier.getFileManager().unshareFile(mPier.getFileManager().getIncidentFiles().stream()
                .filter(f -> f.getTitle().equals("big.bin")).findFirst().orElseThrow());
        // Both lists must be empty: the peer's, read through its command, and this station's, read
        // directly.
        until(() -> bobSays("files").isEmpty() && mPier.getFileManager().getIncidentFiles().isEmpty());
        // the list rows go on both stations, the cancelled download's too
        until(() -> bobSays("unavailable").equals("big.bin,report.pdf"));
        // This station also gets one FileUnavailableEvent for each unshared file.
        assertEquals(2, mAlice.events.stream().filter(e -> e instanceof FileUnavailableEvent).count());
    }

    @Test
    void warnListCoversProgramsAndScriptsButNotDocuments() {
        // Matching ignores case, since .EXE triggers the warning.
        assertTrue(FileShareWarningDialog.shouldShow("/home/bob/Setup.EXE"));
        assertTrue(FileShareWarningDialog.shouldShow("run.sh"));
        assertFalse(FileShareWarningDialog.shouldShow("/tmp/report.pdf"));
        // A bare name equal to an extension, with no dot, does not trigger the warning.
        assertFalse(FileShareWarningDialog.shouldShow("exe"));
    }

    @Test
    void activityLogRecordsMembersAndFilesOnBothStations() throws Exception {
        start();
        Path notes = Files.write(mDir.resolve("notes.txt"), "note".getBytes());
        IncidentFile file = mPier.getFileManager().shareFile(notes.toFile());
        until(() -> bobSays("files").equals("notes.txt=AVAILABLE"));
        // The server's echo to the sharer may be handled after bob's notice: unsharing before it would
        // let the late echo record the file again.
        until(() -> logs(mPier).contains("File shared: " + notes));
        // The file is unshared only after its share has been logged here, as the comment above
        // requires.
        mPier.getFileManager().unshareFile(file);
        until(() -> bobSays("files").isEmpty());

        // Each station records the removal on its own update, so both logs are awaited before they
        // are compared.
        until(() -> logs(mPier).contains("File unshared: " + notes) && bobSays("activity").contains("removed"));
        // This station's log uses short entries with the full path, while the peer's names the
        // file and who added or removed it.
        assertEquals(List.of("CountyFire:Bob was invited", "CountyFire:Bob accepted the invitation",
                "File shared: " + notes, "File unshared: " + notes), logs(mPier));
        assertEquals("CountyFire:Bob was invited|CountyFire:Bob accepted the invitation"
                + "|File notes.txt added by MetroPD: Alice|File notes.txt removed by MetroPD: Alice", bobSays("activity"));
    }

    private static List<String> logs(IncidentContext incident) {
        // The activity logs are streamed over a copy, so entries added while updates arrive do not
        // touch the list being read.
        return new ArrayList<>(incident.getActivityLogs()).stream().map(ActivityLog::getLog).collect(Collectors.toList());
    }

    private String bobSays(String command) {
        return mBob.apply(command);
    }

    static void until(BooleanSupplier condition) {
        // Polls for at most 20 seconds through Station.until.
        Station.until(condition, 20);
    }

    /**
     * The second program instance (bob), in its own class loader: "login user password httpPort dir updateUrl",
     * "close", "join" (accepts the invitation to the incident), "texts", "unseen", "send text", "files",
     * "download title path", "progress title", "cancel title", "state title" (waits for the end of the
     * transfer), "unavailable" (files taken off the list), "activity".
     */
    public static final class Peer extends StationPeer {
        /**
         * Set by join; every other command reads it, so join must come first.
         */
        private IncidentContext mIncident;

        @Override
        protected String run(String command, String rest) throws Exception {
            switch (command) {
                case "join": {
                    // Accepts the pending invitation found by incident name, then takes the
                    // incident context that the acceptance opens.
                    mStation.context.acceptInvite(mStation.invitation(INCIDENT).getInvitation());
                    mIncident = mStation.incident(INCIDENT);
                    return "ok";
                }
                case "texts":
                    return mIncident.getMessageManager().getTextMessages().stream()
                            .map(t -> t.getSourceAgency() + ": " + t.getSourceEndpointName() + ": " + t.getMessage())
                            .collect(Collectors.joining("|"));
                case "unseen":
                    // Gives the total number of sounds played, then the distinct names of those
                    // that exist as files, so two plays of one file read as sounds 2 followed by
                    // that name.
                    return "unseen " + mIncident.getMessageManager().unseenMessageCount() + ", sounds "
                            + mStation.sounds.size() + " " + mStation.sounds.stream().filter(u -> new File(u.getPath()).isFile())
                            .map(u -> new File(u.getPath()).getName()).distinct().collect(Collectors.joining(","));
                case "send":
                    mIncident.getMessageManager().sendTextMessage(rest);
                    return "ok";
                case "files":
                    // Sorted so the reply does not depend on the order of the list.
                    return mIncident.getFileManager().getIncidentFiles().stream().map(f -> f.getTitle() + "=" + f.getState())
                            .sorted().collect(Collectors.joining(","));
                case "download": {
                    // Splits at the first space only, so the title cannot contain spaces but the
                    // target path can.
                    String[] a = rest.split(" ", 2);
                    mIncident.getFileManager().downloadFile(file(a[0]), new File(a[1]));
                    return "ok";
                }
                case "progress": {
                    // Waits for a progress event for this title with a percent above 0, so the
                    // reply comes from a transfer that has started.
                    FileProgressEvent progress = mStation.await(e -> e instanceof FileProgressEvent
                            && ((FileProgressEvent) e).getIncidentFile().getTitle().equals(rest)
                            && ((FileProgressEvent) e).getPercent() > 0);
                    return String.valueOf(progress.getPercent());
                }
                case "cancel":
                    mIncident.getFileManager().cancelFileDownload(file(rest));
                    return "ok";
                case "state": {
                    // the state the transfer stored last, once it is a final one
                    List<IncidentFile.State> done = List.of(IncidentFile.State.DOWNLOAD_COMPLETE,
                            IncidentFile.State.DOWNLOAD_FAILED, IncidentFile.State.DOWNLOAD_CANCELED);
                    // file(rest) throws if the title has left the list; unchecked rethrows that as
                    // an unchecked exception inside the BooleanSupplier.
                    until(() -> done.contains(unchecked(() -> file(rest)).getState()));
                    return file(rest).getState().name();
                }
                case "unavailable":
                    // Titles of every file reported unavailable on the peer, sorted and joined by
                    // commas.
                    return mStation.events.stream().filter(e -> e instanceof FileUnavailableEvent)
                            .map(e -> ((FileUnavailableEvent) e).getIncidentFile().getTitle()).sorted()
                            .collect(Collectors.joining(","));
                case "activity":
                    return new ArrayList<>(mIncident.getActivityLogs()).stream().map(ActivityLog::getLog).collect(Collectors.joining("|"));
                default:
                    // Any command not handled above throws, with the command as the message.
                    throw new IllegalArgumentException(command);
            }
        }

        /**
         * Lets code that throws checked exceptions run inside a polling lambda.
         */
        private static <T> T unchecked(java.util.concurrent.Callable<T> call) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private IncidentFile file(String title) throws Exception {
            // Returns the first file with exactly this title; orElseThrow throws
            // NoSuchElementException when no file has it.
            return mIncident.getFileManager().getIncidentFiles().stream().filter(f -> f.getTitle().equals(title))
                    .findFirst().orElseThrow();
        }
    }
}
