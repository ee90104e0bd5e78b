package net.dalnovan.iws_desktop_context.backend.sound;

/**
 * Called from SoundPlayerImpl.stopPlaying, whether the clip ended by itself or was stopped.
 */
public interface SoundCompleteListener {
    /**
     * Event called when the audio stops playing
     */
    void onComplete();
}
