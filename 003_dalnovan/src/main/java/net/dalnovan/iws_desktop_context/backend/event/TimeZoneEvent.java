/*
 * Carries a TimeZone to listeners registered for EventType.TimeZoneEvent. Equality and hash follow
 * the held zone, and two events with null zones count as equal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.TimeZone;

public class TimeZoneEvent implements Event {

    private final TimeZone mTimeZone;

    //-----------------------------------------------------------------------------------
    public TimeZoneEvent(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    //-----------------------------------------------------------------------------------
    public TimeZone getTimeZone() {
        return mTimeZone;
    }


    @Override
    public EventType getEventType() {
        return EventType.TimeZoneEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeZoneEvent that = (TimeZoneEvent) o;

        // Null-safe comparison: a null zone equals only another null zone, and the method never
        // calls equals on null.
        return mTimeZone != null ? mTimeZone.equals(that.mTimeZone) : that.mTimeZone == null;

    }

    @Override
    public int hashCode() {
        // A null zone hashes to 0, which keeps hashCode consistent with equals in the null case.
        return mTimeZone != null ? mTimeZone.hashCode() : 0;
    }
}
