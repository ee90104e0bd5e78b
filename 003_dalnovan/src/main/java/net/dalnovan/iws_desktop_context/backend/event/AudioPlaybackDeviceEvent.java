/*
 * Immutable event naming a playback audio device, with value equality on that device.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;

public class AudioPlaybackDeviceEvent implements Event {
    private final AudioDevice mDevice;

    public AudioPlaybackDeviceEvent(AudioDevice audioDevice) {
        mDevice = audioDevice;
    }

    public AudioDevice getAudioDevice() {
        return mDevice;
    }

    @Override
    public EventType getEventType() {
        return EventType.AudioPlaybackDeviceEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check keeps this from equalling a capture event that has the same device.
        if (o == null || getClass() != o.getClass()) return false;

        AudioPlaybackDeviceEvent that = (AudioPlaybackDeviceEvent) o;

        return Objects.equals(mDevice, that.mDevice);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the device in an array, so a null device hashes to 31, not 0.
        return Objects.hash(mDevice);
    }
}
