/*
 * Drives the main window's menus through one program run and one server, both started in a static
 * @BeforeAll, so the ordered tests share state, and each one sees what the earlier ones left
 * behind. The setup binds an HTTPS port, starts the server with a TLS keystore and a fixed update
 * and platform version, trusts the keystore, writes the update config, sets the cache-dir
 * property, records every window in the order it opens, and signs in. The helpers look up
 * localized text, walk the menus recursively, search the nodes of all showing windows on the FX
 * thread, and read the help page's h1 by script, returning an empty string until it is there.
 */
package net.dalnovan.iws.ui.element.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Desktop;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.events.VolumeLevelEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The menu-bar jobs of the main window, driven through its menus as a user picks them: Edge II
 * started as MainApp starts it with -CacheDir and its update check pointed at the stand-in's
 * https update.json (which offers no newer version), signed in as alice.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainMenuJobsTest {

    @TempDir
    static Path dir;

    /**
     * The FX thread's window listener adds to this list while test code reads it; windows are kept
     * in the order they opened, which the first test compares.
     */
    private static final List<Window> OPENED = new CopyOnWriteArrayList<>();
    private static StandInServer server;
    private static EdgeIIRun run;

    @BeforeAll
    static void signedInMainWindow() throws Exception {
        // A free port is found by binding port 0 and closing the socket, then given to the server
        // for HTTPS.
        int httpsPort;
        try (ServerSocket free = new ServerSocket(0)) {
            httpsPort = free.getLocalPort();
        }
        Path tls = dir.resolve("tls.p12");
        server = StandInServer.start("--https-port=" + httpsPort, "--tls-keystore=" + tls, "--update-version=0.0.0.0",
                "--platform-version=4.2.1");
        server.awaitReady();
        // Trusting the keystore given to the server lets the program's HTTPS request for
        // update.json be accepted.
        StandInServer.trust(tls);
        Path base = dir.resolve("base");
        Files.createDirectories(base.resolve(".properties"));
        // The backslashes before the colons are properties-file escapes; the value loaded back has
        // plain colons.
        Files.writeString(base.resolve(".properties").resolve("update.config.properties"),
                "update.repo.url=https\\://127.0.0.1\\:" + httpsPort + "/update.json\n");
        // The property is set before the program starts; the endpoint-management test expects
        // exactly this server URL plus /ems in its message.
        System.setProperty("iws.CacheDir", server.url + "/ems");
        Fx.start();
        // The listener is registered before the program starts, so the windows shown before and
        // during login are recorded too; the loop goes through each change batch.
        Fx.run(() -> Window.getWindows().addListener((ListChangeListener<Window>) c -> {
            while (c.next()) {
                OPENED.addAll(c.getAddedSubList());
            }
        }));
        run = EdgeIIRun.start(base, server.url, "alice", "alice123");
        run.signIn("alice", "alice123");
        EdgeIIRun.await(() -> mainStage() != null && mainStage().isShowing(), 30);
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    /** With no capture device the notice came once, before the login window. */
    @Test
    @Order(1)
    void noMicrophoneNoticeCameBeforeTheLoginWindow() throws Exception {
        // The test is skipped when the program has an audio input, because the no-microphone
        // notice is shown only when none is found.
        assumeTrue(((CallController) run.ac.getAppServices()).getAudioInput() == null);
        // Both indexes are positions in OPENED; the notice must exist (index at least 0) and come
        // before the window that shows the login header.
        int notice = indexOf(text("message_no_audio_capture_device"));
        int login = indexOf(text("label_login_header"));
        assertTrue(notice >= 0 && notice < login, "notice " + notice + ", login " + login);
        assertTrue(Fx.call(() -> labels(OPENED.get(notice))).contains(text("title_no_microphone")));
    }

    /** The first-run prompt over the new main window turns location sharing on. */
    @Test
    @Order(2)
    void firstRunPromptSharesTheLocation() throws Exception {
        // Location sharing must still be off, because this test runs second against a fresh run.
        assertFalse(run.ac.isLocationEnabled());
        EdgeIIRun.press(text("title_location_sharing"), text("button_share_location"));
        EdgeIIRun.await(() -> run.ac.isLocationEnabled(), 10);
        // The menu's check item follows the setting asynchronously, so its mark is polled as well.
        CheckMenuItem share = (CheckMenuItem) item(text("menubar_configuration_locationshare_label"));
        EdgeIIRun.await(() -> call(share::isSelected), 10);
    }

    /** Configuration ▸ Notification ▸ "Do not show missed invitations" turns the notice off and on. */
    @Test
    @Order(3)
    void missedInvitationNoticeIsSwitchedInTheMenu() throws Exception {
        // The item reads "Do not show", so its mark is the inverse of the setting: with the notice
        // shown, the box is clear.
        boolean shown = run.ac.isDisplayMissedInvites();
        CheckMenuItem box = (CheckMenuItem) item(text("menubar_configuration_notification_label"));
        assertEquals(!shown, (boolean) Fx.call(box::isSelected));
        // Each click flips both the mark and the setting; two clicks return to the starting value.
        click(box);
        assertEquals(!shown, run.ac.isDisplayMissedInvites());
        click(box);
        assertEquals(shown, run.ac.isDisplayMissedInvites());
    }

    /** The Text scale slider sets the zoom level and the trees' text grows. */
    @Test
    @Order(4)
    void textScaleSliderEnlargesTheTreeText() throws Exception {
        // the trees fill in from the server's answers, after the main window shows
        EdgeIIRun.await(() -> EdgeIIRun.shows("Alice Dispatcher"), 20);
        // The font size is taken from the first matching label before the change, and later labels
        // are compared against it.
        Labeled alice = (Labeled) find(n -> n instanceof Labeled && "Alice Dispatcher".equals(((Labeled) n).getText()));
        double before = Fx.call(() -> alice.getFont().getSize());
        Menu scale = (Menu) item(text("menu_list_text_scale"));
        // The slider is the first child of the content of the scale menu's first item, which is a
        // CustomMenuItem.
        Slider slider = Fx.call(() -> (Slider) ((Parent) ((CustomMenuItem) scale.getItems().get(0)).getContent())
                .getChildrenUnmodifiable().get(0));
        // A value of 1.5 must become the zoom level straight away and is then published as a
        // VolumeLevelEvent with level 1.5.
        Fx.run(() -> slider.setValue(1.5));
        assertEquals(1.5, run.ac.getZoomLevel());
        EdgeIIRun.await(() -> run.events.of(VolumeLevelEvent.class).stream().anyMatch(e -> e.getLevel() == 1.5), 10);
        // the trees may rebuild their cells meanwhile, so the shown labels are looked at each time
        EdgeIIRun.await(() -> call(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                .flatMap(w -> EdgeIIRun.nodes(w.getScene().getRoot()).stream())
                .anyMatch(n -> n instanceof Labeled && "Alice Dispatcher".equals(((Labeled) n).getText())
                        && ((Labeled) n).getFont().getSize() > before)), 10);
    }

    /** Where the desktop cannot open a browser, the endpoint-management link shows its address. */
    @Test
    @Order(5)
    void endpointManagementShowsTheAddressItCannotOpen() throws Exception {
        // The test runs only where the desktop cannot browse; elsewhere the link would open a
        // browser and no message would appear.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        String message = LocaleManager.formatMessage("message_unable_to_open_ems_link", server.url + "/ems");
        run.menu(text("menu_endpoint_management"));
        EdgeIIRun.press(message, text("button_ok_label"));
    }

    /** Help contents opens the help pages in the help window's browser; a page is then shown there. */
    @Test
    @Order(6)
    void helpPagesOpenInTheHelpWindow() throws Exception {
        run.menu(text("window_main_workspace_menubar_help_contents"));
        // The help page loads asynchronously, so the heading is polled until the expected title
        // appears.
        EdgeIIRun.await(() -> helpHeading().equals("Edge II Help"), 20);
        WebView help = helpView();
        assertTrue(call(() -> help.getEngine().getLocation()).endsWith("/help/Output/HTML/Default.htm"));

        // Opening a help page reuses the same web view, whose location then ends in the page's
        // URL-encoded path.
        Fx.run(() -> HelpOpener.open(HelpPage.NEW_FAVORITE));
        EdgeIIRun.await(() -> helpHeading().equals("New favorites list"), 20);
        assertTrue(call(() -> help.getEngine().getLocation()).endsWith("/Favorites%20Tab/NewFavoriteDialog.htm"));
        // The help window is closed so that the tenth test opens it afresh.
        closeWindow(help);
    }

    /** Help ▸ Check for updates asks update.json and reports that there is none. */
    @Test
    @Order(7)
    void checkForUpdatesReportsNoNewerVersion() throws Exception {
        run.menu(text("window_main_workspace_menubar_help_updatecheck"));
        EdgeIIRun.press(text("label_update_unavailable"), text("button_ok_label"));
    }

    /** About shows this version, the server's version from the platform API and the licence. */
    @Test
    @Order(8)
    void aboutShowsVersionsAndLicence() throws Exception {
        run.menu(text("window_main_workspace_menubar_help_about"));
        // The expected server version 4.2.1 is the --platform-version the server was started with.
        EdgeIIRun.await(() -> EdgeIIRun.shows(LocaleManager.formatMessage("label_server_version", "4.2.1")), 20);
        assertTrue(EdgeIIRun.shows(LocaleManager.formatMessage("label_software_version", run.ac.getVersion())));
        // The licence is taken to be the first TextArea found among the showing windows.
        TextArea licence = (TextArea) find(TextArea.class::isInstance);
        assertTrue(Fx.call(licence::getText).startsWith("Edge II IWS - License"));
        EdgeIIRun.press(LocaleManager.formatMessage("label_server_version", "4.2.1"), text("button_ok_label"));
    }

    /** Shortcut+Shift+U opens the channel choice; the passcode unlocks beta, which is stored. */
    @Test
    @Order(9)
    void shortcutChoosesTheBetaChannel() throws Exception {
        // The KeyEvent arguments set shift and control as held, so this is Shift+Ctrl+U released
        // on the main stage.
        Fx.run(() -> mainStage().fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.U, true, true, false, false)));
        EdgeIIRun.await(() -> EdgeIIRun.shows(text("title_update_channel")), 10);
        RadioButton beta = (RadioButton) find(n -> n instanceof RadioButton && text("label_beta_channel").equals(((RadioButton) n).getText()));
        // The beta choice stays disabled until the passcode has been entered and unlocked.
        assertTrue(Fx.call(beta::isDisabled));
        PasswordField passcode = (PasswordField) find(PasswordField.class::isInstance);
        Fx.run(() -> passcode.setText("BETA_PASSCODE_PLACEHOLDER"));
        EdgeIIRun.press(text("title_update_channel"), text("button_unlock"));
        Fx.run(beta::fire);
        EdgeIIRun.press(text("title_update_channel"), text("button_ok_label"));
        // After OK the chosen channel must be stored in the settings.
        assertEquals(UpdateChannel.BETA, run.ac.getSettings().getUpdateChannel());
    }

    /** Closing the help window from its title bar closes the browser that showed its pages. */
    @Test
    @Order(10)
    void closingTheHelpWindowClosesItsBrowser() throws Exception {
        run.menu(text("window_main_workspace_menubar_help_contents"));
        EdgeIIRun.await(() -> helpHeading().equals("Edge II Help"), 20);
        WebView help = helpView();
        closeWindow(help);
        // The location may be null once the browser is closed, so String.valueOf keeps the check
        // from failing on null.
        EdgeIIRun.await(() -> !call(() -> String.valueOf(help.getEngine().getLocation())).contains("/help/"), 20);
    }

    /** Closes the node's window as its title bar's close button does. */
    private static void closeWindow(Node node) throws Exception {
        Fx.run(() -> {
            // A WINDOW_CLOSE_REQUEST fired at the window runs its close handlers and closes it
            // unless a handler consumes the event.
            Window window = node.getScene().getWindow();
            window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
        });
    }

    private static String text(String key) {
        return EdgeIIRun.text(key);
    }

    private static Stage mainStage() {
        return AppController.getInstance().getMainStage();
    }

    /** A selected check item is clicked as the menu does: the mark flips, then the item fires. */
    private static void click(CheckMenuItem box) throws Exception {
        Fx.run(() -> {
            // MenuItem.fire only sends the action event, so the mark has to be flipped here first
            // for the handler to see the new state.
            box.setSelected(!box.isSelected());
            box.fire();
        });
    }

    /**
     * Turns the checked exception from Fx.call into an unchecked one, so FX-thread reads can be
     * used inside wait conditions and lambdas.
     */
    private static <T> T call(java.util.concurrent.Callable<T> task) {
        try {
            return Fx.call(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs on the FX thread and skips windows with no scene; it returns -1 when no recorded window
     * shows the label.
     */
    private static int indexOf(String label) throws Exception {
        return Fx.call(() -> {
            for (int i = 0; i < OPENED.size(); i++) {
                if (OPENED.get(i).getScene() != null && labels(OPENED.get(i)).contains(label)) {
                    return i;
                }
            }
            return -1;
        });
    }

    /**
     * Collects the non-empty texts of all Labeled nodes under the window's scene root.
     */
    private static List<String> labels(Window w) {
        return EdgeIIRun.nodes(w.getScene().getRoot()).stream().filter(Labeled.class::isInstance)
                .map(n -> ((Labeled) n).getText()).filter(t -> t != null && !t.isEmpty()).toList();
    }

    /**
     * Looks at every menu and, recursively, every submenu of the first menu bar found, and returns
     * the first item whose text equals the label; if none matches, orElseThrow throws
     * NoSuchElementException.
     */
    private static MenuItem item(String label) throws Exception {
        MenuBar bar = (MenuBar) find(MenuBar.class::isInstance);
        return Fx.call(() -> {
            List<MenuItem> all = new ArrayList<>();
            for (Menu m : bar.getMenus()) {
                collect(m, all);
            }
            return all.stream().filter(i -> label.equals(i.getText())).findFirst().orElseThrow();
        });
    }

    private static void collect(Menu menu, List<MenuItem> all) {
        for (MenuItem i : menu.getItems()) {
            all.add(i);
            if (i instanceof Menu) {
                collect((Menu) i, all);
            }
        }
    }

    /** The first node of the showing windows that matches. */
    private static Node find(Predicate<Node> match) throws Exception {
        // The search runs on the FX thread and throws NoSuchElementException when no node matches,
        // which callers that poll must catch.
        return Fx.call(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                .flatMap(w -> EdgeIIRun.nodes(w.getScene().getRoot()).stream()).filter(match).findFirst().orElseThrow());
    }

    /**
     * Returns null while no web view shows a help page, so helpHeading can be polled before the
     * window opens.
     */
    private static WebView helpView() {
        try {
            return (WebView) find(n -> n instanceof WebView && ((WebView) n).getEngine().getLocation() != null
                    && ((WebView) n).getEngine().getLocation().contains("/help/Output/HTML/"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String helpHeading() {
        WebView view = helpView();
        return call(() -> {
            // With no view, no document or no h1 the result is an empty string, so polling for a
            // title keeps waiting instead of failing.
            Object h1 = view == null || view.getEngine().getDocument() == null ? null
                    : view.getEngine().executeScript("document.querySelector('h1') ? document.querySelector('h1').textContent : ''");
            return h1 == null ? "" : h1.toString();
        });
    }
}
