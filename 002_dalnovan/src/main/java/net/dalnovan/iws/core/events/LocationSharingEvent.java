/*
 * Stores the flag in BooleanStateEvent; isSharing reads it back, and ShareLocationEvent builds on
 * this type.
 */
package net.dalnovan.iws.core.events;

import net.dalnovan.iws.events.BooleanStateEvent;

/**
 * Posted when location sharing is switched on or off.
 */
public class LocationSharingEvent extends BooleanStateEvent {

    public LocationSharingEvent(boolean sharing) {
        super(sharing);
    }

    public final boolean isSharing() {
        return isState();
    }
}
