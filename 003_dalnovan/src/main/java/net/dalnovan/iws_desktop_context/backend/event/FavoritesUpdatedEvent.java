/*
 * Event with no fields that signals a favorites change, tagged EventType.FavoritesUpdatedEvent.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class FavoritesUpdatedEvent implements Event {
    @Override
    public EventType getEventType() {
        return EventType.FavoritesUpdatedEvent;
    }
}
