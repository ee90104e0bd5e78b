/*
 * Tracks which collaboration uuids should trigger an auto-map event. registerCollabAsAutoMap
 * replaces the active set and moves any dropped uuid into a queue with a deadline of now plus the
 * timeout. notify posts a CollaborationAutoMapEvent through the Environment when an arriving
 * collaboration is active or queued. Every method that touches the queue is synchronized on the
 * instance, which guards the plain LinkedList.
 */
package net.dalnovan.eii.client.event.collaboration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.data.Collaboration;

import org.apache.commons.lang3.StringUtils;

public class CollaborationEventActionImpl implements CollaborationEventAction {

    private final Environment mEnvironment;
    private final Set<String> mAutoMap = ConcurrentHashMap.newKeySet();
    /**
     * Entries are added in order with deadlines of now plus a fixed timeout, so deadlines rise
     * along the queue unless the wall clock steps back, and expired entries sit at the head.
     */
    private final Queue<PendingFutureDelete> mAutoMapPendingDeletes = new LinkedList<>();
    private final long mTimeout;

    public CollaborationEventActionImpl(Environment environment, long timeout) {
        mEnvironment = environment;
        mTimeout = timeout;
    }

    @Override
    public synchronized void registerCollabAsAutoMap(List<String> collabUuid) {
        // Expiry is checked only here, at the head. Between registrations, an expired entry still
        // lets notify post.
        while(mAutoMapPendingDeletes.size() > 0 && mAutoMapPendingDeletes.peek().mDeleteTime < System.currentTimeMillis()) {
            mAutoMapPendingDeletes.poll();
        }
        // Example: active {a,b}, register [b,c]. a is queued with a deadline of now+timeout and b
        // stays; then c is added, leaving {b,c}.
        mAutoMap.removeIf(i -> {
            if(collabUuid.contains(i)) return false;
            mAutoMapPendingDeletes.add(new PendingFutureDelete(i, System.currentTimeMillis() + mTimeout));
            return true;
        });
        mAutoMap.addAll(collabUuid);
    }

    @Override
    public synchronized void notify(Collaboration collaboration) {
        // Matching consumes the registration, and the pending entries go too. So each registration
        // yields at most one event, and a later notify for the uuid posts only after it is
        // registered again.
        boolean matched = mAutoMap.remove(collaboration.getUuid());
        // A pending match also posts (one event at most per arrival), and clears every queued entry for this uuid.
        if(mAutoMapPendingDeletes.removeIf(i -> StringUtils.equals(i.mCollabUuid, collaboration.getUuid())) || matched) {
            mEnvironment.postEvent(new CollaborationAutoMapEvent(collaboration));
        }
    }

    /**
     * Package-private snapshot copies, taken under the lock, so the live collections are never
     * handed out.
     */
    synchronized List<String> getActive() {
        return new ArrayList<>(mAutoMap);
    }

    synchronized List<String> getPendingDelete() {
        return mAutoMapPendingDeletes.stream()
                .map(m -> m.mCollabUuid)
                .collect(Collectors.toList());
    }

    /**
     * Queue entry pairing a uuid with the wall-clock millis after which the next registration
     * drops it.
     */
    private static class PendingFutureDelete {
        private final long mDeleteTime;
        private final String mCollabUuid;

        public PendingFutureDelete(String collabUuid, long deleteTime) {
            mCollabUuid = collabUuid;
            mDeleteTime = deleteTime;
        }

        @Override
        public String toString() {
            return mCollabUuid;
        }
    }

}
