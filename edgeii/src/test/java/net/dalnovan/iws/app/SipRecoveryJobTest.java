/*
 * Brings alice's talkgroup audio up through connectedAudio and then drives three recoveries
 * through SipCallManager. An admin RECONNECT push naming her device, the talkgroup and the radio
 * media must produce a new CONNECTED status for that call. A posted DISCONNECTED status with SIP
 * 401, after her access is revoked, must update the ClientAuth. One with 404 must fetch the
 * talkgroup's media again.
 */
package net.dalnovan.iws.app;

import static net.dalnovan.testsupport.SignedInEdgeII.until;

import java.nio.file.Path;

import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.login.ClientAuthUpdatedEvent;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.StandInServer;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A RECONNECT push for this identity and device redials the named call (SipExecutor.reconnect:
 * forced, so the call is dropped at once and the call sweeper places it again); a call failing
 * with SIP 401 refreshes the tokens, one failing with 404 fetches the collaboration's media again.
 */
class SipRecoveryJobTest {

    /**
     * Counts every CONNECTED status event for the uri seen so far; the count only grows, so a rise
     * over a saved value means the call was confirmed again.
     */
    private static long confirmed(SignedInEdgeII app, String uri) {
        return app.events.of(CallStatusEvent.class).stream()
                .filter(e -> e.getRemoteUri().equals(uri) && e.getStatus() == CallStatus.CONNECTED).count();
    }

    @Test
    void reconnectPushAndSip401And404(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII alice = SignedInEdgeII.as("alice", dir)) {
            SipCallManager scm = alice.ac.getAppServices();
            Media radio = RadioPushToTalkJobTest.connectedAudio(scm, alice)[0];
            // Pushes are awaited before the admin push is sent.
            alice.awaitPushes();

            // Baseline of confirmations, so only a connect after the push counts.
            long before = confirmed(alice, radio.getUri());
            // The push is addressed to alice's identity and carries her current device uuid, so it
            // targets this session's call.
            alice.admin("push", new JSONObject().put("to", StandInServer.ALICE).put("category", "COLLAB_MEDIA").put("action", "RECONNECT")
                    .put("data", new JSONObject().put("deviceUuid", alice.session.getClientAuth().getDeviceUuid())
                            .put("collaborationUuid", RadioPushToTalkJobTest.TG_FIRE_MAIN).put("mediaUuid", radio.getUuid())
                            .put("reason", "SERVER_REQUEST")).toString());
            // Up to 40 seconds, since the call is dropped and then placed again by the call
            // sweeper.
            EdgeIIRun.await(() -> confirmed(alice, radio.getUri()) > before, 40);

            // 401 on the call: the tokens the server no longer knows are refreshed
            alice.admin("revoke-access?username=alice", null);
            // The status event is posted as if the stack had reported the 401 on the radio call.
            scm.postEvent(new CallStatusEvent(radio.getUri(), CallStatus.DISCONNECTED, "Unauthorized", 401));
            until(() -> !alice.events.of(ClientAuthUpdatedEvent.class).isEmpty());

            // 404 on the call: its collaboration's media are fetched again
            long fetched = alice.events.of(GetCollaborationMediaEvent.class).stream()
                    .filter(e -> e.getCollaborationUuid().equals(RadioPushToTalkJobTest.TG_FIRE_MAIN)).count();
            scm.postEvent(new CallStatusEvent(radio.getUri(), CallStatus.DISCONNECTED, "Not Found", 404));
            until(() -> alice.events.of(GetCollaborationMediaEvent.class).stream()
                    .filter(e -> e.getCollaborationUuid().equals(RadioPushToTalkJobTest.TG_FIRE_MAIN)).count() > fetched);
        }
    }
}
