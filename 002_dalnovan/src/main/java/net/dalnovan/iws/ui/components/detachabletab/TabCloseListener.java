package net.dalnovan.iws.ui.components.detachabletab;

/**
 * A listener that is notified if a tab is being closed.
 */
public interface TabCloseListener {
    /**
     * Called when the close button is clicked for this {@link net.dalnovan.iws.ui.components.detachabletab.DetachableTab}.
     */
    void onTabClosed();
}
