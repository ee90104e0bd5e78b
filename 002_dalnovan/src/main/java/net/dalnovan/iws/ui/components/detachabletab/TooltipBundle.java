/*
 * Holds the tooltip state that TooltipDisplayer writes from mouse handlers and
 * TooltipDisplayThread reads on its own thread: the hovered button, its latest mouse event, the
 * enter, exit and last-hide times, and how long the thread waits between checks. Every field is
 * volatile so a write on one thread is visible to the other, but the fields are set one at a time,
 * not as a unit.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import javafx.scene.input.MouseEvent;

final class TooltipBundle {

    private volatile TabBarButton mActiveButton;

    private volatile long mEnteredTime;

    private volatile long mExitedTime;

    private volatile long mLastHiddenTime;

    private volatile MouseEvent mMouseEvent;

    /**
     * Starts at the activation delay, so the thread's first wait lasts 250 ms.
     */
    private volatile long mSleepTime = TooltipDisplayer.ACTIVATION_TIME_MILLI;

    public final TabBarButton getActiveButton() {
        return mActiveButton;
    }

    public final void setActiveButton(TabBarButton pActiveButton) {
        mActiveButton = pActiveButton;
    }

    public final long getEnteredTime() {
        return mEnteredTime;
    }

    public final void setEnteredTime(long pEnteredTime) {
        mEnteredTime = pEnteredTime;
    }

    public final long getExitedTime() {
        return mExitedTime;
    }

    public final void setExitedTime(long pExitedTime) {
        mExitedTime = pExitedTime;
    }

    public final long getLastHiddenTime() {
        return mLastHiddenTime;
    }

    public final void setLastHiddenTime(long pLastHiddenTime) {
        mLastHiddenTime = pLastHiddenTime;
    }

    public final MouseEvent getMouseEvent() {
        return mMouseEvent;
    }

    public final void setMouseEvent(MouseEvent pMouseEvent) {
        mMouseEvent = pMouseEvent;
    }

    public final long getSleepTime() {
        return mSleepTime;
    }

    public final void setSleepTime(long pSleepTime) {
        mSleepTime = pSleepTime;
    }
}
