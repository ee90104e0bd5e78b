/*
 * Carries a panel name and a hide flag as an immutable value typed EventType.AutoHidePanelEvent.
 * Equality and hashing use both fields, so two events for the same panel with the same flag
 * compare equal and hash alike.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

/**
 * Tells that the auto-hide setting of a named panel (for example "leftpanel") was changed.
 */
public class AutoHidePanelEvent implements Event {

    private final String mPanelName;
    private final boolean mHide;

    public AutoHidePanelEvent(String panelName, boolean hide) {
        mPanelName = panelName;
        mHide = hide;
    }

    public String getPanelName() {
        return mPanelName;
    }

    public boolean isHide() {
        return mHide;
    }

    @Override
    public EventType getEventType() {
        return EventType.AutoHidePanelEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AutoHidePanelEvent that = (AutoHidePanelEvent) o;
        // A null panel name is allowed here, because Objects.equals treats two nulls as equal.
        return mHide == that.mHide && Objects.equals(mPanelName, that.mPanelName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPanelName, mHide);
    }
}
