/*
 * Immutable event carrying an incident net id and a flag for whether attention is requested (true)
 * or not (false); it has no equals override, so two instances with the same values are equal only
 * by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class MapUserAttentionEvent implements Event {

    private final String mIncidentNetId;
    private final boolean mRequestAttention;

    public MapUserAttentionEvent(String incidentNetId, boolean requestAttention) {
        this.mIncidentNetId = incidentNetId;
        this.mRequestAttention = requestAttention;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public boolean isRequestAttention() {
        return mRequestAttention;
    }

    @Override
    public EventType getEventType() {
        return EventType.MapUserAttentionEvent;
    }
}
