/*
 * Event carrying one endpoint id, reported as EventType.MapZoomRequestEvent; it has no equals
 * override, so instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class MapZoomRequestEvent implements Event {

    private String mEndpointId;

    public MapZoomRequestEvent(String endpointId) {
        mEndpointId = endpointId;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    @Override
    public EventType getEventType() {
        return EventType.MapZoomRequestEvent;
    }
}
