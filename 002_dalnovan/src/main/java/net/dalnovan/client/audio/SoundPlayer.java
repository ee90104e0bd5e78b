package net.dalnovan.client.audio;

import java.net.URL;

/**
 * Plays one sound at a time. In SoundPlayerImpl, dbVolume sets master gain in decibels, and the
 * two-argument form uses 0 dB. Stopping a sound notifies the complete listener.
 */
public interface SoundPlayer {
    /**
     * Adds a new sound complete listener
     *
     * @param listener  the listener to add
     */
    void addSoundCompleteListener(SoundCompleteListener listener);

    /**
     * Starts playing an audio stream
     *
     * @param resource    a URL of the audio file to stream
     * @param loop        true, to loop the sound
     */
    void startPlaying(URL resource, boolean loop);

    /**
     * Starts playing an audio stream
     *
     * @param resource    a URL of the audio file to stream
     * @param loop        true, to loop the sound
     * @param dbVolume    the volume
     */
    void startPlaying(URL resource, boolean loop, float dbVolume);

    /**
     * Stops a sound stream
     */
    void stopPlaying();
}
