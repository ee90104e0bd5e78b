/*
 * Event carrying one enabled flag, tagged EventType.ForceReconnectConfigEvent. Equality compares
 * only the flag, so any two events holding true are equal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

public class ForceReconnectConfigEvent implements Event {
    private final boolean mIsEnabled;

    public ForceReconnectConfigEvent(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public EventType getEventType() {
        return EventType.ForceReconnectConfigEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForceReconnectConfigEvent that = (ForceReconnectConfigEvent) o;
        return mIsEnabled == that.mIsEnabled;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the flag, giving 31 + Boolean.hashCode, which is 31 + 1231 for true
        // and 31 + 1237 for false.
        return Objects.hash(mIsEnabled);
    }
}
