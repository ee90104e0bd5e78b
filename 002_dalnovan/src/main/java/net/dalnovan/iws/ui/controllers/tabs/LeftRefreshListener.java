package net.dalnovan.iws.ui.controllers.tabs;

import net.dalnovan.iws.ui.blink.BlinkListener;

/**
 * Both blink phases rebuild the limited-collaboration list, so whatever it shows is refreshed on
 * every toggle.
 */
final class LeftRefreshListener implements BlinkListener {

    private LeftController controller;

    /**
     * Constructor
     *
     * @param controller Left view controller this
     *                   listener can update when blink states change.
     */
    LeftRefreshListener(final LeftController controller) {
        this.controller = controller;
    }

    /**
     * Actions to take when the blink states change.
     */
    @Override
    public final void turnOn() {
        // Refresh is the same on both edges; the blink phase itself is not passed on.
        controller.forceRefreshLimitedCollaborations();
    }

    /**
     * Actions to take when the blink states change.
     */
    @Override
    public final void turnOff() {
        controller.forceRefreshLimitedCollaborations();
    }

    @Override
    public final void dispose() {
        // Nothing to dispose
    }
}
