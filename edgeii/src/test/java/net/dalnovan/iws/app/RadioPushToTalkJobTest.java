/*
 * Signs alice in and waits through connectedAudio until the TG_FIRE_MAIN talkgroup's RADIO and
 * ICOM calls are both connected. Each call's INVITE must carry the id token, the bearer access
 * token and the device uuid, checked in the SIP message log through inviteHeaders. The test then
 * selects the radio, presses and releases transmit on both calls, sets the ICOM volume, and feeds
 * talker events with bob's SSRC, fetched over REST, to check that bob is reported as the talker.
 * connectedAudio and TG_FIRE_MAIN are reused by the camera and recovery tests.
 */
package net.dalnovan.iws.app;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.client.pjsipwrapper.event.CallMutedEvent;
import net.dalnovan.client.pjsipwrapper.event.CallTalkerEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.iws.events.AudioMuteChangedEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.events.AudioSelectedEvent;
import net.dalnovan.iws.events.CallTalkerStoppedEvent;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.SignedInEdgeII;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Once signed in, the SIP call manager calls the RADIO and ICOM uri of each talkgroup over the
 * pjsua2 stand-in with the session's SIP headers; select, push-to-talk, volume and the current
 * talker (SSRC looked up at the server) go through it as the incident's audio controls use it.
 */
class RadioPushToTalkJobTest {
    static final String TG_FIRE_MAIN = "0c0c0c0c-0000-4000-8000-000000000001";

    /** The talkgroup's RADIO and ICOM media, once SIP is up and both calls are confirmed. */
    static Media[] connectedAudio(SipCallManager scm, SignedInEdgeII app) throws Exception {
        // Polls isMuted until true before looking for the talkgroup's media.
        until(scm::isMuted);
        // An array so the lambda can fill it: slot 0 for RADIO, slot 1 for ICOM; other subtypes
        // are ignored, and a later match of the same subtype overwrites an earlier one.
        Media[] audio = new Media[2];
        until(() -> {
            List<Media> media = app.session.getCollaborationsManager().getMedia(TG_FIRE_MAIN).get();
            // A null media list is treated as empty, so polling simply continues.
            for (Media m : media == null ? List.<Media>of() : media) {
                if (m.getSubtype() == Media.Subtype.RADIO) {
                    audio[0] = m;
                } else if (m.getSubtype() == Media.Subtype.ICOM) {
                    audio[1] = m;
                }
            }
            // Done only when both media are found and each call's status, fetched with a blocking
            // wait, is CONNECTED.
            return audio[0] != null && audio[1] != null
                    && scm.getCallStatus(audio[0].getUri()).blockingGet() == CallStatus.CONNECTED
                    && scm.getCallStatus(audio[1].getUri()).blockingGet() == CallStatus.CONNECTED;
        });
        return audio;
    }

    /** The header lines the stand-in logged (PJSIP message log) with the INVITE to this uri. */
    static List<String> inviteHeaders(String uri) throws Exception {
        // Reads sip.log from the directory in the logfile.dir system property; the test sets
        // sip.log.level=4 so that SIP messages are written there.
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("logfile.dir"), "sip.log"));
        List<String> headers = new ArrayList<>();
        // Walks backwards to the most recent INVITE for this uri and stops once its headers are
        // collected, so an earlier INVITE after a redial is ignored.
        for (int i = lines.size() - 1; i >= 0 && headers.isEmpty(); i--) {
            if (lines.get(i).endsWith("INVITE " + uri + " SIP/2.0")) {
                // Header lines run until the next line that starts with a timestamp of the form
                // two digits, colon, two digits, colon, which opens the next log entry; for
                // example 12:03:55.123 ends the block.
                for (int j = i + 1; j < lines.size() && !lines.get(j).matches("^\\d\\d:\\d\\d:.*"); j++) {
                    headers.add(lines.get(j));
                }
            }
        }
        return headers;
    }

    @Test
    void talkgroupCallsTransmitSelectVolumeAndTalker(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve(".properties"));
        // Written before sign-in so the SIP stack starts at log level 4 and logs the INVITEs that
        // inviteHeaders reads.
        Files.writeString(dir.resolve(".properties/configuration.properties"), "sip.log.level=4\n");
        try (SignedInEdgeII alice = SignedInEdgeII.as("alice", dir)) {
            SipCallManager scm = alice.ac.getAppServices();
            Media[] audio = connectedAudio(scm, alice);
            Media radio = audio[0];
            Media icom = audio[1];

            ClientAuth auth = alice.session.getClientAuth();
            for (Media m : audio) {
                // Every call must carry all three headers; the uri is the failure message, so a
                // failure names the call.
                assertTrue(inviteHeaders(m.getUri()).containsAll(List.of("X-EDGE-UNITE: " + auth.getToken().getIdToken(),
                        "Authorization: Bearer Token=" + auth.getToken().getAccessToken(),
                        "X-DEVICE-UUID: " + auth.getDeviceUuid())), m.getUri());
            }

            // select, then press and release TX and ICOM as the buttons do (press unmutes)
            scm.setMediaActive(radio, true);
            assertEquals(radio.getUuid(), scm.getActiveMedia().orElseThrow().getUuid());
            assertTrue(alice.events.of(AudioSelectedEvent.class).stream().anyMatch(e -> e.getMedia().getUuid().equals(radio.getUuid()) && e.isSelected()));
            for (Media m : audio) {
                // Unmuting stands for pressing the button; both the app's AudioMuteChangedEvent
                // and the stack's CallMutedEvent must show the unmute before the release is
                // checked.
                scm.setMuted(m.getUri(), false);
                until(() -> alice.events.of(AudioMuteChangedEvent.class).stream().anyMatch(e -> e.getMediaUuid().equals(m.getUuid()) && e.isTransmitting())
                        && alice.events.of(CallMutedEvent.class).stream().anyMatch(e -> e.getRemoteUri().equals(m.getUri()) && !e.isCallMuted()));
                scm.setMuted(m.getUri(), true);
                until(() -> alice.events.of(AudioMuteChangedEvent.class).stream().anyMatch(e -> e.getMediaUuid().equals(m.getUuid()) && !e.isTransmitting()));
            }

            // The volume is set on the FX thread, as the volume control would set it.
            Fx.run(() -> scm.setVolume(icom.getUri(), 0.5f));
            // Compared within 0.001 because the float volume may not come back exactly 0.5.
            until(() -> Math.abs(scm.getVolume(icom.getUri()).blockingGet() - 0.5f) < 0.001f);

            // bob's device talks on the radio: the stack reports his SSRC, the server names him
            alice.rest("bob", "POST", "/world/v1/world/entry", "{}");
            JSONArray map = alice.rest("bob", "GET", "/world/v1/world/ssrc/media/" + radio.getUuid(), null).getJSONArray("ssrcMap");
            // ssrc stays 0 if bob is not listed; otherwise it is the first device's SSRC, parsed
            // from its string form.
            long ssrc = 0;
            for (int i = 0; i < map.length(); i++) {
                JSONObject e = map.getJSONObject(i);
                if (e.getString("entityUuid").equals(SignedInEdgeII.BOB)) {
                    ssrc = Long.parseLong(e.getJSONArray("deviceSsrc").getJSONObject(0).getString("ssrc"));
                }
            }
            // Posted as if the stack had detected this SSRC talking on the radio call; the app
            // must resolve it to bob.
            scm.postEvent(new CallTalkerEvent(radio.getUri(), ssrc, true));
            until(() -> alice.events.of(AudioReceivedEvent.class).stream()
                    .anyMatch(e -> e.getMediaUuid().equals(radio.getUuid()) && SignedInEdgeII.BOB.equals(e.getEntityUuid()) && e.isReceiving()));
            assertTrue(scm.matchesCall(radio.getUuid(), SignedInEdgeII.BOB));
            scm.postEvent(new CallTalkerEvent(radio.getUri(), ssrc, false));
            until(() -> !alice.events.of(CallTalkerStoppedEvent.class).isEmpty());
            // After the talker stops, the talkgroup's endpoint still names bob as the last talker.
            assertEquals(SignedInEdgeII.BOB, scm.getEndpoint(TG_FIRE_MAIN).orElseThrow().getName());
        }
    }
}
