/*
 * Adds no state of its own: the flag lives in BooleanStateEvent, and isEnabled and isSharing
 * always return the same value.
 */
package net.dalnovan.iws.core.events;

/**
 * Posted when location sharing is switched on or off. Being a LocationSharingEvent, it also
 * reaches the subscribers of that type.
 */
public class ShareLocationEvent extends LocationSharingEvent {

    public ShareLocationEvent(boolean enabled) {
        super(enabled);
    }

    public final boolean isEnabled() {
        return isSharing();
    }
}
