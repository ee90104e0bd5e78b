/*
 * Drives a full run against StandInServer with map.web.url written into the test folder's
 * configuration.properties. The test signs alice in, dismisses the location-sharing prompt, opens
 * the map tab and then talks to the loaded map page through JavaScript. page runs a script in the
 * WebView whose location ends in /map/gmaplayer.html and returns the result as text, or null while
 * no such loaded page exists; nodes flattens a scene graph for these searches. The checks wait for
 * the page's bridge calls to fill its count, endpoint and incident elements, and for a dialog
 * raised from the page.
 */
package net.dalnovan.iws.ui.element.map;

import static net.dalnovan.testsupport.EdgeIIRun.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import net.dalnovan.eii.client.event.GetPresenceEvent;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With the setting configuration/map.web.url pointing at the stand-in's map page, the
 * network map loads it; the page reaches the program through window.java (NetworkMapBridge:
 * loaded, view bounds → viewport presence at the server, a user message) and the program fills it
 * through MapBridge's app.* calls (own endpoint, located endpoints, incidents).
 */
class MapPageBridgeJobTest {

    private static String page(String script) {
        try {
            return Fx.call(() -> {
                // The window list is copied so windows opened or closed while the script runs do
                // not disturb the loop.
                for (Window w : List.copyOf(Window.getWindows())) {
                    for (Node n : w.isShowing() && w.getScene() != null ? nodes(w.getScene().getRoot()) : List.<Node>of()) {
                        // Only a page with a loaded document is used, so executeScript never runs
                        // against an engine that has no document yet.
                        if (n instanceof WebView && String.valueOf(((WebView) n).getEngine().getLocation()).endsWith("/map/gmaplayer.html")
                                && ((WebView) n).getEngine().getDocument() != null) {
                            // String.valueOf makes any script result text, so callers compare
                            // plain strings.
                            return String.valueOf(((WebView) n).getEngine().executeScript(script));
                        }
                    }
                }
                return null;
            });
        } catch (Exception e) {
            // Failures count as not ready yet, so callers can keep polling.
            return null;
        }
    }

    /**
     * Depth-first list of a node and all its descendants, each parent before its children.
     */
    private static List<Node> nodes(Node node) {
        List<Node> all = new ArrayList<>();
        all.add(node);
        if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(c -> all.addAll(nodes(c)));
        }
        return all;
    }

    @Test
    void networkMapPageTalksThroughTheBridge(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            server.awaitReady();
            Files.createDirectories(dir.resolve(".properties"));
            Files.writeString(dir.resolve(".properties/configuration.properties"),
                    "map.web.url=" + (server.url + "/map/gmaplayer.html").replace(":", "\\:") + "\n");
            EdgeIIRun run = EdgeIIRun.start(dir, server.url);
            run.signIn("alice", "alice123");
            // The location-sharing prompt that follows sign-in is answered with not now, so it no
            // longer waits for the user.
            EdgeIIRun.press(EdgeIIRun.text("title_location_sharing"), EdgeIIRun.text("button_not_now"));
            // the user opens the Map tab (index 1 of the workspace's tabs)
            Fx.run(() -> Window.getWindows().stream().filter(Window::isShowing).flatMap(w -> nodes(w.getScene().getRoot()).stream())
                    .filter(DetachableTabPane.class::isInstance).map(DetachableTabPane.class::cast)
                    .filter(p -> p.getTabs().size() == 2 && p.getTabs().get(1).getId() == null).findFirst().orElseThrow()
                    .getSelectionModel().select(1));

            // the map reports its view again, as it does when the user pans it; own endpoint plus the
            // three located seed endpoints that the viewport presence returns are then listed
            await(() -> page("app.calls.length") != null, 30);
            // The bounds 85, 180, -85, -180 span the full latitude and longitude range, so no
            // located endpoint lies outside the reported view.
            page("window.java.notifyViewBounds(85, 180, -85, -180)");
            // The count element's content is text, so it is compared with the string "4".
            await(() -> "4".equals(page("document.getElementById('count').textContent")), 30);
            assertTrue(page("document.getElementById('endpoints').textContent").contains("Alice Dispatcher"));
            assertTrue(page("document.getElementById('incidents').textContent").contains("TG Fire Main"));
            // At least one GetPresenceEvent without an error shows that the viewport query was
            // answered by the server.
            assertTrue(run.events.of(GetPresenceEvent.class).stream().anyMatch(e -> !e.hasError()));

            // Clicking the page's message element must reach the program through window.java and
            // open a window showing the expected text.
            page("document.getElementById('message').click()");
            await(() -> EdgeIIRun.shows("Message from the map"), 10);
        }
    }
}
