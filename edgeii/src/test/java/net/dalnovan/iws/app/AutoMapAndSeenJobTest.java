/*
 * Drives a signed-in client end to end. Bob invites alice to WAREHOUSE_FIRE with autoMap over
 * REST, alice accepts through CollaborationsManager, and exactly one CollaborationAutoMapEvent
 * must follow. Bob then posts two texts to the incident's TXTMSG media, and the read tracker must
 * count both as unread. Marking them seen clears this, and alice's own reply must not make the
 * incident unseen again. Every step that depends on a server push is polled with until rather than
 * assumed to have happened.
 */
package net.dalnovan.iws.app;

import static net.dalnovan.testsupport.SignedInEdgeII.WAREHOUSE_FIRE;
import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.event.collaboration.CollaborationAutoMapEvent;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An accepted invitation marked autoMap opens the incident's map (CollaborationsManager →
 * CollaborationEventActionImpl → CollaborationAutoMapEvent, which WorkspaceTabController shows);
 * other users' new texts count as unread until seen (CollaborationReadTracker), own ones never.
 */
class AutoMapAndSeenJobTest {

    @Test
    void autoMapInvitationAndUnseenTexts(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            CollaborationsManager cm = app.session.getCollaborationsManager();
            // Pushes are awaited before bob invites; the invitation is then only seen through the
            // service runner's list, which is polled next.
            app.awaitPushes();
            app.rest("bob", "POST", "/world/v1/world/collaboration/" + WAREHOUSE_FIRE + "/invite",
                    new JSONObject().put("inviteeUuid", StandInServer.ALICE).put("autoMap", true).toString());
            until(() -> app.ac.getServiceRunner().getInvitations().size() == 1);
            cm.acceptInvitation(app.ac.getServiceRunner().getInvitations().get(0).getInvitation(), "");
            // the incident lists read my collaborations again after the accept push
            until(() -> cm.getMyCollaborations().size() == 3 && !app.events.of(CollaborationAutoMapEvent.class).isEmpty());
            // Exactly one, even though the wait above keeps polling: the autoMap invitation opens
            // the map once.
            assertEquals(1, app.events.of(CollaborationAutoMapEvent.class).size());

            // The read tracker is what getMeetingManager returns.
            CollaborationReadTracker seen = app.ac.getMeetingManager();
            String texts = textMedia(app);
            // messages are stored by their creation millisecond: the second goes out once alice
            // holds the first, else both may share one and count as one
            int sent = 0;
            for (String text : new String[] {"Smoke on floor 2", "Second engine requested"}) {
                app.rest("bob", "POST", "/datagram/v1/datagram/edge",
                        new JSONObject().put("mediaUuid", texts).put("content", text).put("mimeType", "text/plain").toString());
                // held is a fresh copy each round because the lambda cannot capture the changing
                // sent; round one waits for 1 message, round two for 2.
                int held = ++sent;
                until(() -> cm.getTextMessages(WAREHOUSE_FIRE).size() == held);
            }
            assertTrue(seen.hasUnseenMessages(WAREHOUSE_FIRE));
            // Both of bob's texts count, so the count is 2.
            assertEquals(2, seen.countUnread(WAREHOUSE_FIRE));

            seen.markMessagesSeen(WAREHOUSE_FIRE);
            assertFalse(seen.hasUnseenMessages(WAREHOUSE_FIRE));
            // After marking seen, alice's own reply raises the count of held messages to 3 but
            // must not count as unread.
            cm.postTextMessage(WAREHOUSE_FIRE, "Copy, on my way");
            until(() -> cm.getTextMessages(WAREHOUSE_FIRE).size() == 3);
            assertFalse(seen.hasUnseenMessages(WAREHOUSE_FIRE));
        }
    }

    /**
     * Scans bob's view of the incident's media for the entry whose mediaKey is TXTMSG and returns
     * its uuid; optString gives an empty value for a missing key, so such entries are skipped
     * rather than throwing. The first match wins, and with none the AssertionError fails the test.
     */
    private static String textMedia(SignedInEdgeII app) throws Exception {
        JSONArray media = app.rest("bob", "GET", "/world/v1/world/media/" + WAREHOUSE_FIRE, null).getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            if ("TXTMSG".equals(media.getJSONObject(i).optString("mediaKey"))) {
                return media.getJSONObject(i).getString("uuid");
            }
        }
        throw new AssertionError("no text media");
    }
}
