/*
 * Immutable event pairing an incident net id with an activity log, compared by value.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;

public class ActivityLoggerEvent implements Event {
    private final String mIncidentNetId;
    private final ActivityLog mActivityLog;

    public ActivityLoggerEvent(String incidentNetId, ActivityLog activityLog) {
        mIncidentNetId = incidentNetId;
        mActivityLog = activityLog;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public ActivityLog getActivityLog() {
        return mActivityLog;
    }

    @Override
    public EventType getEventType() {
        return EventType.ActivityLoggerEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) return false;

        ActivityLoggerEvent that = (ActivityLoggerEvent) o;

        // The comparison is null-safe: two null ids match, while a null and a non-null id do not.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        return mActivityLog != null ? mActivityLog.equals(that.mActivityLog) : that.mActivityLog == null;
    }

    @Override
    public int hashCode() {
        // The hash mixes both fields with factor 31, consistent with equals; a null field
        // contributes 0, so two null fields give 0.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mActivityLog != null ? mActivityLog.hashCode() : 0);
        return result;
    }
}
