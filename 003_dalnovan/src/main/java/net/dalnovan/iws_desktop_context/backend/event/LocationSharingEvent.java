/*
 * Event carrying a shared flag, tagged EventType.LocationSharingEvent; equality compares only that
 * flag.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class LocationSharingEvent implements Event {
    private boolean mShared;

    public LocationSharingEvent(boolean shared) {
        mShared = shared;
    }

    @Override
    public EventType getEventType() {
        return EventType.LocationSharingEvent;
    }

    public boolean isShared() {
        return mShared;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike the getClass() checks in the other events, instanceof lets a subclass instance
        // equal this one, and it returns false for null.
        if (!(o instanceof LocationSharingEvent)) return false;
        LocationSharingEvent that = (LocationSharingEvent) o;
        return mShared == that.mShared;
    }

    @Override
    public int hashCode() {
        // True hashes to 1 and false to 0.
        return mShared ? 1 : 0;
    }
}
