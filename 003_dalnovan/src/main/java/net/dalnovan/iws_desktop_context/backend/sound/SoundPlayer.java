package net.dalnovan.iws_desktop_context.backend.sound;

import java.net.URL;

/**
 * Plays one sound at a time. In SoundPlayerImpl, starting a sound first stops the current one and
 * fires its completion.
 */
public interface SoundPlayer {
    /**
     * Set an SoundCompleteListener to be notified when sound stops playing
     * @param listener SoundCompleteListener
     */
    void addSoundCompleteListener(SoundCompleteListener listener);

    /**
     * Start playing audio from the sound url
     * @param url Sound url to load
     * @param playContinuously Whether the audio should keep playing
     */
    void startPlaying(URL url, boolean playContinuously);

    /**
     * Start playing audio from the sound url
     * @param url Sound url to load
     * @param playContinuously Whether the audio should keep playing
     * @param dbVolume Volume in db
     */
    void startPlaying(URL url, boolean playContinuously, float dbVolume);

    /**
     * Stops audio from playing
     */
    void stopPlaying();
}
