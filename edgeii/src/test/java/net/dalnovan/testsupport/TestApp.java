/*
 * Starts program contexts on test base directories and helps tear them down. start passes -BaseDir
 * and a -ServerUrl on an unused local port, followed by any extra arguments. It records the
 * settings-saving thread that the new context spawns, so stop can wait for that thread's last
 * write. signIn stores a saved session built around a freshly signed id token. Events records bus
 * events for later assertions.
 */
package net.dalnovan.testsupport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dalnovan.eii.client.SaveStateUtils;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.DeviceRegistration;
import net.dalnovan.eii.client.http.Token;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.iws.core.InstanceLock;

import org.greenrobot.eventbus.Subscribe;

/**
 * Starts the program's context the way MainApp.init does (options → InstanceLock → create2) on a
 * test base directory, and leaves a signed-in session where a completed login leaves it.
 */
public final class TestApp {
    /** Server option given to every test context; nothing listens there. */
    public static final String SERVER = "https://127.0.0.1:9";

    private TestApp() {
    }

    /**
     * Maps each context to its PreferencesSavingThread; start fills it and stop removes the entry.
     */
    private static final Map<ApplicationContext, Thread> SAVERS = new ConcurrentHashMap<>();

    public static ApplicationContext start(Path baseDir, String... extraArgs) {
        List<String> args = new ArrayList<>(List.of("-BaseDir", baseDir.toString(), "-ServerUrl", SERVER));
        args.addAll(Arrays.asList(extraArgs));
        AppConfig config = AppConfig.parseArgs(args.toArray(new String[0]));
        // Takes a snapshot of the live threads before create2, so the new saver thread can be told
        // apart from savers left by earlier contexts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ApplicationContext ac = ApplicationContext.create2(config, new InstanceLock(config));
        // The update check AppController starts, and the map tab's page, go to this machine unless the
        // test set its own.
        if (ac.getSettings().getString("update.config", "update.repo.url") == null) {
            ac.getSettings().setString("update.config", "update.repo.url", SERVER + "/update.json");
        }
        if (ac.getSettings().getString("configuration", "map.web.url") == null) {
            ac.getSettings().setString("configuration", "map.web.url", SERVER + "/map/gmaplayer.html");
        }
        // If no new thread named PreferencesSavingThread appears, nothing is recorded and stop
        // does not wait.
        Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("PreferencesSavingThread") && !before.contains(t))
                .findFirst().ifPresent(t -> SAVERS.put(ac, t));
        return ac;
    }

    /**
     * Saves settings as ApplicationContext.shutdown does (PreferenceStore.clear) and waits for the
     * settings thread's own last write, as the process end would.
     */
    public static void stop(ApplicationContext ac) throws InterruptedException {
        ac.getSettings().clear();
        Thread saver = SAVERS.remove(ac);
        if (saver != null) {
            // Waits at most 5 seconds; join returns quietly if the thread is still running by
            // then.
            saver.join(5000);
        }
    }

    /** Saves the session as LoginHelper does after the token exchange, for the given world. */
    public static void signIn(ApplicationContext ac, String worldUuid) throws Exception {
        AppEnvironment env = new AppEnvironment(ac, null);
        // The id token carries uid, the world UUID and one role, and TestJwt signs it with a
        // one-hour expiry.
        Token token = new Token.Builder().setAccessToken("access").setRefreshToken("refresh")
                .setIdToken(TestJwt.sign(Map.of("uid", "user1", "u_world_uuid", worldUuid,
                        "u_roles", List.of("ROLE_WORLD_PARTICIPANT"))))
                .build();
        DeviceRegistration registration = new DeviceRegistration.Builder().setUrl(SERVER).build();
        ClientAuth auth = new ClientAuth.Builder().setToken(token).setDeviceRegistration(registration)
                .setEnvironment(env).build();
        SaveStateUtils.saveClientAuth(env, auth, SERVER);
    }

    /** Records every event posted on the bus it is registered with. */
    public static final class Events {
        /**
         * A copy-on-write list, so bus threads can add events while the test thread reads them.
         */
        public final List<Object> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            posted.add(event);
        }

        public <T> List<T> of(Class<T> type) {
            // Returns a snapshot of the recorded events of that type or its subtypes, in posting
            // order.
            return posted.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }
}
