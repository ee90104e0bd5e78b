/*
 * Immutable event announcing a removed endpoint, equal to another only if both wrap equal
 * endpoints.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Endpoint;

public class EndpointRemovedEvent implements Event {

    private final Endpoint mEndpoint;

    public EndpointRemovedEvent(Endpoint endpoint) {
        mEndpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    @Override
    public EventType getEventType() {
        return EventType.EndpointRemovedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check means a removed event and an update event for the same endpoint are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;

        EndpointRemovedEvent that = (EndpointRemovedEvent) o;

        return mEndpoint != null ? mEndpoint.equals(that.mEndpoint) : that.mEndpoint == null;
    }

    @Override
    public int hashCode() {
        // This reuses the endpoint's own hash, or 0 for null, matching equals.
        return mEndpoint != null ? mEndpoint.hashCode() : 0;
    }
}
