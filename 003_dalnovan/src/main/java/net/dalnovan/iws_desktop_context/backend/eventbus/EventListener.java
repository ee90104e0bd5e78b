/*
 * Receives events from the handler; getNotifyTypes decides which event types the listener is
 * registered under when it is added or removed.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

import java.util.List;

import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;

public interface EventListener {
    void onEvent(Event event);

    List<EventType> getNotifyTypes();
}
