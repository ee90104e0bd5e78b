/*
 * Immutable event holding a single flag for whether system sleep should be prevented; equality
 * compares only that flag.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

public class PreventSystemSleepEvent implements Event {

    private final boolean mIsPreventSleep;

    public PreventSystemSleepEvent(final boolean preventSystemSleep) {
        mIsPreventSleep = preventSystemSleep;
    }

    public boolean isPreventSystemSleep() {
        return mIsPreventSleep;
    }

    @Override
    public EventType getEventType() {
        return EventType.PreventSystemSleepEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PreventSystemSleepEvent that = (PreventSystemSleepEvent) o;
        return mIsPreventSleep == that.mIsPreventSleep;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the flag into a one-element array, giving 31 + 1231 = 1262 for true
        // and 31 + 1237 = 1268 for false.
        return Objects.hash(mIsPreventSleep);
    }
}
