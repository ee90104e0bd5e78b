/*
 * Two end-to-end checks run against a signed-in alice. In the first, the station label loaded from
 * its FXML view is polled until its text changes after an admin call relabels her identity. In the
 * second, her presence is read back through bob's REST view of her entity while location sharing
 * is switched on and then off. Both tests hold SignedInEdgeII in try-with-resources, so it is
 * closed even when a wait times out. The two helpers turn failures into null or an unchecked
 * exception so they can sit inside until's polls.
 */
package net.dalnovan.iws.ui.element.main;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;

import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "My station" label (MyStationLabelController from its view) follows an IDENTITY/PUBLISH
 * push for the user; presence publishing (ClientSessionDefault.publishPresence through
 * ApplicationContext.updateGeolocation / setLocationSharing) as other users see it.
 */
class StationAndPresenceJobTest {

    @Test
    void stationLabelFollowsTheIdentityPush(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            Parent view = Fx.call(() -> FXMLLoader.load(getClass().getResource("/layout/main/my_station_label.fxml")));
            Label endpoint = (Label) view.lookup("#endpointLabel");
            until(() -> "Example County Public Safety: Alice Dispatcher".equals(text(endpoint)));
            // The admin relabel is sent only after awaitPushes returns, so the new label has to
            // reach the view while the program is already running, not at start-up.
            app.awaitPushes();

            app.admin("identity?uuid=" + StandInServer.ALICE + "&label=Alice%20Night%20Shift", null);
            until(() -> "Example County Public Safety: Alice Night Shift".equals(text(endpoint)));
        }
    }

    @Test
    void sharedLocationIsPublishedAndWithdrawn(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            // Presence must read online first, so the geolocation checks below start from a
            // presence that is already published.
            until(() -> "online".equals(presence(app).optString("status")));
            app.ac.setLocationSharing(true);
            app.ac.updateGeolocation(new Geolocation(8, 12, 40.75, -73.99));
            until(() -> presence(app).optJSONObject("geolocation") != null);
            assertEquals(40.75, presence(app).getJSONObject("geolocation").getDouble("latitude"));

            // Turning sharing off must remove the geolocation object from the published presence,
            // not merely stop updating the last position.
            app.ac.setLocationSharing(false);
            until(() -> presence(app).optJSONObject("geolocation") == null);
        }
    }

    /** Alice's presence as Bob reads it (GET entity). */
    private static JSONObject presence(SignedInEdgeII app) {
        try {
            JSONArray list = app.rest("bob", "GET", "/world/v1/world/entity/" + StandInServer.ALICE, null)
                    .getJSONObject("payload").getJSONArray("presence");
            // An empty presence list yields an empty object, so optString and optJSONObject in the
            // polls return their defaults instead of throwing.
            return list.isEmpty() ? new JSONObject() : list.getJSONObject(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Label label) {
        try {
            return Fx.call(label::getText);
        } catch (Exception e) {
            // Null on failure makes the polling comparison simply unequal, so until retries.
            return null;
        }
    }
}
