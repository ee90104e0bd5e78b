/*
 * Immutable event giving an incident net id and whether it is expanded; equality and hash use both
 * values.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class TextMessageExpandEvent implements Event {

    private final String mIncidentNetId;
    private final boolean mIsExpanded;

    public TextMessageExpandEvent(String incidentNetId, boolean isExpanded) {
        mIncidentNetId = incidentNetId;
        mIsExpanded = isExpanded;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    @Override
    public EventType getEventType() {
        return EventType.TextMessageExpandEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextMessageExpandEvent that = (TextMessageExpandEvent) o;

        // The boolean is compared first; the net id follows, null-safe, so two null ids with the
        // same flag are equal.
        if (mIsExpanded != that.mIsExpanded) return false;
        return mIncidentNetId != null ? mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId == null;
    }

    @Override
    public int hashCode() {
        // Example: net id null and expanded true gives 31 * 0 + 1 = 1; expanded false gives 0.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mIsExpanded ? 1 : 0);
        return result;
    }
}
