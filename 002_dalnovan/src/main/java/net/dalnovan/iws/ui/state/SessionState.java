package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.ui.events.UpdateEventHandler;

/**
 * Start-up session state of the AppController. Owns the update event handler, whose constructor
 * starts the first update check, so the first window can wait for its result.
 */
public final class SessionState {

    private final UpdateEventHandler updateEventHandler;

    public SessionState() {
        updateEventHandler = new UpdateEventHandler();
    }

    /**
     * Blocks until the first update check has answered, at most a few seconds.
     */
    public final void awaitUpdateCheck() {
        updateEventHandler.awaitUpdateCheck();
    }
}
