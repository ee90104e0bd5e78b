/*
 * Tests the push path from STOMP frames to cache invalidation and bus events. Each test wires
 * FrameListenerImpl to a NotificationsManagerImpl that posts on its own EventBus and feeds a
 * CacheInvalidator over a fresh CacheNetworkState. Cache states are first made valid through
 * fetched. A push is then sent, and the test checks which states turned invalid and which message
 * ids reached the bus.
 */
package net.dalnovan.eii.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.scheduler.ScheduledTask;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.store.CacheInvalidator;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.CacheState;
import net.dalnovan.eii.client.store.DataStoreFactory;
import net.dalnovan.eii.client.ws.FrameListenerImpl;
import net.dalnovan.eii.client.ws.StompFrame;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.testsupport.TestApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** STOMP MESSAGE frames → NotificationsManagerImpl → CacheInvalidator and the event bus. */
class PushNotificationsTest {

    /** Runs cache fetches inline, so a state can be brought up to date before a push. */
    private static final Scheduler NOW = new Scheduler() {
        @Override
        public void run(Runnable runnable) {
            // Inline, so onNeedsFetch finishes before fetched checks isValid.
            runnable.run();
        }

        @Override
        public ScheduledTask run(long time, TimeUnit timeUnit, Runnable runnable) {
            runnable.run();
            return null;
        }
    };

    private final TestApp.Events events = new TestApp.Events();
    private CacheNetworkState cache;
    private CacheInvalidator invalidator; // held: the manager keeps listeners weakly
    private FrameListenerImpl frames;

    @BeforeEach
    void wireAsClientSessionDefault() {
        EventBus bus = new EventBus();
        bus.register(events);
        cache = new CacheNetworkState();
        NotificationsManagerImpl pushes = new NotificationsManagerImpl(new AppEnvironment(null, bus));
        invalidator = new CacheInvalidator(DataStoreFactory.create(), cache);
        pushes.addNotificationsListener(invalidator);
        frames = new FrameListenerImpl(pushes);
    }

    private void push(String category, String action, String messageId, String data) {
        // messageId is spliced in raw, so callers pass a quoted string or a bare null.
        frames.onFrame(new StompFrame(StompFrame.Type.MESSAGE, List.of(), "{\"category\":\"" + category
                + "\",\"action\":\"" + action + "\",\"messageId\":" + messageId + ",\"timestamp\":1,\"data\":" + data + "}"));
    }

    private static CacheState fetched(CacheState state) {
        // Completes the fetch at once with a null result, which the assertion shows is enough to
        // make the state valid.
        state.onNeedsFetch(NOW, token -> token.complete(() -> null));
        assertTrue(state.isValid());
        return state;
    }

    private List<String> delivered() {
        return events.of(PushNotificationEvent.class).stream().map(e -> e.getPushNotification().getMessageId()).toList();
    }

    @Test
    void newMediaPushRefreshesTheIncidentOnce() {
        CacheState media = fetched(cache.getMedia("c1"));
        CacheState texts = fetched(cache.getDatagram("c1", Media.Subtype.TXTMSG));
        CacheState other = fetched(cache.getMedia("c2"));
        push("COLLAB_MEDIA", "ADD", "\"m-1\"", "{\"collaborationUuid\":\"c1\",\"mediaUuid\":\"md1\"}");
        // The same id twice plus a RECEIPT frame: only one delivery is expected.
        push("COLLAB_MEDIA", "ADD", "\"m-1\"", "{\"collaborationUuid\":\"c1\",\"mediaUuid\":\"md1\"}");
        frames.onFrame(new StompFrame(StompFrame.Type.RECEIPT, List.of(), "{\"messageId\":\"m-2\"}"));

        assertEquals(List.of("m-1"), delivered());
        assertEquals("md1", events.of(PushNotificationEvent.class).get(0).getPushNotification().getDetails().getMediaUuid());
        // A media push for c1 invalidates c1's media and its text-message datagrams, but not c2's
        // media.
        assertFalse(media.isValid());
        assertFalse(texts.isValid());
        assertTrue(other.isValid());
    }

    @Test
    void onlyKnownCategoryAndActionWithAMessageIdArePassedOn() {
        push("WEATHER", "ADD", "\"a\"", "{}");
        push("COLLABORATION", "EXPLODE", "\"b\"", "{}");
        // Also rejected: a blank id, a null id and a body that is not JSON.
        push("COLLABORATION", "ADD", "\" \"", "{}");
        push("COLLABORATION", "ADD", "null", "{}");
        frames.onFrame(new StompFrame(StompFrame.Type.MESSAGE, List.of(), "not json"));
        // The earlier "a" was dropped as unknown WEATHER before it counted as seen, so this one is
        // delivered.
        push("COLLABORATION", "ADD", "\"a\"", "{}");
        assertEquals(List.of("a"), delivered());
    }

    @Test
    void duplicatesAreDroppedAmongTheLast200Ids() {
        push("PRESENCE", "UPDATE", "\"x\"", "{}");
        for (int i = 0; i < 199; i++) {
            push("PRESENCE", "UPDATE", "\"n" + i + "\"", "{}");
        }
        // Example: x plus n0 to n198 fill the 200 remembered ids, so the second x is a duplicate
        // and 200 are delivered.
        push("PRESENCE", "UPDATE", "\"x\"", "{}");
        assertEquals(200, delivered().size());
        push("PRESENCE", "UPDATE", "\"n199\"", "{}");
        // n199 is new and pushes x out of the last 200, so x passes again: 202.
        push("PRESENCE", "UPDATE", "\"x\"", "{}");
        assertEquals(202, delivered().size());
    }

    @Test
    void eachCategoryInvalidatesItsOwnCaches() {
        CacheState people = fetched(cache.getSelectorRoot());
        CacheState resources = fetched(cache.getResourceRoot());
        push("SELECTOR", "UPDATE", "\"s1\"", "{\"selectorUuid\":\"selector:root-resource:7\"}");
        // A selector update naming the resource root invalidates that root but not the selector
        // root.
        assertTrue(people.isValid());
        assertFalse(resources.isValid());

        CacheState talkgroups = fetched(cache.getOrganizationTalkgroups());
        push("TALKGROUP", "REPORT", "\"t1\"", "{}");
        // REPORT leaves talkgroups valid; UNPUBLISH invalidates them.
        assertTrue(talkgroups.isValid());
        push("TALKGROUP", "UNPUBLISH", "\"t2\"", "{}");
        assertFalse(talkgroups.isValid());

        CacheState identity = fetched(cache.getIdentity("id-5"));
        // Fetched again so the selector root is known to be valid before the identity push.
        fetched(cache.getSelectorRoot());
        push("IDENTITY", "PUBLISH", "\"i1\"", "{\"entityUuid\":\"id-5\"}");
        assertFalse(identity.isValid());
        assertFalse(cache.getSelectorRoot().isValid());

        CacheState mine = fetched(cache.getMyCollaborations());
        CacheState invites = fetched(cache.getReceivedInvites());
        // Removing a collaboration invalidates both the own collaborations list and the received
        // invites.
        push("COLLABORATION", "REMOVE", "\"c1\"", "{\"collaborationUuid\":\"c9\"}");
        assertFalse(mine.isValid());
        assertFalse(invites.isValid());
    }
}
