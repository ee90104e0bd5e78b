/*
 * Holds one AudioDevice, set once in the constructor and never reassigned.
 */
package net.dalnovan.iws.events;

import net.dalnovan.client.audio.AudioDevice;

public final class AudioPlaybackChangedEvent {
    private final AudioDevice device;

    public AudioPlaybackChangedEvent(AudioDevice device) {
        this.device = device;
    }
}
