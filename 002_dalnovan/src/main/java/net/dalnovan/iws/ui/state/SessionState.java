/*
 * Decides once, at construction, whether an UpdateEventHandler exists, and lets the caller wait
 * for its first check through awaitUpdateCheck.
 */
package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.events.UpdateEventHandler;

/**
 * Start-up session state of the AppController. When headless, owns the update event handler, whose
 * constructor starts the first update check, so the first window can wait for its result.
 */
public final class SessionState {

    private final UpdateEventHandler updateEventHandler;

    public SessionState() {
        // The update looper that lets a check run is started only when headless (ApplicationContext):
        // otherwise there is no update check and nothing to wait for.
        updateEventHandler = ApplicationContext.getInstance().getConfig().isHeadless() ? new UpdateEventHandler() : null;
    }

    /**
     * Blocks until the first update check has answered, at most a few seconds; returns at once when
     * there is none.
     */
    public final void awaitUpdateCheck() {
        // The handler is fixed at construction, so a config change made later neither starts nor
        // stops the waiting.
        if (updateEventHandler != null) {
            updateEventHandler.awaitUpdateCheck();
        }
    }
}
