/*
 * Starts one in-process program against a given server, then acts on it only through what its
 * windows show. start brings up the FX toolkit and a context, optionally seeds saved credentials,
 * builds AppController and the login browser engine, shows the first window and clears the
 * no-microphone notice if it appears. signIn then fills the sign-in web page. Every UI read or
 * action runs through Fx.call or Fx.run over a flattened list of the nodes of all showing windows,
 * and await polls a condition every 100 ms until a timeout. Events posted on the program's bus
 * collect in events, which awaitPushDelivered and awaitEvent read.
 */
package net.dalnovan.testsupport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;

/**
 * Edge II started as MainApp starts it (context on a test base folder, AppController, login
 * browser engine, first window) against a server, with its user's hands: the texts its windows
 * show, their buttons and menus, and the sign-in page in the login web view.
 */
public final class EdgeIIRun {
    public final ApplicationContext ac;
    /**
     * Registered in start, so it holds every event posted afterwards, including ones posted before
     * a test starts waiting.
     */
    public final TestApp.Events events = new TestApp.Events();

    private EdgeIIRun(ApplicationContext ac) {
        this.ac = ac;
    }

    /**
     * As MainApp.init and start: the no-microphone notice, if shown, is dismissed. A saved
     * login (user, password) is what an earlier sign-in left in the secure settings.
     */
    public static EdgeIIRun start(Path baseDir, String serverUrl, String... savedLogin) throws Exception {
        Fx.start();
        // -ServerUrl points the new context at the given server.
        EdgeIIRun run = new EdgeIIRun(TestApp.start(baseDir, "-ServerUrl", serverUrl));
        run.ac.register(run.events);
        // Credentials are saved only when exactly a user and a password are passed; any other
        // count is ignored.
        if (savedLogin.length == 2) {
            run.ac.getSettings().saveCredentials(run.ac.getSettings().getCredentials()
                    .setUsername(savedLogin[0]).setPassword(savedLogin[1]));
        }
        // Called only for its effect of creating the controller before the first window is
        // requested.
        AppController.getInstance();
        run.ac.getBrowserEngine().createLoginEngine();
        // runLater queues the first window on the FX thread and returns at once, so the waits
        // below poll for it.
        Platform.runLater(() -> AppController.getInstance().showNextWindow());
        String noMic = text("message_no_audio_capture_device");
        // Either the no-microphone notice or the login header ends this wait; the notice is
        // pressed away if present, and then only the login header is awaited.
        await(() -> shows(noMic) || shows(text("label_login_header")), 30);
        if (shows(noMic)) {
            press(noMic, text("button_ok_label"));
        }
        await(() -> shows(text("label_login_header")), 30);
        return run;
    }

    public static String text(String key) {
        return LocaleManager.formatMessage(key);
    }

    /**
     * At the login window: opens the sign-in page if it did not open by itself ("Log in"), fills
     * the form fields the page filler left empty and presses "Sign in".
     */
    public void signIn(String user, String password) throws Exception {
        // Each round either finds the sign-in page or presses Log in on the login window; a press
        // ends this wait, and the next wait polls for the page itself.
        await(() -> signInPage() != null || pressIfShown(text("label_login_header"), text("button_login")), 30);
        await(() -> signInPage() != null, 30);
        WebView page = signInPage();
        // The script keeps values the page already holds and submits either way; user and password
        // are placed in the script between single quotes.
        Fx.run(() -> page.getEngine().executeScript("var u = document.getElementById('username');"
                + "var p = document.getElementById('password');"
                + "if (!u.value) { u.value = '" + user + "'; p.value = '" + password + "'; }"
                + "document.getElementById('submitButton').click();"));
    }

    /** The login web view's page while it shows the sign-in form, else null. */
    public static WebView signInPage() {
        try {
            // The sign-in form is recognized by an element with id loginForm in a WebView's loaded
            // document.
            return Fx.call(() -> nodes().stream().filter(WebView.class::isInstance).map(WebView.class::cast)
                    .filter(w -> w.getEngine().getDocument() != null
                            && w.getEngine().getDocument().getElementById("loginForm") != null)
                    .findFirst().orElse(null));
        } catch (Exception e) {
            // Any failure reads as no sign-in page yet.
            return null;
        }
    }

    public boolean mainWindowShows() throws Exception {
        return Fx.call(() -> {
            Stage main = AppController.getInstance().getMainStage();
            // A null main stage means no main window has been created, which counts as not
            // showing.
            return main != null && main.isShowing();
        });
    }

    /** Fires the menu item of the main window's menu bar with this text. */
    public void menu(String item) throws Exception {
        // Searches all showing menu bars, nested menus included, and fires the first item whose
        // text matches; orElseThrow fails the call when none does.
        Fx.run(() -> nodes().stream().filter(MenuBar.class::isInstance).map(MenuBar.class::cast)
                .flatMap(bar -> bar.getMenus().stream()).flatMap(m -> items(m).stream())
                .filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
    }

    private static List<MenuItem> items(Menu menu) {
        List<MenuItem> all = new ArrayList<>();
        for (MenuItem i : menu.getItems()) {
            all.add(i);
            // Submenus are expanded recursively, so items at any depth are found, each listed
            // after its parent menu.
            if (i instanceof Menu) {
                all.addAll(items((Menu) i));
            }
        }
        return all;
    }

    /** Whether a showing window has a text (label, button) equal to this one. */
    public static boolean shows(String text) {
        try {
            // Only Labeled nodes count, and the text must be equal, not merely contained.
            return Fx.call(() -> nodes().stream().anyMatch(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())));
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits for a window showing this text and presses its button with the given text. */
    public static void press(String windowText, String button) throws Exception {
        await(() -> pressIfShown(windowText, button), 30);
    }

    private static boolean pressIfShown(String windowText, String button) {
        try {
            return Fx.call(() -> {
                for (Window w : List.copyOf(Window.getWindows())) {
                    // Hidden windows and windows without a scene contribute no nodes.
                    List<Node> in = w.isShowing() && w.getScene() != null ? nodes(w.getScene().getRoot()) : List.of();
                    boolean hasText = in.stream().anyMatch(n -> n instanceof Labeled && windowText.equals(((Labeled) n).getText()));
                    // The text and the button must be in the same window, and a disabled button is
                    // passed over, so the enclosing poll waits until it is enabled.
                    ButtonBase b = in.stream().filter(n -> n instanceof ButtonBase && button.equals(((ButtonBase) n).getText())
                            && !n.isDisabled()).map(ButtonBase.class::cast).findFirst().orElse(null);
                    if (hasText && b != null) {
                        b.fire();
                        // Returning true ends the enclosing await; only the first matching window
                        // is pressed.
                        return true;
                    }
                }
                return false;
            });
        } catch (Exception e) {
            return false;
        }
    }

    private static List<Node> nodes() {
        List<Node> all = new ArrayList<>();
        // The copy keeps the loop steady when windows open or close while it runs.
        for (Window w : List.copyOf(Window.getWindows())) {
            if (w.isShowing() && w.getScene() != null) {
                all.addAll(nodes(w.getScene().getRoot()));
            }
        }
        return all;
    }

    /** A node and all its descendants. */
    public static List<Node> nodes(Node node) {
        List<Node> all = new ArrayList<>();
        all.add(node);
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                all.addAll(nodes(child));
            }
        }
        return all;
    }

    /** Repeats a push until the program's bus delivers one, i.e. the STOMP subscription is up. */
    public void awaitPushDelivered(Callable<?> push) throws Exception {
        await(() -> {
            try {
                // The push is sent again every round, 200 ms apart, until any
                // PushNotificationEvent has been recorded.
                push.call();
                Thread.sleep(200);
            } catch (Exception e) {
                // Wrapped because BooleanSupplier cannot throw checked exceptions; any failure of
                // the push ends the wait.
                throw new IllegalStateException(e);
            }
            return !events.of(PushNotificationEvent.class).isEmpty();
        }, 30);
    }

    /** Waits until an event of this type was posted on the program's bus. */
    public <T> T awaitEvent(Class<T> type) throws Exception {
        await(() -> !events.of(type).isEmpty(), 30);
        // Returns the first event of the type recorded since start, which may be older than this
        // call.
        return events.of(type).get(0);
    }

    public static void await(BooleanSupplier condition, int seconds) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns without
        // sleeping; 30 seconds allows roughly 300 checks spaced 100 ms apart.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("not seen within " + seconds + " s");
            }
            Thread.sleep(100);
        }
    }
}
