package net.dalnovan.testsupport;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.dalnovan.commons.data.Incident;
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
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.SoundFile;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.impl.EdgeContextBuilder;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;

/**
 * One workstation: an EdgeContext built as StartupTask builds it and logged in to the stand-in
 * servers as the login dialog does (EdgeContext.login with the dialog's credentials), waiting for
 * EPSW_COMPLETE. Every event it sends is recorded, and so is every sound file it asks for.
 */
public final class Station implements AutoCloseable {

    /** How long the station's own waits (login, incident, invitation, event) last. */
    public static final int WAIT_SECONDS = 20;

    public final EdgeContext context;
    public final Preferences prefs;
    /**
     * Copy-on-write lists, so callbacks can append while test code streams over them.
     */
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final List<URL> sounds = new CopyOnWriteArrayList<>();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mRecorder = new EventListener() {
        // Records every event in arrival order, since getNotifyTypes asks for all EventType
        // values.
        public void onEvent(Event event) { events.add(event); }
        public List<EventType> getNotifyTypes() { return Arrays.asList(EventType.values()); }
    };

    /** updateUrl: where the update checks go (see preferences). */
    public Station(String user, String password, int httpPort, Path runtimeDir, String updateUrl) throws Exception {
        Files.createDirectories(runtimeDir);
        // as Application.initLibraries: the audio stack loads its native library from here (in one class
        // loader of the JVM only; another station's audio reports the link error and goes without)
        System.setProperty("jni.library.path", ResourceLoader.getInstallPath() + File.separator
                + ResourceLoader.getExternalAssetsSubPath() + File.separator + "jnilibs");
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", runtimeDir.toString()});
        ApplicationContext.put(SystemArgs.class, args);
        prefs = preferences(runtimeDir, updateUrl);
        RuntimeManagerImpl runtime = new RuntimeManagerImpl(args) {
            @Override
            public URL getSoundFile(SoundFile soundFile) {
                // Passes the real lookup through and records whatever it returns, null included,
                // so tests can see which sounds were asked for.
                URL url = super.getSoundFile(soundFile);
                sounds.add(url);
                return url;
            }
        };
        context = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(prefs)
                .setRuntimeManager(runtime).create();
        ApplicationContext.put(EdgeContext.class, context);
        // Attached before login, so no login event is missed.
        context.addEventLisntener(mRecorder);
        try {
            // the dialog starts from the saved credentials (no VPN when none are saved) and fills in its fields
            LoginCredentials credentials = context.getLoginCredentials();
            // Overrides only the address, user and password on the saved credentials; everything
            // else stays as saved.
            context.login(credentials.setServerUri("127.0.0.1:" + httpPort).setUser(user).setPassword(password));
            // Blocks up to WAIT_SECONDS; a timeout surfaces as an AssertionError listing the
            // events seen.
            await(e -> e instanceof LoginStatusEvent
                    && ((LoginStatusEvent) e).getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_COMPLETE);
        } catch (Throwable e) {
            // A station that failed to log in is logged out and shut down before the error
            // propagates.
            close();
            throw e;
        }
    }

    /**
     * The preferences of a program start in runtimeDir, registered as StartupTask does, with the update
     * checks (the looper's last one at shutdown too) going to updateUrl on this machine instead of the
     * address the code names.
     */
    public static Preferences preferences(Path runtimeDir, String updateUrl) {
        // Properties live in runtimeDir/.properties, so each station keeps its own file.
        Preferences prefs = new Preferences(PropertiesFactory.create(runtimeDir.resolve(".properties").toString()));
        ApplicationContext.put(Preferences.class, prefs);
        prefs.setPreference("update.config", "update.repo.url", updateUrl);
        return prefs;
    }

    public WorkspaceContext workspace() {
        return context.getWorkspaceContext();
    }

    /** The context of the incident with this name that this station is in (waits for it). */
    public IncidentContext incident(String name) {
        // A one-slot array carries the match out of the lambda, which may only capture effectively
        // final locals.
        Incident[] found = new Incident[1];
        until(() -> {
            found[0] = workspace().getIncidentsWeAreIn().stream()
                    .filter(i -> name.equals(i.getIncidentNetName())).findFirst().orElse(null);
            // Both the membership and its context must exist, because an incident can be listed
            // before getIncidentContext returns it.
            return found[0] != null && workspace().getIncidentContext(found[0].getIncidentNetId()) != null;
        }, WAIT_SECONDS);
        // Looked up again after the wait; the lambda's last call is what proved it non-null.
        return workspace().getIncidentContext(found[0].getIncidentNetId());
    }

    /** The invitation to the incident with this name, as the invitations tab lists it (waits for it). */
    public IncidentInvitation invitation(String name) {
        IncidentInvitation[] found = new IncidentInvitation[1];
        until(() -> (found[0] = find(name)) != null, WAIT_SECONDS);
        return found[0];
    }

    public IncidentInvitation find(String name) {
        // Returns the first pending invitation whose incident net name matches, or null; unlike
        // invitation it does not wait.
        return workspace().getPendingIncidents().stream()
                .filter(i -> name.equals(i.getInvitation().getIncident().getIncidentNetName()))
                .findFirst().orElse(null);
    }

    public <T extends Event> T await(Predicate<Event> match) {
        return await(match, WAIT_SECONDS);
    }

    /** Waits for a recorded event that matches, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Event> T await(Predicate<Event> match, int seconds) {
        Event[] found = new Event[1];
        try {
            // Matches against every event recorded since the station was built, not only those
            // after this call; the first in recording order wins.
            until(() -> (found[0] = events.stream().filter(match).findFirst().orElse(null)) != null, seconds);
        } catch (AssertionError e) {
            // The timeout error from until is replaced by one listing every recorded event, to
            // show what arrived instead.
            throw new AssertionError("no matching event in " + seconds + " s; got " + events);
        }
        // Unchecked cast: if T is not the matched event's class, the ClassCastException appears at
        // the caller's assignment.
        return (T) found[0];
    }

    /** Waits for a condition. */
    public static void until(BooleanSupplier condition, int seconds) {
        // Multiplying as long keeps large second counts from overflowing int. Example: 20 s gives
        // a deadline 20 000 ms ahead, about 1000 polls at 20 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the deadline, so one already true returns at once, even
        // with 0 seconds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + seconds + " s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        // Logout comes first, while the context is still running; the preferences it was built on
        // shut down last.
        context.logout();
        context.shutdown();
        prefs.shutdown();
    }
}
