/*
 * Runs the session jobs of an EdgeContext against an EdgeServer started on free ports: appliance
 * login, dialog login, refused login, password reset, cancelled retries, quit, logout, keep-alive,
 * reconnect after a dropped socket, and a disconnect from the server. serve starts the server and
 * tees standard output into a buffer, open builds and registers the context, and every event is
 * recorded, so tests assert on that recorded history and on the server's output and command
 * answers. Each test must call serve before open, because open reads the server's update URL. stop
 * tears everything down and restores standard output whatever fails.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.dalnovan.commons.SessionStatus;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.service.LoginEventToString;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent.LoginStatus;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.stubs.edge.EdgeServer;
import net.dalnovan.testsupport.Station;

/**
 * The session jobs as the program runs them: an EdgeContext built as StartupTask builds it,
 * driven with the calls the login dialog, the loading overlay, the logout dialog and Application.stop
 * make, against the stand-in servers started here. What the server received is read from its log.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class SessionJobsTest {

    /**
     * A fresh runtime directory for each test, so saved credentials and preferences never carry
     * over between tests.
     */
    @TempDir
    Path mRuntimeDir;

    private EdgeServer mServer;
    private EdgeContext mContext;
    private Preferences mPrefs;
    private RuntimeManagerImpl mRuntime;
    /**
     * The original standard output is kept, both to print through during the test and to restore
     * in stop.
     */
    private final PrintStream mStdout = System.out;
    private final ByteArrayOutputStream mServerLog = new ByteArrayOutputStream();
    /**
     * The list is written from event threads while await reads it in a loop, so it must allow both
     * at once.
     */
    private final List<Event> mEvents = new CopyOnWriteArrayList<>();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mRecorder = new EventListener() {
        public void onEvent(Event event) { mEvents.add(event); }
        // Every event type is recorded, so any login or session status can be awaited afterwards.
        public List<EventType> getNotifyTypes() { return Arrays.asList(EventType.values()); }
    };

    /** Starts the stand-in servers on free ports, with extra options. */
    private void serve(String... options) throws Exception {
        // Autoflush makes each printed line reach the buffer at once; the buffer takes everything
        // the JVM prints, including the console output of other libraries, which 536 relies on.
        System.setOut(new PrintStream(new TeeOutputStream(mStdout, mServerLog), true));
        // Port 0 makes each listener take a free port; the ports in use are read back through
        // epswPort and httpPort.
        List<String> args = new ArrayList<>(List.of("--epsw-port", "0", "--http-port", "0", "--https-port", "0",
                "--ftp-port", "0", "--no-console"));
        // Extra options come after the defaults.
        args.addAll(List.of(options));
        mServer = EdgeServer.start(args.toArray(new String[0]));
    }

    /** The context as StartupTask builds it from the command line. */
    private SystemArgs open(String... programArgs) {
        // as Application.initLibraries: the SIP stack loads its native library from <install>/external/jnilibs
        System.setProperty("jni.library.path", ResourceLoader.getInstallPath() + File.separator
                + ResourceLoader.getExternalAssetsSubPath() + File.separator + "jnilibs");
        // The runtime directory always comes first, and the test's own arguments are appended
        // after it.
        List<String> args = new ArrayList<>(List.of("-runtimedir", mRuntimeDir.toString()));
        args.addAll(List.of(programArgs));
        SystemArgs systemArgs = SystemArgs.parseSystemArguments(args.toArray(new String[0]));
        // ApplicationContext is process-wide, so each test's open replaces the arguments and
        // context registered by the test before it.
        ApplicationContext.put(SystemArgs.class, systemArgs);
        // Needs mServer already set, so serve must run before open.
        mPrefs = Station.preferences(mRuntimeDir, mServer.updateUrl());
        mRuntime = new RuntimeManagerImpl(systemArgs);
        mContext = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(mPrefs)
                .setRuntimeManager(mRuntime).create();
        ApplicationContext.put(EdgeContext.class, mContext);
        // The recorder is added after create, so events raised while the context was being built
        // are not recorded.
        mContext.addEventLisntener(mRecorder);
        return systemArgs;
    }

    /** What LoginDialogController does on "Log in": saved credentials, the typed fields, login. */
    private void loginFromDialog(String user, String password) {
        // Starts from the saved credentials and replaces server URI, user and password, then saves
        // before logging in, in the order the dialog does.
        LoginCredentials credentials = mContext.getLoginCredentials()
                .setServerUri("http://127.0.0.1:" + mServer.httpPort()).setUser(user).setPassword(password);
        mContext.saveLoginCredentials(credentials);
        mContext.login(credentials);
    }

    private void loggedIn(String user, String password) throws Exception {
        loginFromDialog(user, password);
        // Login is asynchronous; EPSW_COMPLETE, expected within 20 s, marks a finished login here.
        await(e -> status(e) == LoginStatus.EPSW_COMPLETE, 20);
    }

    private static LoginStatus status(Event e) {
        // Events that are not login events give null, so a comparison such as status(e) == X is
        // simply false for them.
        return e instanceof LoginStatusEvent ? ((LoginStatusEvent) e).getLoginStatus() : null;
    }

    private static Predicate<Event> session(SessionStatusEvent.Status status) {
        return e -> e instanceof SessionStatusEvent && ((SessionStatusEvent) e).getStatus() == status;
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> T await(Predicate<Event> match, int seconds) throws InterruptedException {
        // The long multiplication keeps the deadline from overflowing int for large second counts.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // The whole history is scanned from the start, so an event raised before the call
            // still matches and the first match is returned.
            for (Event e : mEvents) {
                if (match.test(e)) {
                    // Unchecked: if the predicate selects an event of another type than the
                    // caller's T, the ClassCastException comes at the call site.
                    return (T) e;
                }
            }
            Thread.sleep(20);
        }
        // The message lists every recorded event, to show what happened instead.
        throw new AssertionError("no matching event in " + seconds + " s; got " + mEvents);
    }

    private SessionStatus sessionStatus() {
        // Works only because the builder creates an EdgeContextImpl; getEPSession is reached
        // through that class.
        return ((EdgeContextImpl) mContext).getEPSession().getSessionStatus();
    }

    private String serverLog() {
        return mServerLog.toString();
    }

    private boolean serverHolds(String user) {
        // The leading spaces and the '@' anchor the user name in the list output, so one user name
        // inside another does not match.
        return mServer.command("list").contains("  " + user + "@");
    }

    @AfterEach
    void stop() {
        // The context is shut down before the preferences, and both sit in try, so the server is
        // closed and standard output restored even if either throws.
        try {
            if (mContext != null) {
                mContext.shutdown();
            }
            if (mPrefs != null) {
                mPrefs.shutdown();
            }
        } finally {
            if (mServer != null) {
                mServer.close();
            }
            System.setOut(mStdout);
        }
    }

    @Test
    void applianceStartLogsInWithTheCommandLineUser() throws Exception {
        serve();
        // The command line gives host, the server's EPSW port and user, as an appliance start
        // would.
        SystemArgs args = open("-apphost", "127.0.0.1", "-appport", String.valueOf(mServer.epswPort()), "-user", "IwsGui");
        // With these arguments the runtime manager takes the local EPSW path.
        assertTrue(mRuntime.isLocalEpswRuntime());

        // No await follows, so this login has to return only after the endpoint id is known.
        mContext.login(args.getUser(), args.getPassword(), args.getHost(), args.getPort());

        assertEquals("/MetroPD/IwsGui", mContext.getEndpointId());
        assertTrue(serverHolds("IwsGui"));
    }

    @Test
    void loginDialogCompletesAfterTheDirectoryDump() throws Exception {
        serve();
        open();

        loggedIn("alice", "alice123");

        assertEquals("/MetroPD/Alice", mContext.getEndpointId());
        assertEquals("Alice", mContext.getOurEndpoint().getName()); // read back from the dumped directory
        // The session under the context reports CONNECTED once login is complete.
        assertEquals(SessionStatus.CONNECTED, sessionStatus());
    }

    @Test
    void wrongPasswordIsRefusedAsInvalidCredentials() throws Exception {
        serve();
        open();

        loginFromDialog("alice", "wrong");

        // Waits for the first login status other than "contacting", whatever the login ends with,
        // so the assertion below sees the real outcome.
        LoginStatusEvent failed = await(e -> status(e) != null && status(e) != LoginStatus.EPSW_CONTACTING_SERVER, 30);
        assertEquals(LoginStatus.EPSW_ERR_INVALID_CREDS, failed.getLoginStatus());
        // Ties the status to the text the user sees, through LoginEventToString and I18N.
        assertEquals("Invalid username or password.", I18N.get(LoginEventToString.toString(failed.getLoginStatus())));
        // A refused login leaves no session for that user on the server.
        assertFalse(serverHolds("alice"));
    }

    @Test
    void passwordResetIsSentForTheTypedUser() throws Exception {
        serve();
        open();
        LoginCredentials credentials = mContext.getLoginCredentials()
                .setServerUri("http://127.0.0.1:" + mServer.httpPort()).setUser("bob");

        // Only server URI and user are set; a reset needs no password.
        mContext.sendPasswordReset(credentials);

        await(e -> status(e) == LoginStatus.PW_RST_SUCCESS, 20);
        // The server prints this line to standard output, which the tee at 314 copies into the
        // buffer.
        assertTrue(serverLog().contains("password reset requested for bob"));
    }

    @Test
    void cancelStopsTheLoginRetries() throws Exception {
        serve();
        open();
        loginFromDialog("alice", "wrong");
        // the login task retries a refused login ten times, a second apart
        await(e -> mEvents.stream().filter(x -> status(x) == LoginStatus.EPSW_CONTACTING_SERVER).count() >= 2, 20);

        // CancelLoginTask, run by the loading overlay's exit button
        long cancelled = System.currentTimeMillis();
        // Same order as CancelLoginTask: cancel the login first, then close any password reset.
        mContext.cancelLogin();
        mContext.closePasswordReset();

        await(e -> status(e) == LoginStatus.EPSW_ERR_INVALID_CREDS, 20);
        // The final error has to come within 3 s of the cancel, well short of the roughly ten
        // seconds that ten retries a second apart would take.
        assertTrue(System.currentTimeMillis() - cancelled < 3000);
        long tries = mEvents.stream().filter(x -> status(x) == LoginStatus.EPSW_CONTACTING_SERVER).count();
        // Two seconds is two retry intervals; a retry loop still running would add at least one
        // "contacting" event.
        Thread.sleep(2000);
        assertEquals(tries, mEvents.stream().filter(x -> status(x) == LoginStatus.EPSW_CONTACTING_SERVER).count());
        // Fewer than ten tries shows the cancel, not running out of retries, ended the loop.
        assertTrue(tries < 10);
    }

    @Test
    void quitDisconnectsFromTheServer() throws Exception {
        serve();
        open();
        loggedIn("alice", "alice123");

        mContext.shutdown(); // Application.stop -> destroyServices
        // Set to null so stop does not shut the context down a second time.
        mContext = null;
        // ApiConnectionImpl.disconnect drops a Disconnect still queued, so only the session's end is checked
        // the server logs once it has read the socket
        Station.until(() -> !serverHolds("alice") && serverLog().contains("GET /cs/rest/user/logout"), 5);
    }

    @Test
    void logoutDisconnectsAndReportsTheLogout() throws Exception {
        serve();
        open();
        loggedIn("alice", "alice123");

        mContext.logout(); // ConfirmLogoutDialog OK

        // Both events must arrive within 5 s: the logout report first, then the session's
        // DISCONNECTED status.
        await(e -> e.getEventType() == EventType.LogoutEvent, 5);
        await(session(SessionStatusEvent.Status.DISCONNECTED), 5);
        // The context remembers that the session ended by logout.
        assertTrue(mContext.isLogout());
        Station.until(() -> !serverHolds("alice"), 5);
    }

    @Test
    void keepAliveHoldsAQuietSessionOpen() throws Exception {
        // the server drops a client silent for wait + 3 timeouts (4 s here)
        serve("--keepalive-wait", "1", "--keepalive-timeout", "1", "--verbose");
        // No further await is needed; the test only has to let the session go quiet.
        open();
        loggedIn("alice", "alice123");

        // Eight seconds is twice the four-second drop window, so a client that does not keep the
        // session alive would be dropped.
        Thread.sleep(8000);

        // the client asked after its own silence and answered the server's requests
        assertTrue(serverLog().contains("<Message><KeepAliveRequest/></Message>"));
        assertTrue(serverLog().contains("<Message><KeepAliveResponse/></Message>"));
        // The server prints "timed out" when it drops a silent client; its absence shows no drop
        // happened.
        assertFalse(serverLog().contains("timed out"));
        assertTrue(serverHolds("alice"));
        assertEquals(SessionStatus.CONNECTED, sessionStatus());
        // No session status event at all shows that keep-alive held the first connection, with no
        // drop and reconnect in between.
        assertFalse(mEvents.stream().anyMatch(e -> e instanceof SessionStatusEvent));
    }

    @Test
    void droppedSocketIsReconnected() throws Exception {
        serve();
        open();
        loggedIn("alice", "alice123");

        // The server closes the user's socket without a logout, which the client has to notice.
        mServer.command("drop alice");

        await(session(SessionStatusEvent.Status.RECONNECTING), 10);
        // RECONNECTED may take up to 30 s after RECONNECTING appears.
        await(session(SessionStatusEvent.Status.RECONNECTED), 30);
        assertTrue(serverHolds("alice"));
        assertEquals(SessionStatus.CONNECTED, sessionStatus());
        // the server's SIP address after the reconnect builds the SIP client again (pjsua2 logs to
        // the console here): the test ends once its call is up, not while shutdown would meet the
        // client half rebuilt
        Station.until(() -> {
            // Read fresh on each poll, since the buffer keeps growing.
            String log = serverLog();
            // Finds the second "pjsua2 started" by searching from one past the first; with none,
            // or only one, the result is -1. For a first at 100 and a second at 500, the search
            // from 101 returns 500.
            int second = log.indexOf("pjsua2 started", log.indexOf("pjsua2 started") + 1);
            // CONFIRMED must come after the second start, so a call from before the reconnect does
            // not count.
            return second > 0 && log.indexOf("state changed to CONFIRMED", second) > 0;
        }, 30);
    }

    @Test
    void serverDisconnectEndsTheSessionWithItsCause() throws Exception {
        serve();
        open();
        loggedIn("alice", "alice123");

        // The quoted text is the cause the server sends with the disconnect.
        mServer.command("disconnect alice \"Server maintenance\"");

        SessionStatusEvent disconnected = await(session(SessionStatusEvent.Status.DISCONNECTED), 10);
        // The server's cause reaches the DISCONNECTED event as its message.
        assertEquals("Server maintenance", disconnected.getMessage());
        // A disconnect from the server ends the session for good: no reconnect is tried, unlike
        // the dropped socket at 525.
        assertFalse(mEvents.stream().anyMatch(session(SessionStatusEvent.Status.RECONNECTING)));
    }
}
