package net.dalnovan.iws_desktop_context.backend.sound;

/**
 * Facade to create SoundPlayer instances
 */
public final class SoundPlayerFactory {
    /**
     * Default for create(). When it is null, each new player tries every mixer in turn.
     */
    private static AudioDevice sAudioDevice;
    private SoundPlayerFactory() {
    }

    /**
     * Create a SoundPlayer which can be used to play an audio url
     * @return A new SoundPlayer instance
     */
    public static SoundPlayer create() {
        // The default is read here, so a later setDefaultAudioDevice call does not affect players
        // already created.
        return new SoundPlayerImpl(sAudioDevice);
    }

    /**
     * Create a SoundPlayer which can be used to play an audio url
     * @param audioDevice Audio device to use for this SoundPlayer
     * @return A new SoundPlayer instance
     */
    public static SoundPlayer create(AudioDevice audioDevice) {
        return new SoundPlayerImpl(audioDevice);
    }

    /**
     * Sets the default audio device to use for all new SoundPlayer instances.
     * @param audioDevice Default Audio Device to use
     */
    public static void setDefaultAudioDevice(AudioDevice audioDevice) {
        sAudioDevice = audioDevice;
    }
}
