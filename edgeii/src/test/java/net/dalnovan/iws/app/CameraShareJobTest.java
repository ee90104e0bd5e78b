/*
 * Shares and then stops alice's camera on the TG_FIRE_MAIN talkgroup through SipCallManager, once
 * connectedAudio has that talkgroup's audio calls up. Sharing must raise VideoMediaCreatedEvent,
 * bring the video media's call to CONNECTED and make the media uuid appear in bob's REST view of
 * the collaboration. Stopping must raise VideoMediaRemovedEvent, drop the call to DISCONNECTED and
 * take the media out of bob's view.
 */
package net.dalnovan.iws.app;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.media.VideoMediaCreatedEvent;
import net.dalnovan.eii.client.event.media.VideoMediaRemovedEvent;
import net.dalnovan.testsupport.SignedInEdgeII;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Share video" (CallController.attachCollaboration) creates the video media at the server
 * (CM.createVideoMedia) and sends the camera in a pjsua2 video call to its uri; stopping it
 * (endCall) removes the media (CM.removeVideoMedia) and hangs the call up.
 */
class CameraShareJobTest {

    @Test
    void shareAndStopOwnCamera(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII alice = SignedInEdgeII.as("alice", dir)) {
            SipCallManager scm = alice.ac.getAppServices();
            // The audio calls must be confirmed before video is attached; the helper also waits
            // until the manager reports muted.
            RadioPushToTalkJobTest.connectedAudio(scm, alice);
            Collaboration tg = alice.session.getCollaborationsManager().getCollaboration(RadioPushToTalkJobTest.TG_FIRE_MAIN);

            scm.attachCollaboration(tg);
            until(() -> !alice.events.of(VideoMediaCreatedEvent.class).isEmpty());
            Media video = alice.events.of(VideoMediaCreatedEvent.class).get(0).getMedia();
            // Each poll blocks on the call status for the media's uri.
            until(() -> scm.getCallStatus(video.getUri()).blockingGet() == CallStatus.CONNECTED);
            assertTrue(scm.isInCall(video.getUuid()));
            assertTrue(alice.rest("bob", "GET", "/world/v1/world/media/" + tg.getUuid(), null).toString().contains(video.getUuid()));

            // the incident window reads the media again after the server's push; stop finds it there
            until(() -> {
                // The return value is ignored; each poll asks for the media again, then checks
                // whether getVideoMedia now lists the shared video.
                alice.session.getCollaborationsManager().getMedia(tg.getUuid());
                return alice.session.getCollaborationsManager().getVideoMedia(tg.getUuid()).stream().anyMatch(m -> m.getUuid().equals(video.getUuid()));
            });
            // Stopping is keyed by the collaboration uuid, not by the video media.
            scm.endCall(tg.getUuid());
            until(() -> !alice.events.of(VideoMediaRemovedEvent.class).isEmpty());
            until(() -> scm.getCallStatus(video.getUri()).blockingGet() == CallStatus.DISCONNECTED);
            assertFalse(scm.isInCall(video.getUuid()));
            // Bob's REST view confirms the server removed the media, not only the local call.
            assertFalse(alice.rest("bob", "GET", "/world/v1/world/media/" + tg.getUuid(), null).toString().contains(video.getUuid()));
        }
    }
}
