/*
 * Holds one optional list key, fixed at construction; the no-argument constructor simply passes
 * null, which gives the several-lists case.
 */
package net.dalnovan.iws.core.events;

/**
 * Posted when the smart (search) lists change. The key names the list that changed, or is null
 * when several lists may have changed.
 */
public class SearchUpdatedEvent {
    private final String key;

    public SearchUpdatedEvent() {
        this(null);
    }

    public SearchUpdatedEvent(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
