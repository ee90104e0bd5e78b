package net.dalnovan.iws.video;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.iws.app.SipCallManager;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.testsupport.SignedInEdgeII;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Another member's video is received in a pjsua2 video call (as the member's video button
 * starts it), shown embedded in the incident (CollabVideoEvent from VideoSessionManager) and, with
 * the expand button's call, in the pop-out dialog of the VideoDialogManager that FeatureFlags
 * builds for the running program; collapsing closes the pop-out again, and startStreaming (as
 * the member's video button calls it) opens it once more.
 */
class WatchVideoJobTest {
    private static final String TG_FIRE_MAIN = "0c0c0c0c-0000-4000-8000-000000000001";

    @Test
    void watchBobsCameraEmbeddedAndPoppedOut(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII alice = SignedInEdgeII.as("alice", dir)) {
            AppController ui = AppController.getInstance();
            SipCallManager scm = alice.ac.getAppServices();
            until(scm::isMuted);
            CollaborationsManager cm = alice.session.getCollaborationsManager();
            Collaboration tg = cm.getCollaboration(TG_FIRE_MAIN);

            String device = alice.rest("bob", "POST", "/world/v1/world/entry", "{}").getString("deviceUuid");
            String uuid = alice.rest("bob", "POST", "/world/v1/world/video", new JSONObject().put("collaborationUuid", TG_FIRE_MAIN)
                    .put("deviceUuid", device).put("mediaType", "video_stream").put("key", "VIDEO").put("label", "Bob camera").toString())
                    .getJSONObject("media").getString("uuid");
            Media[] video = new Media[1];
            until(() -> {
                List<Media> media = cm.getMedia(TG_FIRE_MAIN).get();
                video[0] = media == null ? null : media.stream().filter(m -> m.getUuid().equals(uuid)).findFirst().orElse(null);
                return video[0] != null;
            });

            scm.startMedia(video[0]);
            until(() -> alice.events.of(CollabVideoEvent.class).stream().anyMatch(e -> e.getCallUri().equals(video[0].getUri())));
            CollabVideoEvent shown = alice.events.of(CollabVideoEvent.class).stream()
                    .filter(e -> e.getCallUri().equals(video[0].getUri())).findFirst().orElseThrow();

            alice.ac.getPresenceManager().setVideoCollapsed(tg, shown.getRenderId(), shown.getCallUri(), false);
            until(() -> ui.hasFeature(shown.getCallUri()));
            alice.ac.getPresenceManager().setVideoCollapsed(tg, shown.getRenderId(), shown.getCallUri(), true);
            until(() -> !ui.hasFeature(shown.getCallUri()));

            alice.ac.getPresenceManager().startStreaming(shown.getCallUri());
            until(() -> ui.hasFeature(shown.getCallUri()));
            assertTrue(alice.ac.getPresenceManager().isStreaming(shown.getCallUri()));
        }
    }
}
