/*
 * Event pairing an incident NetId string with an IncidentColor, tagged
 * EventType.IncidentColorChange, a constant whose name differs from the class name. Equality and
 * hash combine both fields, and each field is compared null-safely.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

public class IncidentColorChangeEvent implements Event {
    private final String mIncidentNetId;
    private final IncidentColor mIncidentColor;

    public IncidentColorChangeEvent(String incidentNetId, IncidentColor incidentColor) {
        mIncidentNetId = incidentNetId;
        mIncidentColor = incidentColor;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public IncidentColor getIncidentColor() {
        return mIncidentColor;
    }

    @Override
    public EventType getEventType() {
        return EventType.IncidentColorChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IncidentColorChangeEvent that = (IncidentColorChangeEvent) o;

        // The NetId is checked first, and a mismatch there returns false before the color is
        // compared.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        return mIncidentColor != null ? mIncidentColor.equals(that.mIncidentColor) : that.mIncidentColor == null;
    }

    @Override
    public int hashCode() {
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        // For example, with a null NetId the result is just the color hash, since 31 * 0 adds
        // nothing.
        result = 31 * result + (mIncidentColor != null ? mIncidentColor.hashCode() : 0);
        return result;
    }
}
