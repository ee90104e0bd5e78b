/*
 * Defines an event bus: start and stop its dispatching, post events, and add, remove or clear
 * listeners.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

import net.dalnovan.iws_desktop_context.backend.event.Event;

public interface EventHandler {
    void start();

    void stop();

    void sendEvent(Event event);

    void addEventListener(EventListener edgeListener);

    void removeListener(EventListener edgeListener);

    void clear();

}
