/*
 * Event pairing an IncidentContext with an endpoint id under the RequestTnicNumberEvent type;
 * equals and hashCode both use the two fields, endpoint id first.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.context.IncidentContext;

public class RequestTnicNumberEvent implements Event {

    private final IncidentContext mIncidentContext;
    private final String mEndpointId;


    public RequestTnicNumberEvent(IncidentContext incidentContext, String endpointId) {
        mEndpointId = endpointId;
        mIncidentContext = incidentContext;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public IncidentContext getIncidentContext() {
        return mIncidentContext;
    }

    @Override
    public EventType getEventType() {
        return EventType.RequestTnicNumberEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestTnicNumberEvent that = (RequestTnicNumberEvent) o;

        // Endpoint id is checked first, so differing ids return false without calling
        // IncidentContext.equals.
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        return mIncidentContext != null ? mIncidentContext.equals(that.mIncidentContext) : that.mIncidentContext == null;
    }

    @Override
    public int hashCode() {
        // Example: endpoint id and context both null gives 0; a null id with a context gives just
        // the context's hash, since 31 * 0 adds nothing.
        int result = mEndpointId != null ? mEndpointId.hashCode() : 0;
        result = 31 * result + (mIncidentContext != null ? mIncidentContext.hashCode() : 0);
        return result;
    }
}
