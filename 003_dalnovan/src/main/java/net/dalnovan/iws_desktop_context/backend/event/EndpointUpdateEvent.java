/*
 * Immutable event announcing an updated endpoint, equal to another only if both wrap equal
 * endpoints.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Endpoint;

public class EndpointUpdateEvent implements Event {

    private final Endpoint mEndpoint;

    public EndpointUpdateEvent(Endpoint endpoint) {
        mEndpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    @Override
    public EventType getEventType() {
        return EventType.EndpointUpdateEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check means an update event and an added event for the same endpoint are never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        EndpointUpdateEvent that = (EndpointUpdateEvent) o;

        return mEndpoint != null ? mEndpoint.equals(that.mEndpoint) : that.mEndpoint == null;
    }

    @Override
    public int hashCode() {
        // This reuses the endpoint's own hash, or 0 for null, matching equals.
        return mEndpoint != null ? mEndpoint.hashCode() : 0;
    }
}
