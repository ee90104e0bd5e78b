package net.dalnovan.client.audio;

/**
 * Used for listening for sound complete notifications
 */
public interface SoundCompleteListener {
    /**
     * Called when the sound completed
     */
    void onComplete();
}
