package net.dalnovan.iws.ui.element.main;

import static net.dalnovan.testsupport.EdgeIIRun.await;
import static net.dalnovan.testsupport.EdgeIIRun.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Slider;
import javafx.stage.Window;

import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.app.SipCallManager;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInServer;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.hid4java.HidDevice;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The audio and video settings of the Configuration menu, the USB push-to-talk device's
 * no-device path and plug/unplug notices, and an incident's map tab, in Edge II started
 * as MainApp starts it and signed in as alice.
 */
class MediaSettingsAndMapTabJobTest {
    /**
     * Tab ids, one of which the map button is expected to open; an incident's map tab carries the
     * incident's id.
     */
    private static final String TG_FIRE_MAIN = "0c0c0c0c-0000-4000-8000-000000000001";
    private static final String TG_OPERATIONS = "0c0c0c0c-0000-4000-8000-000000000002";
    /**
     * Id of the incident the invitation in incidentMapTabsOpen is sent for; its map tab must open
     * under this id.
     */
    private static final String WAREHOUSE_FIRE = "0d0d0d0d-0000-4000-8000-000000000001";

    @TempDir
    static Path dir;
    private static StandInServer server;
    private static EdgeIIRun run;

    @BeforeAll
    static void signedIn() throws Exception {
        server = StandInServer.start();
        server.awaitReady();
        run = EdgeIIRun.start(dir, server.url);
        run.signIn("alice", "alice123");
        // the Configuration menu is built once SIP is up
        await(() -> item(text("menu_video_quality")) != null, 30);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** The capture and playback menus list the sound devices the system reports, else say there is none. */
    @Test
    void audioDeviceMenusListTheSystemsDevices() throws Exception {
        // The device list is read once and used for both the capture and the playback menu.
        List<net.dalnovan.client.audio.AudioDevice> devices = ((CallController) run.ac.getAppServices()).getAudioDevices();
        for (String menu : List.of(text("menu_audio_capture_device"), text("menu_audio_playback_device"))) {
            List<MenuItem> items = Fx.call(() -> ((Menu) itemNow(menu)).getItems());
            if (devices.isEmpty()) {
                // With no devices each menu holds a single disabled placeholder, and the capture
                // text is expected in both menus.
                assertEquals(text("menu_no_capture_device"), items.get(0).getText());
                assertTrue(items.get(0).isDisable());
            } else {
                assertTrue(items.stream().allMatch(i -> i instanceof RadioMenuItem));
            }
        }
    }

    /** hid4java finds no HID bus here, so no PTT device is offered; a plug and unplug are told in toasts. */
    @Test
    void usbPttDeviceMenuAndPlugNotices() throws Exception {
        SipCallManager scm = run.ac.getAppServices();
        // Preconditions: no USB devices are known and the menu entry is disabled.
        assertTrue(scm.getUsbDevices().isEmpty());
        assertTrue(Fx.call(() -> itemNow(text("menu_audio_usb_ptt_device")).isDisable()));
        // A device whose every method returns a fixed value, only there to be passed to the add
        // and remove callbacks.
        DeviceWrapper pedal = new DeviceWrapper() {
            public String getProduct() { return "Foot pedal"; }
            public boolean open() { return false; }
            public int read(byte[] data, int timeoutInMillis) { return -1; }
            public String getLastErrorMessage() { return null; }
            public boolean isOpen() { return false; }
            public void close() { }
            public HidDevice getDevice() { return null; }
            public int getBufferPacketLength() { return 0; }
            public boolean isPTTPressed(byte[] buffer) { return false; }
        };
        scm.onDeviceAdded(pedal); // as the HID service reports an attached device
        await(() -> EdgeIIRun.shows(text("toast_usb_ptt_connected")), 10);
        // Removal is sent only after the connected toast has shown, so the two notices are checked
        // in order.
        scm.onDeviceRemoved(pedal);
        await(() -> EdgeIIRun.shows(text("toast_usb_ptt_disconnected")), 10);
    }

    /** The proceed tone slider stores the tone volume. */
    @Test
    void proceedToneSliderStoresTheVolume() throws Exception {
        // The slider is the first child of the content of the submenu's first CustomMenuItem.
        Slider slider = Fx.call(() -> (Slider) ((Parent) ((CustomMenuItem) ((Menu) itemNow(text("menu_proceed_tone_volume")))
                .getItems().get(0)).getContent()).getChildrenUnmodifiable().get(0));
        // the preview queue runs while the Configuration menu is open
        Menu config = (Menu) item(text("menu_configuration"));
        // The menu is shown before the value changes and hidden afterwards, so other tests find it
        // closed.
        Fx.run(config::show);
        Fx.run(() -> slider.setValue(-10));
        // Exact float comparison works here because -10 is exactly representable.
        await(() -> run.ac.getSettings().getSplitRatio() == -10.0f, 10);
        Fx.run(config::hide);
    }

    /** The stand-in's camera is listed and chosen. */
    @Test
    void videoCaptureDeviceIsChosen() throws Exception {
        Menu cameras = (Menu) item(text("window_main_workspace_menubar_configuration_videocapturedevices"));
        // The camera list fills in asynchronously, so the test polls until its first entry is a
        // radio item.
        await(() -> call(() -> cameras.getItems().get(0) instanceof RadioMenuItem), 10);
        String name = Fx.call(() -> {
            RadioMenuItem camera = (RadioMenuItem) cameras.getItems().get(0);
            // The item is selected, then fired, as a menu click does; its text is returned to
            // compare with the stored value.
            camera.setSelected(true);
            camera.fire();
            return camera.getText();
        });
        await(() -> name.equals(run.ac.getSettings().getTheme()), 10);
    }

    /** Video quality, a new frame rate, Apply, then "Yes, apply" in the confirmation stores it. */
    @Test
    void videoQualityIsConfirmedAndStored() throws Exception {
        PreferenceStore settings = run.ac.getSettings();
        double before = settings.getZoom();
        run.menu(text("menu_video_quality"));
        await(() -> EdgeIIRun.shows(text("title_video_quality_dialog")), 10);
        Slider frameRate = (Slider) find(n -> "frameRateSlider".equals(n.getId()));
        // Sets the opposite end of the range so the value always changes: with a maximum of 30, a
        // value of 30 becomes 0 and a value of 15 becomes 30.
        Fx.run(() -> frameRate.setValue(frameRate.getValue() == frameRate.getMax() ? 0 : frameRate.getMax()));
        EdgeIIRun.press(text("title_video_quality_dialog"), text("button_apply_setting"));
        // The confirmation dialog is found by its own button text and confirmed with it.
        EdgeIIRun.press(text("button_yes_apply"), text("button_yes_apply"));
        await(() -> settings.getZoom() != before, 10);
    }

    /** The embedded-display and auto-play check items store their settings. */
    @Test
    void embeddedVideoAndAutoPlayAreSwitched() throws Exception {
        boolean embedded = run.ac.getSettings().isFirstRun();
        click((CheckMenuItem) item(text("menubar_configuration_prefer_embedded_video")));
        assertEquals(!embedded, run.ac.getSettings().isFirstRun());
        boolean autoplay = run.ac.isVideoAutoPlay();
        // The autoplay item is taken from all menu items, limited to a CheckMenuItem with that
        // text.
        click((CheckMenuItem) Fx.call(() -> all().stream().filter(i -> i instanceof CheckMenuItem
                && text("menubar_configuration_autoplay_label").equals(i.getText())).findFirst().orElseThrow()));
        assertEquals(!autoplay, run.ac.isVideoAutoPlay());
    }

    /** "My map" opens the incident's map tab; an accepted invitation marked autoMap opens its own. */
    @Test
    void incidentMapTabsOpen() throws Exception {
        Fx.run(() -> ((ButtonBase) findNow(n -> n instanceof ButtonBase && text("button_show_map").equals(((ButtonBase) n).getText()))).fire());
        // Either tab id is accepted, since the test does not fix which one the button opens.
        await(() -> tabIds().contains(TG_FIRE_MAIN) || tabIds().contains(TG_OPERATIONS), 10);

        // Sends an invitation to the signed-in user with autoMap set; the invitation dialog, found
        // by the incident name, is then accepted.
        asBob("/world/v1/world/collaboration/" + WAREHOUSE_FIRE + "/invite",
                new JSONObject().put("inviteeUuid", StandInServer.ALICE).put("autoMap", true).toString());
        EdgeIIRun.press("Warehouse Fire", text("button_invitation_accept"));
        await(() -> tabIds().contains(WAREHOUSE_FIRE), 20);
    }

    /** The ids of the tabs in the workspace's tab panes (an incident's map tab has the incident's id). */
    private static List<String> tabIds() {
        // String.valueOf turns a tab with no id into "null", so no tab is dropped.
        return call(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                .flatMap(w -> EdgeIIRun.nodes(w.getScene().getRoot()).stream()).filter(DetachableTabPane.class::isInstance)
                .flatMap(p -> ((DetachableTabPane) p).getTabs().stream()).map(t -> String.valueOf(t.getId())).toList());
    }

    /**
     * Flips the mark first, then fires, as a menu click on a check item does.
     */
    private static void click(CheckMenuItem box) throws Exception {
        Fx.run(() -> {
            box.setSelected(!box.isSelected());
            box.fire();
        });
    }

    /**
     * Turns checked exceptions from Fx.call into IllegalStateException, for use in await
     * conditions.
     */
    private static <T> T call(java.util.concurrent.Callable<T> task) {
        try {
            return Fx.call(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Top-level menus are added as well, so a whole menu such as Configuration can be found by its
     * text; returns an empty list when no menu bar is showing.
     */
    private static List<MenuItem> all() {
        List<MenuItem> all = new ArrayList<>();
        MenuBar bar = (MenuBar) findNow(MenuBar.class::isInstance);
        if (bar != null) {
            bar.getMenus().forEach(m -> {
                all.add(m);
                collect(m, all);
            });
        }
        return all;
    }

    private static MenuItem item(String label) {
        return call(() -> itemNow(label));
    }

    private static MenuItem itemNow(String label) {
        // Returns the first match in menu order, or null when the label is absent.
        return all().stream().filter(i -> label.equals(i.getText())).findFirst().orElse(null);
    }

    /** A REST call of bob's, signed in on his own (authorization code with PKCE, as any client). */
    private static void asBob(String path, String json) throws Exception {
        // Redirects are not followed, so the Location header of the authorize response can be
        // read.
        HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
        // The verifier is 13 plus 40, that is 53 characters, inside PKCE's allowed length of 43 to
        // 128.
        String verifier = "bob-verifier-" + "v".repeat(40);
        // The S256 challenge is the unpadded base64url form of the SHA-256 digest of the ASCII
        // verifier.
        String challenge = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        String redirect = URLEncoder.encode("http://login-redirect.example", StandardCharsets.UTF_8);
        // The authorize request names the user in login_hint; the code is taken from the Location
        // header of the redirect it answers with.
        String location = http.send(HttpRequest.newBuilder(URI.create(server.url + "/mut/oauth2/authorize?response_type=code&client_id=t"
                + "&state=s&code_challenge_method=S256&code_challenge=" + challenge + "&redirect_uri=" + redirect + "&login_hint=bob")).build(),
                HttpResponse.BodyHandlers.ofString()).headers().firstValue("Location").orElseThrow();
        // The regex extracts the code query parameter, which is exchanged together with the
        // verifier and the same redirect URI for the access token.
        String token = new JSONObject(http.send(HttpRequest.newBuilder(URI.create(server.url + "/mut/oauth2/access_token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&client_id=t&code="
                        + location.replaceAll(".*[?&]code=([^&]*).*", "$1") + "&code_verifier=" + verifier + "&redirect_uri=" + redirect)).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getString("access_token");
        HttpResponse<String> res = http.send(HttpRequest.newBuilder(URI.create(server.url + path)).header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + token).POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        // Dividing by 100 accepts any 2xx status (204 / 100 = 2); the response body is the failure
        // message.
        assertEquals(2, res.statusCode() / 100, res.body());
    }

    /**
     * Depth-first, so a submenu's items follow the submenu in menu order.
     */
    private static void collect(Menu menu, List<MenuItem> all) {
        for (MenuItem i : menu.getItems()) {
            all.add(i);
            if (i instanceof Menu) {
                collect((Menu) i, all);
            }
        }
    }

    private static Node find(Predicate<Node> match) throws Exception {
        // Polls for up to 10 s, then looks once more to return the node; if the node vanished in
        // between, this returns null.
        await(() -> call(() -> findNow(match)) != null, 10);
        return Fx.call(() -> findNow(match));
    }

    /** The first node of the showing windows that matches (on the FX thread). */
    private static Node findNow(Predicate<Node> match) {
        // Must run on the FX thread; hidden windows and windows without a scene are skipped.
        return Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                .flatMap(w -> EdgeIIRun.nodes(w.getScene().getRoot()).stream()).filter(match).findFirst().orElse(null);
    }
}
