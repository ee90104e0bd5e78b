/*
 * Constructs a SessionExpiryNotifier for the given application context and holds it in a final
 * field, so it lives as long as this object.
 */
package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.events.SessionExpiryNotifier;

/**
 * Keeps the session expiry notifier alive, which tells the user when the session ends from the
 * server side.
 */
public final class SessionCache {

    private final SessionExpiryNotifier sessionExpiryNotifier;

    public SessionCache(ApplicationContext client) {
        sessionExpiryNotifier = new SessionExpiryNotifier(client);
    }
}
