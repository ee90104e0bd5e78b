package net.dalnovan.testsupport;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.impl.EdgeContextBuilder;
import net.dalnovan.stubs.edge.EdgeServer;

/**
 * Test fixture: the stand-in servers in-process and an EdgeContext built as StartupTask builds it,
 * logged in as the login dialog does (EdgeContext.login with the dialog's credentials), waiting for
 * EPSW_COMPLETE. Every event the context sends is recorded.
 */
public final class StandInLogin implements AutoCloseable {

    public final EdgeServer server;
    public final EdgeContext context;
    public final Preferences prefs;
    public final List<Event> events = new CopyOnWriteArrayList<>();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mRecorder = new EventListener() {
        public void onEvent(Event event) { events.add(event); }
        public List<EventType> getNotifyTypes() { return Arrays.asList(EventType.values()); }
    };

    private StandInLogin(Path runtimeDir) throws Exception {
        server = EdgeServer.start("--epsw-port", "0", "--http-port", "0", "--https-port", "0", "--ftp-port", "0",
                "--no-console");
        // as Application.initLibraries: the audio stack loads its native library from here
        System.setProperty("jni.library.path", ResourceLoader.getInstallPath() + File.separator
                + ResourceLoader.getExternalAssetsSubPath() + File.separator + "jnilibs");
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", runtimeDir.toString()});
        ApplicationContext.put(SystemArgs.class, args);
        prefs = new Preferences(PropertiesFactory.create(runtimeDir.resolve(".properties").toString()));
        ApplicationContext.put(Preferences.class, prefs);
        // the update looper's last check at shutdown goes to the stand-in, not to the address the code names
        prefs.setPreference("update.config", "update.repo.url", server.updateUrl());
        context = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(prefs)
                .setRuntimeManager(new RuntimeManagerImpl(args)).create();
        ApplicationContext.put(EdgeContext.class, context);
        context.addEventLisntener(mRecorder);
    }

    /** Starts the servers and logs in; returns once the directory dump is stored. */
    public static StandInLogin as(String user, String password, Path runtimeDir) throws Exception {
        StandInLogin login = new StandInLogin(runtimeDir);
        try {
            // the dialog starts from the saved credentials (no VPN when none are saved) and fills in its fields
            LoginCredentials credentials = login.context.getLoginCredentials();
            login.context.login(credentials.setServerUri("127.0.0.1:" + login.server.httpPort())
                    .setUser(user).setPassword(password));
            login.await(e -> e instanceof LoginStatusEvent
                    && ((LoginStatusEvent) e).getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_COMPLETE);
        } catch (Throwable e) {
            login.close();
            throw e;
        }
        return login;
    }

    public WorkspaceContext workspace() {
        return context.getWorkspaceContext();
    }

    /** Waits up to 15 s for a recorded event that matches, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Event> T await(Predicate<Event> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Event e : events) {
                if (match.test(e)) {
                    return (T) e;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no matching event in 15 s; got " + events);
    }

    /** Waits up to 15 s for a condition. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            Thread.sleep(20);
        }
    }

    @Override
    public void close() {
        try {
            context.logout();
            context.shutdown();
            prefs.shutdown();
        } finally {
            server.close();
        }
    }
}
