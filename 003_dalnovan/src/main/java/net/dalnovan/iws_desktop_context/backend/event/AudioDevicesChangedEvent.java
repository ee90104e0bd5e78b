/*
 * Data-free signal whose only content is its AudioDevicesChangedEvent type.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class AudioDevicesChangedEvent implements Event {

    @Override
    public EventType getEventType() {
        return EventType.AudioDevicesChangedEvent;
    }
}
