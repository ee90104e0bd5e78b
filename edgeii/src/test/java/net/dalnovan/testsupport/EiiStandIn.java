/*
 * Keeps one lazily built fixture per test JVM. It starts the server as a separate process from the
 * stubs/eii-server build, reads the server's port from a temp file, and signs two contexts in
 * through the program's own LoginHelper with event collectors registered. Tests reach the fixture
 * through get and switch the current context with as, which writes ApplicationContext's static
 * instance field. They act on windows by their label texts through windowTexts, press and
 * closeWindowsWith. await polls a condition that may throw, and name with createIncident gives
 * each test incidents of its own on the shared server.
 */
package net.dalnovan.testsupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.oauth.ConfirmEntryAsync;
import net.dalnovan.eii.client.http.oauth.LoginHelper;
import net.dalnovan.eii.client.http.oauth.LoginStep;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.element.login.LoginWebViewController;
import net.dalnovan.iws.ui.state.DialogState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The stand-in EII server (stubs/eii-server) as its own process, and two seed users (alice, bob)
 * each signed in with a context of their own, once per test JVM. A context is what one Edge II
 * process holds: the program keeps one as ApplicationContext.getInstance(), so {@link #as} makes a
 * user's context the current one before code that looks it up that way runs.
 */
public final class EiiStandIn {
    /**
     * Entity ids known to the server; tests pass them straight to inviteEntity or compare them
     * with results.
     */
    public static final String ALICE_ID = "11111111-1111-4111-8111-111111111111";
    public static final String BOB_ID = "22222222-2222-4222-8222-222222222222";
    public static final String PHONE_ID = "resource:55555555-5555-4555-8555-555555555555";
    public static final String ENGINE7_ID = "resource:66666666-6666-4666-8666-666666666666";
    public static final String ENGINE9_ID = "resource:88888888-8888-4888-8888-888888888888";

    /**
     * Built once under get's lock and reused by every test class in the JVM.
     */
    private static EiiStandIn shared;

    public final String url;
    public final ApplicationContext alice;
    public final ApplicationContext bob;
    public final TestApp.Events aliceEvents = new TestApp.Events();
    public final TestApp.Events bobEvents = new TestApp.Events();
    /**
     * Stopped only by the shutdown hook registered in the constructor.
     */
    private final Process server;

    /** Server and both users, started on first use; bob's context is the current one after it. */
    public static synchronized EiiStandIn get() throws Exception {
        // synchronized makes sure the fixture is built once even if test classes call get from
        // several threads.
        if (shared == null) {
            shared = new EiiStandIn();
        }
        return shared;
    }

    private EiiStandIn() throws Exception {
        Fx.start();
        server = startServer();
        // Named after this JVM's pid, the same name startServer passed to the server.
        Path portFile = Paths.get(System.getProperty("java.io.tmpdir"), "eii-port-" + ProcessHandle.current().pid());
        url = "http://127.0.0.1:" + waitForPort(portFile);
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Read reflectively before any sign-in, because calling getInstance would create the
        // controller and change the answer.
        Field controller = AppController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        boolean controllerBuilt = controller.get(null) != null;
        alice = signIn("alice");
        alice.register(aliceEvents);
        // Each program builds its DialogState once, in AppController: alice's is built here, bob's
        // by AppController once his context is the current one (or here too if an earlier test
        // in this JVM built AppController already).
        new DialogState(alice);
        bob = signIn("bob");
        bob.register(bobEvents);
        if (controllerBuilt) {
            new DialogState(bob);
        } else {
            AppController.getInstance();
        }
    }

    private static Process startServer() throws Exception {
        // The server module is found relative to the working directory, one level up in
        // stubs/eii-server.
        Path module = Paths.get("..", "stubs", "eii-server").toAbsolutePath().normalize();
        // The server is built into the same build folder name as these tests (target or target-<name>).
        String buildDir = Paths.get(EiiStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParent().getFileName().toString();
        // Falls back to target when the matching build folder has no classpath.txt.
        Path dir = Files.exists(module.resolve(buildDir).resolve("classpath.txt")) ? module.resolve(buildDir) : module.resolve("target");
        // The classpath is the module's compiled classes plus the dependency list stored in
        // classpath.txt.
        String cp = dir.resolve("classes") + File.pathSeparator + Files.readString(dir.resolve("classpath.txt")).trim();
        Path portFile = Paths.get(System.getProperty("java.io.tmpdir"), "eii-port-" + ProcessHandle.current().pid());
        // Deleting a leftover file first means waitForPort can only read a port written by this
        // server.
        Files.deleteIfExists(portFile);
        // Uses the same java binary as the tests; port 0 asks for any free port, which the server
        // reports through the port file, and all its output goes to eii-test-server.log in the
        // build folder.
        return new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "net.dalnovan.stubs.eii.EiiServer", "--server.port=0", "--port-file=" + portFile)
                .redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "eii-test-server.log")).start();
    }

    private static String waitForPort(Path portFile) throws Exception {
        // A non-empty file is required because the file may exist before the port is written into
        // it; the server gets up to 60 s to start.
        await(() -> Files.exists(portFile) && portFile.toFile().length() > 0, 60);
        return Files.readString(portFile).trim();
    }

    /**
     * Signs in as the login window does: a context on its own base folder, the program's
     * LoginHelper from ApplicationContext.openLoginHelper, the authorize page answered (the
     * stand-in signs in a login_hint at once) and its redirect handed to the helper, then
     * setAppActive(true) on completion as LoginWebViewController.onProgress does.
     */
    private ApplicationContext signIn(String user) throws Exception {
        // Each user gets a fresh temp base folder, so alice's and bob's settings never mix.
        Path base = Files.createTempDirectory("eii-" + user);
        ApplicationContext ac = TestApp.start(base, "-ServerUrl", url);
        CompletableFuture<ClientSession> done = new CompletableFuture<>();
        // A one-element array lets the anonymous view reach the helper, which is assigned only
        // after the view is created.
        LoginHelper[] helper = new LoginHelper[1];
        LoginWebViewController view = new LoginWebViewController() {
            @Override
            public void navigateBrowser(String page) {
                // Redirects are not followed, so the redirect target can be read from the Location
                // header and handed to the helper.
                OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
                // login_hint is appended with &, since the page URL comes with a query already.
                try (Response res = http.newCall(new Request.Builder().url(page + "&login_hint=" + user).build()).execute()) {
                    helper[0].onUrlCallback(res.header("Location"));
                } catch (Exception e) {
                    // Any failure completes the future exceptionally, so done.get below throws
                    // instead of waiting out its timeout.
                    done.completeExceptionally(e);
                }
            }

            @Override
            public void onConfirmEntry(ConfirmEntryAsync confirm) {
                // Entry confirmations are always accepted, with no user step.
                confirm.accept();
            }

            @Override
            public void onProgress(int completed, int total, LoginStep step, ClientSession session) {
                // Progress calls without a session are intermediate steps and are ignored.
                if (session != null) {
                    ac.setAppActive(true);
                    done.complete(session);
                }
            }

            @Override
            public void onError(Error error, LoginStep step) {
                // The step is included so a failed sign-in reports where it stopped.
                done.completeExceptionally(new IllegalStateException(step + ": " + error));
            }
        };
        helper[0] = ac.openLoginHelper(view, "http://login-redirect.example");
        helper[0].login();
        // Sign-in must finish within 30 s; a timeout or a reported error fails the construction of
        // the fixture.
        done.get(30, TimeUnit.SECONDS);
        // setAppActive has been called on completion, but the session's active flag is still
        // awaited before the context is returned.
        await(() -> ac.getClientSession().isAppActive(), 20);
        return ac;
    }

    /** Makes this user's context the one ApplicationContext.getInstance() returns. */
    public static void as(ApplicationContext ac) throws Exception {
        // Writes ApplicationContext's private static instance field directly, replacing whichever
        // context was current.
        Field instance = ApplicationContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, ac);
    }

    /** A condition that may throw while it is checked. */
    public interface Check {
        boolean holds() throws Exception;
    }

    public static void await(Check condition, int seconds) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // An exception thrown by the condition ends the wait at once and reaches the test.
        while (!condition.holds()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within " + seconds + " s");
            }
            Thread.sleep(100);
        }
    }

    /** Unique incident names per test run, so tests sharing the server never meet each other's. */
    public static String name(String prefix) {
        // The suffix is the nano time modulo 100000 in base 36, at most four characters; e.g.
        // 123456789 gives 56789, written 17th.
        return prefix + " " + Long.toString(System.nanoTime() % 100000, 36);
    }

    /** Labels of the showing windows' text, to see which dialogs are open. */
    public static List<String> windowTexts() throws Exception {
        // Each window becomes one string of its label texts joined as |a|b|, starting with a bar;
        // null texts are skipped, and a window without labels gives just |.
        return Fx.call(() -> javafx.stage.Window.getWindows().stream().filter(javafx.stage.Window::isShowing)
                .map(w -> w.getScene().getRoot().lookupAll(".label").stream()
                        .map(n -> ((javafx.scene.control.Labeled) n).getText()).filter(t -> t != null)
                        .reduce("|", (a, b) -> a + b + "|"))
                .toList());
    }

    /** Closes the showing windows whose labels hold the text (dialogs the program opened itself). */
    public static void closeWindowsWith(String text) throws Exception {
        // Only windows with a label exactly equal to the text are hidden; they are collected into
        // a list before any is hidden.
        Fx.run(() -> javafx.stage.Window.getWindows().stream().filter(javafx.stage.Window::isShowing)
                .filter(w -> w.getScene().getRoot().lookupAll(".label").stream()
                        .anyMatch(n -> text.equals(((javafx.scene.control.Labeled) n).getText())))
                .toList().forEach(javafx.stage.Window::hide));
    }

    /** Creates an incident through the user's collaborations manager and returns it once created. */
    public static net.dalnovan.eii.client.data.Collaboration createIncident(ApplicationContext ac, TestApp.Events events, String label)
            throws Exception {
        // This only requests creation; the new incident is taken from the CreateCollaborationEvent
        // recorded for this label.
        ac.getClientSession().getCollaborationsManager().createCollaboration(
                net.dalnovan.eii.client.data.CollaborationTemplate.INCIDENT, label, true, null,
                net.dalnovan.eii.client.http.rest.data.DeliveryType.WEB_SOCKETS);
        // Matching by label is why callers pass labels made unique by name.
        await(() -> created(events, label) != null, 10);
        return created(events, label);
    }

    private static net.dalnovan.eii.client.data.Collaboration created(TestApp.Events events, String label) {
        // Error events are skipped, and the first successful event with this label wins.
        return events.of(net.dalnovan.eii.client.event.collaboration.CreateCollaborationEvent.class).stream()
                .filter(e -> !e.hasError() && e.getCollaboration().getLabel().equals(label))
                .map(e -> e.getCollaboration()).findFirst().orElse(null);
    }

    /** Fires the button with this text in the showing window whose labels hold the given text. */
    public static void press(String windowText, String button) throws Exception {
        // Buttons are found by the .button style class and cast to Button; orElseThrow fails at
        // once, without waiting.
        Fx.run(() -> javafx.stage.Window.getWindows().stream().filter(javafx.stage.Window::isShowing)
                .filter(w -> w.getScene().getRoot().lookupAll(".label").stream()
                        .anyMatch(n -> windowText.equals(((javafx.scene.control.Labeled) n).getText())))
                .flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
                .map(n -> (javafx.scene.control.Button) n).filter(b -> button.equals(b.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + button + " in window " + windowText)).fire());
    }

    /** Alice invites bob and he accepts in his invitation pop-up; returns once he is a member. */
    public void bobJoins(net.dalnovan.eii.client.data.Collaboration c) throws Exception {
        // The caller's current context is saved and restored at the end; bob's context is current
        // while his pop-up opens and is pressed.
        ApplicationContext current = ApplicationContext.getInstance();
        as(bob);
        alice.getClientSession().getCollaborationsManager().inviteEntity(c.getUuid(), BOB_ID);
        // The pop-up is recognized by the incident label as a whole entry plus the text "invites
        // you".
        await(() -> windowTexts().stream().anyMatch(t -> t.contains("|" + c.getLabel() + "|") && t.contains("invites you")), 20);
        press(c.getLabel(), "Accept");
        await(() -> bob.getClientSession().getCollaborationsManager().getAllCollaborations().stream()
                .anyMatch(x -> x.getUuid().equals(c.getUuid()) && x.getState() == net.dalnovan.eii.client.data.Collaboration.State.MEMBER), 10);
        as(current);
    }

    /** Hides every window a test class left open, so later test classes in this JVM start clean. */
    public static void closeAllWindows() throws Exception {
        // A copy is iterated because hiding a window removes it from the live window list.
        Fx.run(() -> new java.util.ArrayList<>(javafx.stage.Window.getWindows()).forEach(javafx.stage.Window::hide));
    }
}
