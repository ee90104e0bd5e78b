package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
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

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.dialogs.FileShareWarningDialog;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileProgressEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageSeenEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.SoundFile;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;
import net.dalnovan.stubs.edge.EdgeServer;
import net.dalnovan.testsupport.Fx;

/**
 * Text messages (J38), file sharing over FTPS (J39) and the activity log (J44) between two
 * workstations in one incident: alice in this class loader, driven through her incident context (and
 * for texts through the message panel's own controller), bob a second program instance in a class
 * loader of his own (the program keeps its database and contexts in statics), driven by one-line
 * commands. Both log in to the stand-in servers started here as the login dialog does.
 */
@Timeout(value = 100, unit = TimeUnit.SECONDS)
class IncidentExchangeTest {

    static final String INCIDENT = "Pier 9";
    static final String BOB = "/CountyFire/Bob";

    @TempDir
    Path mDir;

    private EdgeServer mServer;
    private Station mAlice;
    private Function<String, String> mBob;
    private IncidentContext mPier;

    /** Servers on free ports, both stations logged in, alice's incident with bob in it. */
    private void start(String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("--epsw-port", "0", "--http-port", "0", "--https-port", "0",
                "--ftp-port", "0", "--no-console"));
        args.addAll(List.of(options));
        mServer = EdgeServer.start(args.toArray(new String[0]));
        mAlice = new Station("alice", "alice123", mServer.httpPort(), mDir.resolve("alice"));
        mBob = otherInstance();
        assertEquals("ok", mBob.apply("login bob bob123 " + mServer.httpPort() + " " + mDir.resolve("bob")));
        mAlice.workspace().createIncident(INCIDENT, false, BOB);
        assertEquals("ok", mBob.apply("join"));
        mPier = mAlice.incident(INCIDENT);
    }

    @AfterEach
    void stop() {
        try {
            if (mBob != null) {
                mBob.apply("close");
            }
            if (mAlice != null) {
                mAlice.close();
            }
        } finally {
            if (mServer != null) {
                mServer.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Function<String, String> otherInstance() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        return (Function<String, String>) loader.loadClass(Peer.class.getName()).getConstructor().newInstance();
    }

    @Test
    void j38TextsGoOutByButtonAndEnterArriveInOrderWithSoundAndAreShownInTheWebView() throws Exception {
        start();
        Fx.start();
        // the incident window's message panel, as IncidentController loads it
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/text/list_text_message_scroll.fxml"));
        Parent panel = Fx.call(() -> {
            Parent root = loader.load();
            new Scene(root, 400, 300);
            loader.<net.dalnovan.iws.ui.controllers.incident.text.ListTextMessageScrollController>getController()
                    .setIncidentContext(mPier);
            return root;
        });
        TextField field = (TextField) loader.getNamespace().get("textField");
        Button send = (Button) loader.getNamespace().get("sendButton");

        Fx.call(() -> { field.setText("Hello Bob"); send.fire(); return null; });
        Fx.call(() -> { field.setText("   "); send.fire(); return null; }); // blank: refused, field cleared
        Fx.call(() -> { field.setText("a b&c 100%"); enter(field); return null; });
        Fx.call(() -> { field.setText(""); enter(field); return null; });
        assertEquals("", Fx.call(field::getText));

        until(() -> bobSays("texts").split("\\|").length == 2);
        assertEquals("MetroPD: Alice: Hello Bob|MetroPD: Alice: a b&c 100%", bobSays("texts"));
        // each new message plays the new-message sound and counts as unseen (the texts bar blinks)
        assertEquals("unseen 2, sounds 2 newmsg.wav", bobSays("unseen"));
        assertEquals("ok", bobSays("send Reply from Bob"));

        until(() -> mPier.getMessageManager().unseenMessageCount() == 1);
        assertTrue(mAlice.events.stream().anyMatch(e -> e instanceof TextMessageSeenEvent));
        List<String> texts = mPier.getMessageManager().getTextMessages().stream().map(TextMessage::getMessage)
                .collect(Collectors.toList());
        assertEquals(List.of("Hello Bob", "a b&c 100%", "Reply from Bob"), texts);
        WebView view = (WebView) panel.lookup(".web-view");
        until(() -> shown(view).contains("Reply from Bob"));
        String shown = shown(view);
        assertTrue(shown.indexOf("Hello Bob") < shown.indexOf("a b&c 100%")
                && shown.indexOf("a b&c 100%") < shown.indexOf("CountyFire: Bob"), shown);
    }

    private static void enter(TextField field) {
        field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    private static String shown(WebView view) {
        try {
            return Fx.call(() -> String.valueOf(view.getEngine()
                    .executeScript("document.getElementById('messages') ? document.getElementById('messages').innerText : ''")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void j39FileIsSharedDownloadedEqualCancelledAndUnshared() throws Exception {
        start("--ftp-rate", "1000000"); // 1 MB/s, so a download can be cancelled while it runs
        Path report = Files.write(mDir.resolve("report.pdf"), "Harbor report\n".getBytes());
        byte[] bigBytes = new byte[3_000_000];
        new Random(7).nextBytes(bigBytes);
        Path big = Files.write(mDir.resolve("big.bin"), bigBytes);

        IncidentFile shared = mPier.getFileManager().shareFile(report.toFile());
        mPier.getFileManager().shareFile(big.toFile());
        until(() -> bobSays("files").equals("big.bin=AVAILABLE,report.pdf=AVAILABLE"));

        Path got = mDir.resolve("bob-downloads").resolve("report.pdf");
        Files.createDirectories(got.getParent());
        bobSays("download report.pdf " + got);
        assertEquals("DOWNLOAD_COMPLETE", bobSays("state report.pdf"));
        assertArrayEquals(Files.readAllBytes(report), Files.readAllBytes(got));

        Path partial = got.resolveSibling("big.bin");
        bobSays("download big.bin " + partial);
        assertTrue(Integer.parseInt(bobSays("progress big.bin")) < 100);
        bobSays("cancel big.bin");
        assertEquals("DOWNLOAD_FAILED", bobSays("state big.bin"));
        assertFalse(Files.exists(partial), "a cancelled download leaves no file under its name");

        mPier.getFileManager().unshareFile(shared);
        mPier.getFileManager().unshareFile(mPier.getFileManager().getIncidentFiles().stream()
                .filter(f -> f.getTitle().equals("big.bin")).findFirst().orElseThrow());
        until(() -> bobSays("files").isEmpty() && mPier.getFileManager().getIncidentFiles().isEmpty());
        // the list rows go on both stations, the cancelled download's too
        until(() -> bobSays("unavailable").equals("big.bin,report.pdf"));
        assertEquals(2, mAlice.events.stream().filter(e -> e instanceof FileUnavailableEvent).count());
    }

    @Test
    void warnListCoversProgramsAndScriptsButNotDocuments() {
        assertTrue(FileShareWarningDialog.shouldShow("/home/bob/Setup.EXE"));
        assertTrue(FileShareWarningDialog.shouldShow("run.sh"));
        assertFalse(FileShareWarningDialog.shouldShow("/tmp/report.pdf"));
        assertFalse(FileShareWarningDialog.shouldShow("exe"));
    }

    @Test
    void j44ActivityLogRecordsMembersAndFilesOnBothStations() throws Exception {
        start();
        Path notes = Files.write(mDir.resolve("notes.txt"), "note".getBytes());
        IncidentFile file = mPier.getFileManager().shareFile(notes.toFile());
        until(() -> bobSays("files").equals("notes.txt=AVAILABLE"));
        mPier.getFileManager().unshareFile(file);
        until(() -> bobSays("files").isEmpty());

        until(() -> logs(mPier).contains("File unshared: " + notes) && bobSays("activity").contains("removed"));
        assertEquals(List.of("CountyFire:Bob was invited", "CountyFire:Bob accepted the invitation",
                "File shared: " + notes, "File unshared: " + notes), logs(mPier));
        assertEquals("CountyFire:Bob was invited|CountyFire:Bob accepted the invitation"
                + "|File notes.txt added by MetroPD: Alice|File notes.txt removed by MetroPD: Alice", bobSays("activity"));
    }

    private static List<String> logs(IncidentContext incident) {
        return new ArrayList<>(incident.getActivityLogs()).stream().map(ActivityLog::getLog).collect(Collectors.toList());
    }

    private String bobSays(String command) {
        return mBob.apply(command);
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One workstation: an EdgeContext built as StartupTask builds it and logged in as the login
     * dialog does; every event it sends is recorded, and so is every sound file it asks for.
     */
    static final class Station implements AutoCloseable {
        final EdgeContext context;
        final Preferences prefs;
        final List<Event> events = new CopyOnWriteArrayList<>();
        final List<URL> sounds = new CopyOnWriteArrayList<>();
        /** Held here: the event handler keeps listeners only weakly. */
        private final EventListener mRecorder = new EventListener() {
            public void onEvent(Event event) { events.add(event); }
            public List<EventType> getNotifyTypes() { return Arrays.asList(EventType.values()); }
        };

        Station(String user, String password, int httpPort, Path runtimeDir) throws Exception {
            Files.createDirectories(runtimeDir);
            System.setProperty("jni.library.path", ResourceLoader.getInstallPath() + File.separator
                    + ResourceLoader.getExternalAssetsSubPath() + File.separator + "jnilibs");
            SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", runtimeDir.toString()});
            ApplicationContext.put(SystemArgs.class, args);
            prefs = new Preferences(PropertiesFactory.create(runtimeDir.resolve(".properties").toString()));
            ApplicationContext.put(Preferences.class, prefs);
            RuntimeManagerImpl runtime = new RuntimeManagerImpl(args) {
                @Override
                public URL getSoundFile(SoundFile soundFile) {
                    URL url = super.getSoundFile(soundFile);
                    sounds.add(url);
                    return url;
                }
            };
            context = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(prefs)
                    .setRuntimeManager(runtime).create();
            ApplicationContext.put(EdgeContext.class, context);
            context.addEventLisntener(mRecorder);
            LoginCredentials credentials = context.getLoginCredentials();
            context.login(credentials.setServerUri("127.0.0.1:" + httpPort).setUser(user).setPassword(password));
            await(e -> e instanceof LoginStatusEvent
                    && ((LoginStatusEvent) e).getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_COMPLETE);
        }

        WorkspaceContext workspace() {
            return context.getWorkspaceContext();
        }

        /** The context of the incident with this name that this station is in (waits for it). */
        IncidentContext incident(String name) {
            Incident[] found = new Incident[1];
            until(() -> {
                found[0] = workspace().getIncidentsWeAreIn().stream()
                        .filter(i -> name.equals(i.getIncidentNetName())).findFirst().orElse(null);
                return found[0] != null && workspace().getIncidentContext(found[0].getIncidentNetId()) != null;
            });
            return workspace().getIncidentContext(found[0].getIncidentNetId());
        }

        @SuppressWarnings("unchecked")
        <T extends Event> T await(Predicate<Event> match) {
            Event[] found = new Event[1];
            until(() -> (found[0] = events.stream().filter(match).findFirst().orElse(null)) != null);
            return (T) found[0];
        }

        @Override
        public void close() {
            context.logout();
            context.shutdown();
            prefs.shutdown();
        }
    }

    /**
     * The second program instance (bob), in its own class loader: "login user password httpPort dir",
     * "join" (accepts the invitation to the incident), "texts", "unseen", "send text", "files",
     * "download title path", "progress title", "cancel title", "state title" (waits for the end of the
     * transfer), "unavailable" (files taken off the list), "activity", "close".
     */
    public static final class Peer implements Function<String, String> {
        private Station mStation;
        private IncidentContext mIncident;

        @Override
        public String apply(String line) {
            try {
                return run(line);
            } catch (Exception e) {
                throw new IllegalStateException(line, e);
            }
        }

        private String run(String line) throws Exception {
            String command = line.split(" ", 2)[0];
            String rest = line.substring(command.length()).trim();
            switch (command) {
                case "login": {
                    String[] a = rest.split(" ");
                    mStation = new Station(a[0], a[1], Integer.parseInt(a[2]), Path.of(a[3]));
                    return "ok";
                }
                case "join": {
                    IncidentInvitation[] found = new IncidentInvitation[1];
                    until(() -> (found[0] = mStation.workspace().getPendingIncidents().stream()
                            .filter(i -> INCIDENT.equals(i.getInvitation().getIncident().getIncidentNetName()))
                            .findFirst().orElse(null)) != null);
                    mStation.context.acceptInvite(found[0].getInvitation());
                    mIncident = mStation.incident(INCIDENT);
                    return "ok";
                }
                case "texts":
                    return mIncident.getMessageManager().getTextMessages().stream()
                            .map(t -> t.getSourceAgency() + ": " + t.getSourceEndpointName() + ": " + t.getMessage())
                            .collect(Collectors.joining("|"));
                case "unseen":
                    return "unseen " + mIncident.getMessageManager().unseenMessageCount() + ", sounds "
                            + mStation.sounds.size() + " " + mStation.sounds.stream().filter(u -> new File(u.getPath()).isFile())
                            .map(u -> new File(u.getPath()).getName()).distinct().collect(Collectors.joining(","));
                case "send":
                    mIncident.getMessageManager().sendTextMessage(rest);
                    return "ok";
                case "files":
                    return mIncident.getFileManager().getIncidentFiles().stream().map(f -> f.getTitle() + "=" + f.getState())
                            .sorted().collect(Collectors.joining(","));
                case "download": {
                    String[] a = rest.split(" ", 2);
                    mIncident.getFileManager().downloadFile(file(a[0]), new File(a[1]));
                    return "ok";
                }
                case "progress": {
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
                    until(() -> done.contains(unchecked(() -> file(rest)).getState()));
                    return file(rest).getState().name();
                }
                case "unavailable":
                    return mStation.events.stream().filter(e -> e instanceof FileUnavailableEvent)
                            .map(e -> ((FileUnavailableEvent) e).getIncidentFile().getTitle()).sorted()
                            .collect(Collectors.joining(","));
                case "activity":
                    return new ArrayList<>(mIncident.getActivityLogs()).stream().map(ActivityLog::getLog).collect(Collectors.joining("|"));
                case "close":
                    if (mStation != null) {
                        mStation.close();
                    }
                    return "ok";
                default:
                    throw new IllegalArgumentException(command);
            }
        }

        private static <T> T unchecked(java.util.concurrent.Callable<T> call) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private IncidentFile file(String title) throws Exception {
            return mIncident.getFileManager().getIncidentFiles().stream().filter(f -> f.getTitle().equals(title))
                    .findFirst().orElseThrow();
        }
    }
}
