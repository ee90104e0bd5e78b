/*
 * Stateless marker type with only a no-argument constructor and no fields.
 */
package net.dalnovan.iws.events;

public class AudioDevicesChangedEvent {
    public AudioDevicesChangedEvent() {}
}
