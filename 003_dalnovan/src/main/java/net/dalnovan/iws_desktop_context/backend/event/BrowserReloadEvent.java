/*
 * Data-free event whose sole content is the BrowserReloadEvent type.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class BrowserReloadEvent implements Event {
    @Override
    public EventType getEventType() {
        return EventType.BrowserReloadEvent;
    }
}
