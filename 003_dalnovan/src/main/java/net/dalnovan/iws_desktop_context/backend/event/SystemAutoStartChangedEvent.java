/*
 * Immutable event telling whether system auto-start is now enabled; equality depends only on that
 * flag.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

public class SystemAutoStartChangedEvent implements Event {

    private final boolean mIsAutoStart;

    public SystemAutoStartChangedEvent(final boolean isAutoStart) {
        mIsAutoStart = isAutoStart;
    }

    public boolean isAutoStartEnabled() {
        return mIsAutoStart;
    }

    @Override
    public EventType getEventType() {
        return EventType.SystemAutoStartChangedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SystemAutoStartChangedEvent that = (SystemAutoStartChangedEvent) o;
        return mIsAutoStart == that.mIsAutoStart;
    }

    @Override
    public int hashCode() {
        // Objects.hash on one boolean yields 1262 for true and 1268 for false (31 plus the Boolean
        // hash of 1231 or 1237).
        return Objects.hash(mIsAutoStart);
    }
}
