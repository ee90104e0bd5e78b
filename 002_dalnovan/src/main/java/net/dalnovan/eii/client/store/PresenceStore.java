/*
 * Holds one identity's presence as one list per presence context uuid, each wrapped with the time
 * it was stored. DataStoreDefault keeps one instance per identity and reaches it only inside its
 * presence cache's lambdas.
 */
package net.dalnovan.eii.client.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.eii.client.data.Presence;

public class PresenceStore {
    private final Map<String, TimeoutContainer<List<Presence>>> mContextToPresence =
            new HashMap<>();

    /**
     * A new list for a context replaces the old one and renews its timestamp.
     */
    public void setPresence(String contextUuid, List<Presence> presences) {
        long timestemp = System.currentTimeMillis();
        mContextToPresence.put(contextUuid, new TimeoutContainer<>(timestemp, presences));
    }

    /**
     * Concatenates every context's list in HashMap order, skipping null lists.
     */
    public List<Presence> getPresence() {
        List<Presence> presences = new ArrayList<>();
        for (Map.Entry<String, TimeoutContainer<List<Presence>>> entry :
                mContextToPresence.entrySet()) {
            List<Presence> data = entry.getValue().getData();
            if (data != null) {
                presences.addAll(data);
            }
        }
        return presences;
    }

    public TimeoutContainer<List<Presence>> getPresence(String contextUuid) {
        TimeoutContainer<List<Presence>> container = mContextToPresence.get(contextUuid);
        // A missing context or null data gives timestamp 0 and an empty list.
        if (container == null || container.getData() == null) {
            return new TimeoutContainer<>(0L, new ArrayList<>(0));
        }
        return container;
    }
}
