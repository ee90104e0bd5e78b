/*
 * Holds a TimeZone and delegates value equality to TimeZone.equals, so two events compare equal
 * exactly when their zones do.
 */
package net.dalnovan.iws.events;

import java.util.TimeZone;

public class TimeZoneChangedEvent {
    private final TimeZone timeZone;

    public TimeZoneChangedEvent(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public final TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeZoneChangedEvent other = (TimeZoneChangedEvent) o;

        // Handles null: two events with null zones are equal, and a null zone never equals a
        // non-null one.
        if (timeZone != null ? !timeZone.equals(other.timeZone) : other.timeZone != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null zone, which matches the null case in equals.
        return timeZone != null ? timeZone.hashCode() : 0;
    }
}
