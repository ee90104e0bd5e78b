/*
 * Event carrying an Endpoint, tagged EventType.MapGeoLocationChangedEvent; equality and hash
 * depend only on the endpoint, through the Objects helpers.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

import net.dalnovan.commons.data.Endpoint;

public class MapGeoLocationChangedEvent implements Event {
    private final Endpoint mEndpoint;

    public MapGeoLocationChangedEvent(Endpoint endpoint) {
        mEndpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    @Override
    public EventType getEventType() {
        return EventType.MapGeoLocationChangedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapGeoLocationChangedEvent that = (MapGeoLocationChangedEvent) o;
        // Objects.equals defers to Endpoint.equals, so how two locations match depends on that
        // class.
        return Objects.equals(mEndpoint, that.mEndpoint);
    }

    @Override
    public int hashCode() {
        // Gives 31 plus the endpoint hash, or 31 when the endpoint is null.
        return Objects.hash(mEndpoint);
    }
}
